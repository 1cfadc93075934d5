/*
 * Tests PangleAdapter and its agents against the stub ad SDK under Robolectric, collecting every
 * event the host would get as text in one list and asserting the exact sequence. Each test builds
 * an adapter through the shared hostAdapter helper, whose listener appends to that list, and ties
 * agents to a fresh activity with join. The stub posts all of its callbacks to the main Looper, so
 * each call that reaches the SDK is followed by idle() before anything is checked.
 */
package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest {
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private val events = mutableListOf<String>()
    /**
     * Non-demo settings with no keys: every value the adapter reads falls back to its default,
     * which is how the tests provoke empty-id failures.
     */
    private val empty = MediationInfo(false, emptyMap())

    private fun adapter(settings: MediationSettings = MediationSettings()) =
        hostAdapter(startActivity(), settings) { events += it }

    /**
     * Returns only after the Looper is drained, so the load result has already reached the
     * listener.
     */
    private fun <T : MediationAgent> load(agent: T) = agent.join(startActivity()) { events += it }.apply {
        requestAd()
        idle()
    }

    @Test
    fun initializeSucceedsOrFailsWithMessage() {
        // First the success case, then the empty case; with no AppID the stub's init fails with
        // "app id is empty", and the adapter is expected to pass that message through.
        for (info in listOf(hostInfo, empty)) {
            adapter().apply { prepareSettings(info) }.initMain()
            idle()
        }
        assertEquals(listOf("initialized", "init failed: app id is empty"), events)
    }

    @Test
    fun versionCheck() {
        adapter().run { assertEquals(getRequiredVersion(), getVersionAndVerify()) }
    }

    @Test
    fun bannerLoadsEachSizeClicksAndDisposes() {
        val adapter = adapter()
        for (size in listOf(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE)) {
            // The size is also set on the agent, as the host does, because a banner agent's size
            // otherwise stays BANNER.
            val banner = load(adapter.initBanner(hostInfo, size).apply { this.size = size })
            val params = banner.view!!.layoutParams
            // The stub renders a view of the slot's accepted size, so this checks what the adapter
            // requested, e.g. 300 by 250 for MEDIUM_RECTANGLE.
            assertEquals(listOf(size.width, size.height), listOf(params.width, params.height))
            banner.view!!.performClick()
            banner.disposeAd()
            assertNull(banner.view)
        }
        assertEquals(listOf("loaded", "clicked", "loaded", "clicked"), events)
        assertThrows(NotImplementedError::class.java) {
            adapter.initBanner(MediationInfo(true, emptyMap()), AdSize.MEDIUM_RECTANGLE)
        }
    }

    @Test
    fun interstitialLoadsShowsAndDisposes() {
        val agent = load(adapter().initInterstitial(hostInfo))
        assertEquals(true, agent.isAdCached())
        agent.showAd()
        idle()
        // The stub plays a show straight through, so one show gives shown, completed and closed,
        // in that order.
        assertEquals(listOf("loaded", "shown", "completed", "closed"), events)
        agent.disposeAd()
        assertEquals(false, agent.isAdCached())
        assertThrows(NullPointerException::class.java) { agent.showAd() }
    }

    @Test
    fun rewardedShowsAndReportsVideoErrorAsShowFailure() {
        val agent = load(adapter().initRewarded(hostInfo))
        agent.showAd()
        idle()
        (agent as TTRewardVideoAd.RewardAdInteractionListener).onVideoError()
        assertEquals(listOf("loaded", "shown", "completed", "closed", "show failed: Video error"), events)
    }

    @Test
    fun biddingUnitFromSettingsButNoneInDemoOrWithoutField() {
        val adapter = adapter()
        // Ad type 1 with no size reads the inter_bid field, present in hostInfo; type 2 reads
        // reward_bid, which is absent, so null; demo mode is expected to give null even though the
        // field exists.
        assertEquals(BiddingUnit(1, "inter_bid", "token"), adapter.initBidding(1, hostInfo, null))
        assertNull(adapter.initBidding(2, hostInfo, null))
        assertNull(adapter.initBidding(1, MediationInfo(true, hostInfo.readSettings()), null))
    }

    @Test
    fun consentCcpaCoppaAndDebugMapping() {
        // Each value goes into taggedAudience, userConsent and ccpaStatus, and debug is on only
        // for 1: consent 1 gives GDPR and CCPA 1, 2 gives 0, and 0 leaves both unset (null); COPPA
        // is 1 only for value 1.
        for ((value, expected) in listOf(1 to 1, 2 to 0, 0 to null)) {
            adapter(MediationSettings(value == 1, value, value, value)).apply { appID = "1" }.initMain()
            // No idle is needed, because the stub records the config before it posts the init
            // result.
            val config = TTAdSdk.config!!
            assertEquals(
                listOf(expected, expected, if (value == 1) 1 else 0, value == 1),
                listOf(config.gdpr, config.ccpa, config.coppa, config.debug)
            )
        }
    }

    @Test
    fun loadErrorsDelayFiveOnlyForCodeMinus16() {
        val adapter = adapter()
        // Empty info gives an empty code id, so the stub's load fails with 4001 and the adapter is
        // expected to report delay -1.0; the forced -16 error must be reported with delay 5.0. The
        // two failures repeat once for each of the three ad types.
        for (agent in listOf(adapter.initBanner(empty, AdSize.BANNER), adapter.initInterstitial(empty), adapter.initRewarded(empty))) {
            (load(agent) as TTAdNative.LoadListener).onError(-16, null)
        }
        val failures = listOf("failed: code id is empty Code: 4001 delay -1.0", "failed: null Code: -16 delay 5.0")
        assertEquals(failures + failures + failures, events)
    }

    @Test
    fun onlyLandscapeRequestsOrientationTwo() {
        val adapter = adapter()
        for ((qualifier, orientation) in listOf("land" to 2, "port" to 1)) {
            // Switching the qualifier changes the configuration's orientation: landscape should
            // request slot orientation 2, portrait 1.
            RuntimeEnvironment.setQualifiers(qualifier)
            for (agent in listOf(adapter.initInterstitial(hostInfo), adapter.initRewarded(hostInfo))) {
                load(agent)
                // lastSlot is set when the load is requested, not when it is posted.
                assertEquals(orientation, TTAdSdk.lastSlot!!.orientation)
            }
        }
    }

    @Test
    fun appIdIsKeptOrReadAndVerified() {
        // With empty info the app id stays empty, so verification fails; an app id already set is
        // then kept instead of being overwritten by hostInfo's AppID.
        val adapter = adapter().apply { prepareSettings(empty) }
        assertEquals("App Id is empty", adapter.getVerifyError())
        adapter.appID = "7"
        adapter.prepareSettings(hostInfo)
        assertEquals("7", adapter.appID)
    }
}
