/*
 * Loads and shows a Pangle full-screen video ad as a mediation interstitial. requestAd reads the
 * current activity's orientation and starts the load, and onFullScreenVideoAdLoad stores the ad,
 * attaches this object for interaction events and reports the load. isAdCached needs both the base
 * check and a stored ad, and showAd plays the stored ad, so a successful load must come first.
 * Show, click, close and completion events pass one-to-one to the base callbacks.
 */
package app.pangle

import android.content.res.Configuration

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

class PangleInterstitialAgent(
    private val unitId: String,
    private val bidData: String?
) : MediationAgent(), TTAdNative.FullScreenVideoAdListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var interstitialAd: TTFullScreenVideoAd? = null

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Orientation value 2 is sent for landscape and 1 for any other configuration, including
        // undefined.
        val adSlot = AdSlot.Builder().setCodeId(unitId)
            .setOrientation(
                // 2 = horizontal, 1 = vertical
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    2 else 1
            ).withBid(bidData)
            .build()
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, this)
    }

    /**
     * After disposeAd clears the ad this returns false, whatever the base class reports.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && interstitialAd != null

    override fun showAd() {
        interstitialAd!!.showFullScreenVideoAd(findActivity())
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd = null
    }

    override fun onError(code: Int, message: String?) {
        val error = "$message Code: $code"
        // Code -16 gives 5.0f as the second argument and other codes -1.0f, with the message text
        // "message Code: code".
        onAdFailedToLoad(error, if (code == -16) 5.0f else -1.0f)
    }

    override fun onFullScreenVideoAdLoad(interstitialAd: TTFullScreenVideoAd) {
        this.interstitialAd = interstitialAd
        interstitialAd.setFullScreenVideoAdInteractionListener(this)
        onAdLoaded()
    }

    /**
     * Caching and skipping need no reaction; readiness is reported once, from the load callback.
     */
    override fun onFullScreenVideoCached() {}
    override fun onAdShow() = onAdShown()
    override fun onAdVideoBarClick() = onAdClicked()
    override fun onAdClose() = onAdClosed()
    override fun onVideoComplete() = onAdCompleted()
    override fun onSkippedVideo() {}
}
