/*
 * Loads one Pangle express banner and exposes its rendered view to the mediation layer. requestAd
 * builds a single-ad slot sized from loadedSizeIndex and starts the load with this object as
 * listener. onNativeExpressAdLoad keeps and renders the first ad, and only onRenderSuccess stores
 * the view and reports the load, so view stays null until rendering finishes.
 */
package app.pangle

import android.view.View

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.MediationBannerAgent

class PangleBannerAgent(
    private val unitId: String,
    private val bidData: String?
) : MediationBannerAgent(), TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener {

    private var bannerView: View? = null
    /**
     * Set before rendering completes, so disposeAd can destroy an ad even when no view was ever
     * produced.
     */
    private var expressAd: TTNativeExpressAd? = null
    override val view: View?
        get() = bannerView

    override fun getVersionInfo(): String = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val adSlot = AdSlot.Builder()
            .setCodeId(unitId)
            .setNativeAdType(1) // banner
            .setAdCount(1).withBid(bidData)
        // Size index 2 is the medium rectangle
        if (loadedSizeIndex == 2) {
            adSlot.setExpressViewAcceptedSize(300f, 250f)
        } else {
            // Every size index other than 2 requests 320x50.
            adSlot.setExpressViewAcceptedSize(320f, 50f)
        }
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(adSlot.build(), this)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The base class disposes first; then the ad is destroyed and the view dropped so `view` returns null.
        expressAd?.destroy()
        expressAd = null
        bannerView = null
    }

    override fun onError(code: Int, message: String?) {
        val error = "$message Code: $code"
        // Message and code are joined, e.g. "msg Code: 3". Code -16 passes 5.0f as the second
        // argument and every other code passes -1.0f.
        onAdFailedToLoad(error, if (code == -16) 5.0f else -1.0f)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // A null or empty list is ignored, so neither a load nor a failure callback follows.
        if (!ads.isNullOrEmpty()) {
            expressAd = ads[0]
            ads[0].render()
            ads[0].setExpressInteractionListener(this)
        }
    }

    override fun onAdClicked(view: View?, type: Int) = onAdClicked()
    override fun onAdShow(view: View?, type: Int) {}
    /**
     * Render failures count as load failures and pass only the SDK message; the code is dropped.
     */
    override fun onRenderFail(view: View?, msg: String?, code: Int) =
        onAdFailedToLoad(msg)

    /**
     * Load success waits for rendering, so view is non-null by the time onAdLoaded runs.
     */
    override fun onRenderSuccess(view: View, width: Float, height: Float) {
        bannerView = view
        onAdLoaded()
    }

    override fun onAdDismiss() {}
}
