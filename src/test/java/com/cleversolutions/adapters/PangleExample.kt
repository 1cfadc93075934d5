/*
 * Runs the adapter's whole lifecycle once, as the mediation host would: settings, verification,
 * init, a banner load and click, interstitial and rewarded load and show, and a bidding unit,
 * printing each event instead of asserting it. The same file holds the fixtures the tests share:
 * the host's settings, an activity factory, a Looper drain, and helpers that wire the adapter and
 * its agents to the host. Stub callbacks arrive on the main Looper, so each SDK call is followed
 * by idle().
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.EventListener
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationSettings
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Does the mediation host's part under Robolectric and prints every event the host receives. */
@RunWith(RobolectricTestRunner::class)
class PangleExample {
    @Test
    fun run() {
        val activity = startActivity()
        // Debug on, tagged audience 1, consent 1 and CCPA status 2.
        val adapter = hostAdapter(activity, MediationSettings(true, 1, 1, 2)) { println("adapter: $it") }
        adapter.prepareSettings(hostInfo)
        println("verify error: '${adapter.getVerifyError()}'")
        println("SDK ${adapter.getVersionAndVerify()}, required ${adapter.getRequiredVersion()}")
        adapter.initMain()
        idle()
        val banner = adapter.initBanner(hostInfo, AdSize.BANNER).join(activity) { println("banner: $it") }
        banner.requestAd()
        idle()
        println("banner view: ${banner.view?.layoutParams?.width}x${banner.view?.layoutParams?.height}")
        banner.view?.performClick()
        for ((name, agent) in listOf("interstitial" to adapter.initInterstitial(hostInfo), "rewarded" to adapter.initRewarded(hostInfo))) {
            agent.join(activity) { println("$name: $it") }.requestAd()
            idle()
            agent.showAd()
            idle()
        }
        println("bidding unit: ${adapter.initBidding(1, hostInfo, null)}")
    }
}

/**
 * The keys the adapter reads; inter_bid is the only bidding placement, so a bidding unit exists
 * only for ad type 1 without a size.
 */
val hostInfo = MediationInfo(
    false, mapOf("AppID" to "5000001", "banner_Id" to "1", "banner_IdMREC" to "2", "inter_Id" to "3", "reward_Id" to "4", "inter_bid" to "token")
)

/**
 * setup() takes the activity through create, start and resume, so it can be used as a live
 * activity.
 */
fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/**
 * Runs the tasks queued on the main Looper, where the stub delivers its callbacks.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Creates the adapter and hands it what the host hands a network adapter. */
fun hostAdapter(activity: Activity, settings: MediationSettings, events: EventListener) = PangleAdapter().apply {
    this.settings = settings
    // The adapter gets the application context together with the activity, while agents get the
    // activity as both.
    contextService = ContextService(activity.applicationContext, activity)
    listener = events
}

fun <T : MediationAgent> T.join(activity: Activity, events: EventListener) = apply {
    contextService = ContextService(activity, activity)
    listener = events
}
