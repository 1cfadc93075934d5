// Stand-in of the ad network's SDK, which no registry here serves: only what the adapter calls.
// No network and no creatives; every callback is posted to the main Looper, as the real SDK's.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

private fun post(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Unset GDPR and CCPA stay null. */
data class TTAdConfig(
    var appId: String = "", var debug: Boolean = false, var useTextureView: Boolean = true,
    var supportMultiProcess: Boolean = true, var coppa: Int = 0, var gdpr: Int? = null, var ccpa: Int? = null
) {
    class Builder {
        private val config = TTAdConfig()
        fun appId(id: String) = apply { config.appId = id }
        fun debug(on: Boolean) = apply { config.debug = on }
        fun useTextureView(on: Boolean) = apply { config.useTextureView = on }
        fun supportMultiProcess(on: Boolean) = apply { config.supportMultiProcess = on }
        fun coppa(value: Int) = apply { config.coppa = value }
        fun setGDPR(value: Int) = apply { config.gdpr = value }
        fun setCCPA(value: Int) = apply { config.ccpa = value }
        fun build() = config.copy()
    }
}

data class AdSlot(
    var codeId: String = "", var nativeAdType: Int = 0, var adCount: Int = 1, var bid: String? = null,
    var width: Float = 0f, var height: Float = 0f, var orientation: Int = 1
) {
    class Builder {
        private val slot = AdSlot()
        fun setCodeId(id: String) = apply { slot.codeId = id }
        fun setNativeAdType(type: Int) = apply { slot.nativeAdType = type }
        fun setAdCount(count: Int) = apply { slot.adCount = count }
        fun withBid(bid: String?) = apply { slot.bid = bid }
        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply { slot.width = width; slot.height = height }
        fun setOrientation(orientation: Int) = apply { slot.orientation = orientation }
        fun build() = slot.copy()
    }
}

object TTAdSdk {
    /** The config of the last init, and the slot of the last load request. */
    var config: TTAdConfig? = null
    var lastSlot: AdSlot? = null

    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    fun init(context: Context, config: TTAdConfig, callback: InitCallback) {
        this.config = config
        post { if (config.appId.isEmpty()) callback.fail(4000, "app id is empty") else callback.success() }
    }

    fun getAdManager() = TTAdManager
}

object TTAdManager {
    /**
     * A fixed version string, whereas the real SDK reports the version of the build it ships in.
     */
    const val sdkVersion = "4.2.5.2"
    fun createAdNative(context: Context) = TTAdNative(context)
}

class TTAdNative(private val context: Context) {
    interface LoadListener {
        fun onError(code: Int, message: String?)
    }

    interface NativeExpressAdListener : LoadListener {
        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?)
    }

    interface FullScreenVideoAdListener : LoadListener {
        fun onFullScreenVideoAdLoad(interstitialAd: TTFullScreenVideoAd)
        fun onFullScreenVideoCached()
    }

    interface RewardVideoAdListener : LoadListener {
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd)
        fun onRewardVideoCached()
    }

    private fun load(slot: AdSlot, listener: LoadListener, onLoad: () -> Unit) {
        TTAdSdk.lastSlot = slot
        post { if (slot.codeId.isEmpty()) listener.onError(4001, "code id is empty") else onLoad() }
    }

    fun loadBannerExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        load(slot, listener) { listener.onNativeExpressAdLoad(listOf(TTNativeExpressAd(context, slot))) }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        load(slot, listener) { listener.onFullScreenVideoAdLoad(TTFullScreenVideoAd()); listener.onFullScreenVideoCached() }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) =
        load(slot, listener) { listener.onRewardVideoAdLoad(TTRewardVideoAd()); listener.onRewardVideoCached() }
}

class TTNativeExpressAd(private val context: Context, private val slot: AdSlot) {
    interface AdInteractionListener {
        fun onAdClicked(view: View?, type: Int)
        fun onAdShow(view: View?, type: Int)
        fun onRenderFail(view: View?, msg: String?, code: Int)
        fun onRenderSuccess(view: View, width: Float, height: Float)
        fun onAdDismiss()
    }

    private var listener: AdInteractionListener? = null

    fun setExpressInteractionListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    /** A plain view of the slot's accepted size; a click on it is reported. */
    fun render() = post {
        val view = View(context)
        view.layoutParams = ViewGroup.LayoutParams(slot.width.toInt(), slot.height.toInt())
        view.setOnClickListener { listener?.onAdClicked(it, 1) }
        listener?.onRenderSuccess(view, slot.width, slot.height)
    }

    fun destroy() {
        listener = null
    }
}

interface VideoAdListener {
    fun onAdShow()
    fun onAdVideoBarClick()
    fun onAdClose()
    fun onVideoComplete()
    fun onSkippedVideo()
}

/** A show plays the video through. */
abstract class VideoAd<L : VideoAdListener> {
    protected var listener: L? = null
    /**
     * Every show plays to the end: the real SDK can also report a skip, a video error and, for
     * rewarded ads, the reward verification, none of which this stub ever calls.
     */
    protected fun show() = post { listener?.run { onAdShow(); onVideoComplete(); onAdClose() } }
}

class TTFullScreenVideoAd : VideoAd<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener>() {
    interface FullScreenVideoAdInteractionListener : VideoAdListener

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) = show()
}

class TTRewardVideoAd : VideoAd<TTRewardVideoAd.RewardAdInteractionListener>() {
    interface RewardAdInteractionListener : VideoAdListener {
        fun onVideoError()
        fun onRewardVerify(verify: Boolean, amount: Int, type: String?, errorCode: Int, msg: String?)
    }

    /** The stand-in shows no download bar either way. */
    fun setShowDownLoadBar(show: Boolean) {}

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) = show()
}
