/*
 * Connects the Pangle SDK to the mediation framework by resolving the app id, initializing the SDK
 * with privacy flags and building one agent per ad format. prepareSettings fills appID only while
 * it is empty, getVerifyError rejects an empty id, and initMain then passes debug, COPPA, GDPR and
 * CCPA settings to TTAdSdk.init with this object as callback. The SDK's success and fail callbacks
 * finish initialization. Banner, interstitial and rewarded agents take unit ids from MediationInfo
 * with null bid data, while initBidding hands off to cross-mediation.
 */
package com.cleversolutions.adapters

import app.pangle.PangleBannerAgent
import app.pangle.PangleInterstitialAgent
import app.pangle.PangleRewardedAgent

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class PangleAdapter : MediationAdapter("Pangle"), TTAdSdk.InitCallback {

    override fun getVersionAndVerify(): String = TTAdSdk.getAdManager().sdkVersion
    override fun getRequiredVersion(): String = "4.2.5.2"
    override fun getAdapterVersion(): String = "4.2.5.2"

    override fun prepareSettings(info: MediationInfo) {
        // An existing appID is kept; otherwise the AppID value is read from info with the given
        // fallbacks.
        if (appID.isEmpty()) appID = info.value("AppID", "8010088", "") as String
    }

    override fun getVerifyError(): String =
        if (appID.isEmpty()) "App Id is empty" else ""

    override fun initMain() {
        // The COPPA flag is 1 only when taggedAudience is 1; any other value sends 0.
        val configBuilder = TTAdConfig.Builder().appId(appID)
            .debug(settings.debugMode).useTextureView(false).supportMultiProcess(false)
            .coppa(if (settings.taggedAudience == 1) 1 else 0)
        // userConsent 1 sets GDPR 1, 2 sets GDPR 0, and any other value leaves GDPR unset;
        // ccpaStatus maps to CCPA the same way.
        when (settings.userConsent) {
            1 -> configBuilder.setGDPR(1)
            2 -> configBuilder.setGDPR(0)
        }
        when (settings.ccpaStatus) {
            1 -> configBuilder.setCCPA(1)
            2 -> configBuilder.setCCPA(0)
        }
        TTAdSdk.init(contextService.context, configBuilder.build(), this)
    }

    /**
     * Success goes through onInitializeDelayed, not onInitialized; a failure passes the SDK
     * message, or an empty string when it is null.
     */
    override fun success() = onInitializeDelayed()
    override fun fail(code: Int, msg: String?) = onInitialized(false, msg ?: "")

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Medium rectangles read banner_IdMREC and throw NotImplementedError in demo mode; every
        // other size uses banner_Id.
        return if (size == AdSize.MEDIUM_RECTANGLE) {
            if (info.isDemo) throw NotImplementedError()
            PangleBannerAgent(info.value("banner_IdMREC", "") as String, null)
        } else PangleBannerAgent(info.value("banner_Id", "980026084") as String, null)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return PangleInterstitialAgent(info.value("inter_Id", "980026087") as String, null)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return PangleRewardedAgent(info.value("reward_Id", "980026089") as String, null)
    }

    override fun initBidding(
        adType: Int,
        info: MediationInfo,
        adSize: AdSize?
    ): BiddingUnit? {
        // Demo mode and a missing remote field both return null, so no bidding unit is created.
        if (info.isDemo) return null
        val field = getRemoteField(adType, adSize, true, false) ?: return null
        return getCrossMediation(field, info.readSettings(), adType, info)
    }
}
