// Stand-in of the mediation SDK (the host), which can't be had here: only what the adapter calls.
// The host hands in settings, context and listeners through the public vars.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit

/** The host's settings for one network; [isDemo] serves the network's demo values instead. */
class MediationInfo(val isDemo: Boolean, private val settings: Map<String, String>) {
    fun value(key: String, demoValue: String, default: String = ""): Any =
        if (isDemo) demoValue else settings[key] ?: default

    fun readSettings() = settings
}

class MediationSettings(
    var debugMode: Boolean = false,
    var taggedAudience: Int = 0,
    var userConsent: Int = 0,
    var ccpaStatus: Int = 0
)

class ContextService(val context: Context, val activity: Activity)

/** Gets each event as text, e.g. "loaded" or "failed: msg delay 5.0". */
typealias EventListener = (String) -> Unit

abstract class MediationAdapter(net: String) {
    var appID = ""
    lateinit var settings: MediationSettings
    lateinit var contextService: ContextService
    var listener: EventListener? = null

    abstract fun getVersionAndVerify(): String
    abstract fun getRequiredVersion(): String
    abstract fun getAdapterVersion(): String
    abstract fun prepareSettings(info: MediationInfo)
    abstract fun getVerifyError(): String
    abstract fun initMain()
    abstract fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent
    abstract fun initInterstitial(info: MediationInfo): MediationAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent
    abstract fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit?

    fun onInitialized(success: Boolean, error: String) {
        listener?.invoke(if (success) "initialized" else "init failed: $error")
    }

    fun onInitializeDelayed() {
        Handler(Looper.getMainLooper()).post { onInitialized(true, "") }
    }

    /** The settings key of the bidding placement: ad type 0 banner, 1 interstitial, 2 rewarded. */
    fun getRemoteField(adType: Int, adSize: AdSize?, bidding: Boolean, cross: Boolean): String? {
        val type = listOf("banner", "inter", "reward").getOrNull(adType) ?: return null
        return type + (if (adSize == AdSize.MEDIUM_RECTANGLE) "_bidMREC" else "_bid")
    }

    fun getCrossMediation(field: String, settings: Map<String, String>, adType: Int, info: MediationInfo) =
        settings[field]?.let { BiddingUnit(adType, field, it) }
}

abstract class MediationAgent {
    lateinit var contextService: ContextService
    var listener: EventListener? = null
    private var loaded = false

    val context: Context get() = contextService.context
    fun findActivity() = contextService.activity

    abstract fun requestAd()
    open fun getVersionInfo() = ""
    open fun isAdCached() = loaded
    open fun showAd() {}
    open fun disposeAd() {
        loaded = false
    }

    private fun emit(event: String) {
        listener?.invoke(event)
    }

    /**
     * Unlike the host SDK, where these callbacks drive its mediation manager, each one here only
     * sends a text event, and only a load also marks the agent cached.
     */
    fun onAdLoaded() {
        loaded = true
        emit("loaded")
    }

    fun onAdFailedToLoad(message: String?, delay: Float = -1f) = emit("failed: $message delay $delay")
    fun onAdShown() = emit("shown")
    fun onAdClicked() = emit("clicked")
    fun onAdClosed() = emit("closed")
    fun onAdCompleted() = emit("completed")
    fun showFailed(message: String) = emit("show failed: $message")
}

abstract class MediationBannerAgent : MediationAgent() {
    abstract val view: View?
    var size: AdSize = AdSize.BANNER
    val loadedSizeIndex get() = size.index
}
