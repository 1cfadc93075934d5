/*
 * Loads and shows a Pangle rewarded video through the mediation agent interface. requestAd asks
 * for one ad in the current activity's orientation, and onRewardVideoAdLoad stores it, hides its
 * download bar, attaches this object for interaction events and reports the load. showAd plays the
 * stored ad, so it depends on that load having happened. Playback events map to the base shown,
 * clicked, closed and completed callbacks, and a video error becomes a show failure.
 */
package app.pangle

import android.content.res.Configuration

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleRewardedAgent(
    private val unitId: String,
    private val bidData: String?
) : MediationAgent(), TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener {

    private var rewardVideoAd: TTRewardVideoAd? = null

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Landscape sends orientation 2; portrait and any other state send 1.
        val slot = AdSlot.Builder().setCodeId(unitId).setAdCount(1).setOrientation(
            // 2 = horizontal, 1 = vertical
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                2 else 1
        ).withBid(bidData).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, this)
    }

    override fun showAd() {
        rewardVideoAd!!.showRewardVideoAd(findActivity())
    }

    override fun onError(code: Int, message: String?) {
        val error = "$message Code: $code"
        // As in the other agents, -16 gives 5.0f as the second argument and every other code
        // -1.0f.
        onAdFailedToLoad(error, if (code == -16) 5.0f else -1.0f)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardVideoAd = ad
        ad.setShowDownLoadBar(false)
        ad.setRewardAdInteractionListener(this)
        onAdLoaded()
    }

    override fun onRewardVideoCached() {}
    override fun onAdShow() = onAdShown()
    override fun onAdVideoBarClick() = onAdClicked()
    override fun onAdClose() = onAdClosed()
    override fun onVideoComplete() = onAdCompleted()
    /**
     * A playback error is reported as a failed show with a fixed message, not as a load error.
     */
    override fun onVideoError() = showFailed("Video error")
    /**
     * Completion is signalled by onVideoComplete; the verification result here is not forwarded.
     */
    override fun onRewardVerify(
        verify: Boolean,
        amount: Int,
        type: String?,
        errorCode: Int,
        msg: String?
    ) {
    }

    override fun onSkippedVideo() {}
}
