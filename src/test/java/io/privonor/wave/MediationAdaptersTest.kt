/*
 * Runs the SDK's mediation adapters end to end in a Robolectric sandbox. Before each test, start()
 * starts the SDK against the shared WaveAdServer and starts the Mintegral, Pangle and Vungle
 * adapters. Each test then puts Offers into the server's placements and goes through
 * PrivonorWave's public load, show and banner calls. It checks what the server recorded (ad
 * requests, events, billing notices, error reports) and what the listeners heard. The helpers
 * startAdapter, load and showTapAndClose turn each asynchronous callback into a returned string by
 * polling with the class's own waitFor, which idles the main looper between sleeps. heard collects
 * the show listener's calls for the whole test, so its order matters.
 */
package io.privonor.wave

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.impl.sdk.AppLovinBroadcastManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.ironsource.mediationsdk.IronSource
import gg.valrerel.catescape.ProcessCrashHandler
import gg.valrerel.catescape.servers.WaveAdInventory.Offer
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.sdk.PrivonorAdListener
import io.privonor.wave.sdk.PrivonorAdapterListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
import io.privonor.wave.sdk.PrivonorWave
import io.privonor.wave.sdk.adapter.MetaAdapterInfo
import io.privonor.wave.sdk.adapter.MintegralAdapterInfo
import io.privonor.wave.sdk.adapter.PangleAdapterInfo
import io.privonor.wave.sdk.adapter.PrivonorAdaptersType
import io.privonor.wave.sdk.adapter.VungleAdapterInfo
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import io.privonor.wave.sdk.banner.ui.PrivonorBannerLayout
import io.privonor.wave.tcf.ui.TCFActivity
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The mediation adapters against the stand-in server and the networks' stand-in SDKs, one test a
 * job, then the readiness and error paths. The instrumented package gives this class a Robolectric
 * sandbox, and so an SDK, of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["gg.valrerel.catescape.servers", "com.vungle.ads"])
class MediationAdaptersTest {
    /**
     * The sandbox's Application; the banner and impression tests compare it with the application
     * the SDK was started with.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reassigned in start() before every test; tests read requests, events and placements through
     * its ads field.
     */
    private lateinit var server: WaveAdServer
    /**
     * Lazy, so only tests that show full-screen ads build this host activity; showTapAndClose
     * shows on it and looks for the consent activity started from it.
     */
    private val game by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * A copy-on-write list, because listener calls may arrive on SDK threads while the test thread
     * reads it; entries are plain strings so whole lists can be compared.
     */
    private val heard = CopyOnWriteArrayList<String>()
    /**
     * One listener for every show in a test; each callback appends exactly one entry to heard.
     */
    private val showListener = object : PrivonorRewardedAdShowListener {
        override fun onError(exception: Exception) {
            heard += "error ${exception.message}"
        }

        override fun onAdExpired() {
            heard += "expired"
        }

        // A Float prints with a decimal, so a reward of 2f is heard as "rewarded 2.0".
        override fun onAdRewarded(amount: Float) {
            heard += "rewarded $amount"
        }
    }

    companion object {
        @JvmField
        @ClassRule
        val crashHandler: TestRule = ProcessCrashHandler()
    }

    @Before
    fun start() {
        // Runs before every test, so each test begins with the SDK started and three adapters
        // ready; Meta is left unstarted for aNetworkGetsBidsOnlyOnceItHasStarted.
        server = startSdk(app)
        // startAdapter gives null when it times out, so a failed or hung start fails setup here
        // rather than later in a test.
        assertEquals("started", startAdapter(PrivonorAdaptersType.MINTEGRAL, MintegralAdapterInfo("mb-app", "mb-key")))
        assertEquals("started", startAdapter(PrivonorAdaptersType.PANGLE, PangleAdapterInfo("pangle-app")))
        assertEquals("started", startAdapter(PrivonorAdaptersType.VUNGLE, VungleAdapterInfo("vungle-app")))
    }

    @Test
    fun eachNetworkLoadsShowsAndReportsItsWonAd() {
        val impressions = CopyOnWriteArrayList<String>()
        // Each impression becomes one line, such as "mintegral mb-level 0.0025".
        PrivonorWave.addAdImpressionDataListener { impressions += "${it.bidderName} ${it.placementId} ${it.revenue}" }
        val placements = mapOf(
            "mb-level" to Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2, network = AdProvider.MINTEGRAL),
            "pangle-life" to Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.MRAID_2, reward = 2f, network = AdProvider.PANGLE),
            "vungle-coins" to Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.MRAID_2, reward = 3f, network = AdProvider.VUNGLE),
        )
        // The server answers each ad request with the Offer stored under its placement id.
        server.ads.placements.putAll(placements)
        // Each placement is loaded and shown before the next, so only the first show meets the
        // consent screen.
        placements.forEach { (id, offer) ->
            assertEquals("loaded", load(id, offer.format))
            // The creative's text ends with bidder details; cutting at " for bidder" leaves, for
            // example, "MINTEGRAL ad of mb-level".
            assertEquals("${offer.network} ad of $id", showTapAndClose(id, offer.format).substringBefore(" for bidder"))
        }
        // Billing and impression reports arrive asynchronously; one of each is expected per
        // network, three in all.
        waitFor { server.ads.billingNotices.size >= 3 && impressions.size >= 3 }

        // The request carried each started network's bidding token.
        val ext = server.ads.adRequests.last { it.placement_config_id == "mb-level" }.ext!!
        assertEquals("mb-app", ext.mintegral_ext?.app_id)
        assertEquals("pangle-token-pangle-app", ext.pangle_ext?.bidding_token)
        assertEquals("vungle-token-vungle-app", ext.vungle_ext?.bidding_token)
        // Meta has not been started in this test, so the request carries no Meta extension.
        assertNull(ext.meta_ext)
        // Maps each bidder name to the names of its event types, which are then compared as sets,
        // ignoring order and repeats.
        val events = server.ads.events.toList().groupBy({ it.parameters.auction.bidder_name }, { it.type.name })
        // The Mintegral offer is an interstitial, so unlike the two rewarded ads it has no
        // REWARD_DELIVERED.
        assertEquals(setOf("START", "CLICK", "CLOSE"), events["mintegral"]?.toSet())
        assertEquals(setOf("START", "CLICK", "CLOSE", "REWARD_DELIVERED"), events["pangle"]?.toSet())
        assertEquals(setOf("START", "CLICK", "CLOSE", "REWARD_DELIVERED"), events["vungle"]?.toSet())
        // Only rewards were heard: the interstitial gives none, and no error or expiry came.
        assertEquals(listOf("rewarded 2.0", "rewarded 3.0"), heard)
        // A list, not a set: billing notices are expected in the order the ads were shown.
        assertEquals(listOf("mintegral", "pangle", "vungle"), server.ads.billingNotices.map { it.tracking.auction.bidder_name })
        // Sorted, because impression callbacks may come in any order.
        assertEquals(listOf("mintegral mb-level 0.0025", "pangle pangle-life 0.0025", "vungle vungle-coins 0.0025"), impressions.sorted())
        // A shown ad is used up: it is not shown twice.
        assertEquals("nothing shown", showTapAndClose("mb-level", AdFormat.VIDEO_INTERSTITIAL))
        // The failed second show reports its error through showListener, which showTapAndClose
        // waited for.
        assertEquals("error Ad is not available", heard.last())
    }

    @Test
    fun eachNetworksBannerShowsInItsLayoutAndReportsItsStartAndClicks() {
        // Robolectric gives each test an application of its own; the SDK follows this one's activities too.
        if (app !== AdServiceLocator.applicationContext) app.registerActivityLifecycleCallbacks(AdServiceLocator.activityLifecycleHandler)
        // Each placement id is paired with the network whose banner the server offers for it.
        val networks = mapOf("mb-banner" to AdProvider.MINTEGRAL, "pangle-banner" to AdProvider.PANGLE, "vungle-banner" to AdProvider.VUNGLE)
        // map collects the activity controllers so that every screen can be torn down at the end.
        val screens = networks.map { (id, network) ->
            server.ads.placements[id] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2, network = network)
            val screen = Robolectric.buildActivity(Activity::class.java).setup()
            // Gives the layout its placement id and MREC size the way inflated XML attributes
            // would.
            val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, id).addAttribute(R.attr.bannerSize, "MREC").build()
            val banner = PrivonorBannerLayout(screen.get(), attributes)
            screen.get().setContentView(LinearLayout(screen.get()).apply { addView(banner) })
            val loaded = CopyOnWriteArrayList<String>()
            banner.load(object : PrivonorBannerAdListener {
                override fun onBannerAdLoaded(placementId: String) {
                    loaded += placementId
                }

                override fun onBannerAdLoadFailed(exception: AdException) {
                    loaded += "failed ${exception.message}"
                }
            })
            waitFor { loaded.isNotEmpty() }
            // Exactly one callback is expected, the success for this id; a failure would add a
            // "failed ..." entry instead.
            assertEquals(listOf(id), loaded)
            banner.show()
            // The next ad is preloaded; a network's preloaded banner takes the shown one's place on the main thread.
            waitFor { nextAd(id) != null }
            shadowOf(Looper.getMainLooper()).idle()
            waitFor { banner.getChildAt(0)?.visibility == View.VISIBLE }
            // A network's view may wrap the creative in a ViewGroup; otherwise the creative is the
            // banner's first child.
            val creative = (banner.getChildAt(0) as? ViewGroup)?.getChildAt(0) ?: banner.getChildAt(0)
            assertEquals("$network ad of $id", (creative as TextView).text.toString().substringBefore(" for bidder"))
            // This tap is what produces the CLICK event checked below.
            creative.performClick()
            screen
        }
        // The start and the click of each banner (Pangle's adapter gives its banners no listener).
        val tracked = { id: String -> server.ads.events.filter { it.parameters.placement?.id == id }.map { it.type.name }.toSet() }
        waitFor { tracked("mb-banner").size >= 2 && tracked("vungle-banner").size >= 2 }
        assertEquals(setOf("START", "CLICK"), tracked("mb-banner"))
        assertEquals(setOf("START", "CLICK"), tracked("vungle-banner"))
        // The screens close: their banners stop refreshing.
        screens.forEach { it.pause().stop().destroy() }
        // The condition is never met, so this always idles for all 25 rounds, about half a second,
        // letting the destroyed banners' pending work settle before the next test.
        waitFor(25) { false }
    }

    @Test
    fun theOtherNetworksImpressionsWaitForAClickUntilTheirAdCloses() {
        // Robolectric gives each test an application of its own; the SDK follows this one's activities too.
        if (app !== AdServiceLocator.applicationContext) app.registerActivityLifecycleCallbacks(AdServiceLocator.activityLifecycleHandler)
        val bridge = AdServiceLocator.bridge
        // The call carries placement, network, CPM and target page, which the bridge's pending
        // impression must echo below.
        IronSource.showInterstitial(game, "level_end", "unityads", 0.02, "https://advertiser.example/toys")
        waitFor { bridge.pendingImpression != null }
        // The pending impression pairs the mediation hook that caught it with the impression's
        // data.
        val (hook, impression) = bridge.pendingImpression!!
        assertEquals("ironsource", hook.mediation)
        // The CPM arrives as the string "0.02" and the interstitial maps to VIDEO_INTERSTITIAL.
        assertEquals(listOf("0.02", "unityads", "level_end", "VIDEO_INTERSTITIAL"), listOf(impression.cpm, impression.dsp, impression.placementId, impression.placementType?.name))
        assertTrue(hook.impressionFilter.accepts(impression))
        // A tap on the ad opens its page: the activity monitor sends the click to the gateway.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        // A longer wait of up to 3000 rounds, since the click travels from the activity monitor to
        // the gateway.
        waitFor(3000) { server.ads.externalEvents.isNotEmpty() }
        // single() also asserts that the tap produced exactly one external event.
        val click = server.ads.externalEvents.single()
        assertEquals("https://advertiser.example/toys", click.additionalInfoPlain?.click?.targetUrl)
        assertEquals(listOf("ironsource", "level_end", "VIDEO_INTERSTITIAL"), click.additionalInfoPlain?.mediation?.run { listOf(mediation, placementId, adFormat?.name) })
        assertEquals(AdServiceLocator.eventLog.getUserId(), click.tracking.user.userId)
        ShadowDialog.getLatestDialog().dismiss()
        // Dismissing the ad's dialog ends the impression, which clears the bridge's current
        // consent.
        waitFor { bridge.currentConsent == null }
        assertNull(bridge.currentConsent)

        // AppLovin MAX tells of its full-screen ads by broadcast, with the ad.
        val maxAd = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, method, _ ->
            mapOf("getRevenue" to 0.04, "getNetworkName" to "AppLovin", "getPlacement" to "shop", "getFormat" to MaxAdFormat.REWARDED)[method.name]
        } as MaxAd
        // The ad goes with the broadcast under the "ad" key, where the bridge reads it.
        AppLovinBroadcastManager.sendBroadcastSync(Intent("com.applovin.fullscreen_ad_displayed"), mapOf("ad" to maxAd))
        waitFor { bridge.pendingImpression?.first?.mediation == "applovin" }
        val max = bridge.pendingImpression!!.second
        assertEquals(listOf("0.04", "AppLovin", "shop", "VIDEO_REWARDED"), listOf(max.cpm, max.dsp, max.placementId, max.placementType?.name))
        // The hidden broadcast needs no ad; it ends the AppLovin impression.
        AppLovinBroadcastManager.sendBroadcastSync(Intent("com.applovin.fullscreen_ad_hidden"), null)
        waitFor { bridge.currentConsent == null }
        assertNull(bridge.currentConsent)
        // A banner's impression counts for two minutes only.
        val adapter = IronSourceImpressionAdapter()
        // An impression given no time is accepted as a banner's.
        assertTrue(adapter.isValid(ImpressionData(placementType = AdFormat.BANNER)))
        // Made 120 000 ms before now, this impression is at least two minutes old when checked, so
        // it is rejected.
        assertFalse(adapter.isValid(ImpressionData(time = System.currentTimeMillis() - 120_000, placementType = AdFormat.BANNER)))
    }

    @Test
    fun aNetworkGetsBidsOnlyOnceItHasStarted() {
        val registry = AdServiceLocator.lifecycleObserver
        assertTrue(registry.isAdapterReady(PrivonorAdaptersType.VUNGLE))
        // start() never starts Meta, so its adapter is not ready.
        assertFalse(registry.isAdapterReady(PrivonorAdaptersType.META))
        server.ads.placements["meta-level"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2, network = AdProvider.META)
        // No Meta token is sent, so the request wins no Meta bid and the load fails with that
        // message.
        assertTrue(load("meta-level", AdFormat.VIDEO_INTERSTITIAL).contains("no META bid"))
        // Once Meta has started, its token wins it the bid, which it loads and shows.
        assertEquals("started", startAdapter(PrivonorAdaptersType.META, MetaAdapterInfo("meta-app")))
        assertEquals("loaded", load("meta-level", AdFormat.VIDEO_INTERSTITIAL))
        assertEquals("META ad of meta-level", showTapAndClose("meta-level", AdFormat.VIDEO_INTERSTITIAL).substringBefore(" for bidder"))
        // Start, click and close must all be recorded for Meta before the set is compared.
        waitFor { server.ads.events.count { it.parameters.auction.bidder_name == "meta" } >= 3 }
        assertEquals(setOf("START", "CLICK", "CLOSE"), server.ads.events.filter { it.parameters.auction.bidder_name == "meta" }.map { it.type.name }.toSet())
        // An adapter's start fails when its network refuses the settings, and may be tried again.
        assertEquals("failed: Error initializing Vungle: app id is required", startAdapter(PrivonorAdaptersType.VUNGLE, VungleAdapterInfo(""), fresh = true))
    }

    @Test
    fun aRewardedAdsCloseKeepsItsShowListenerForTheRewardThatFollows() {
        server.ads.placements["mb-life"] = Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.MRAID_2, reward = 4f, network = AdProvider.MINTEGRAL)
        assertEquals("loaded", load("mb-life", AdFormat.VIDEO_REWARDED))
        // !! fails here if the load did not cache the ad.
        val ad = AdServiceLocator.eventRepository.getCachedAd("mb-life", AdFormat.VIDEO_REWARDED)!!
        val adapter = AdServiceLocator.lifecycleObserver.getAdapter(PrivonorAdaptersType.MINTEGRAL) as MintegralAdapter
        // The show's listener, as AdManager2 sets it.
        adapter.notifyRepository.rewardedAdShowListener = showListener

        // MintegralRewardedAdListener.onAdClose: the close, whose task runs on a background thread, then
        // the reward. Here the background task has run before the reward comes.
        adapter.trackClose(ad)
        val background = ThreadPools.background as ThreadPoolExecutor
        // Waits until the background pool has finished every task submitted, so the close's task
        // has run before the reward arrives.
        waitFor { background.completedTaskCount == background.taskCount }
        // The amount comes from the placement's reward, here 4.
        adapter.notifyRepository.notifyReward(ad.adResponse.placement.reward?.amount)

        // The reward still reached the listener set before the close, and only once.
        assertEquals(listOf("rewarded 4.0"), heard)
    }

    @Test
    fun aBidItsNetworkCannotLoadFailsTheLoadAndIsReported() {
        // loadable = false makes the server bid with an ad the network cannot load.
        server.ads.placements["vungle-broken"] = Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.MRAID_2, network = AdProvider.VUNGLE, loadable = false)
        server.ads.placements["mb-broken"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2, network = AdProvider.MINTEGRAL, loadable = false)
        // Each adapter words its failure in its own way; load reports the cause's message when
        // there is one.
        assertEquals("failed: no ad in the bid markup", load("vungle-broken", AdFormat.VIDEO_REWARDED))
        assertEquals("failed: Failed to load Mintegral ad", load("mb-broken", AdFormat.VIDEO_INTERSTITIAL))
        // Both failures must be reported to the server as ERROR_HANDLE_LOAD_BY_ADAPTER.
        waitFor { server.errorReports.count { it.toString().contains("ERROR_HANDLE_LOAD_BY_ADAPTER") } >= 2 }
        // A failed load leaves nothing cached for the placement.
        assertNull(AdServiceLocator.eventRepository.getCachedAd("vungle-broken", AdFormat.VIDEO_REWARDED))
    }

    /**
     * Returns "started", "failed: " with the adapter's message, or null if neither callback came
     * within the wait.
     */
    private fun startAdapter(type: PrivonorAdaptersType, info: AdapterInfo, fresh: Boolean = false): String? {
        var result: String? = null
        // Clears the ready flag so an adapter already started can be started again.
        if (fresh) AdServiceLocator.lifecycleObserver.getAdapter(type).readyFlag.set(false)
        PrivonorWave.initializeAdapter(type, info, object : PrivonorAdapterListener {
            override fun onComplete() {
                result = "started"
            }

            override fun onComplete(exception: Exception) {
                result = "failed: ${exception.message}"
            }
        })
        waitFor { result != null }
        return result
    }

    /**
     * Returns "loaded" or "failed: " with the cause's message, falling back to the exception's own
     * message.
     */
    private fun load(placementId: String, format: AdFormat): String {
        var result: String? = null
        PrivonorWave.loadAd(placementId, format, object : PrivonorAdListener {
            override fun onComplete(placementId: String) {
                result = "loaded"
            }

            override fun onError(exception: Exception) {
                result = "failed: ${exception.cause?.message ?: exception.message}"
            }
        })
        waitFor { result != null }
        // If no callback came in time, result is still null and !! throws.
        return result!!
    }

    /** Shows the ad; the player taps the network's ad screen and closes it. Gives what it showed. */
    private fun showTapAndClose(placementId: String, format: AdFormat): String {
        // The latest dialog before the show; a new ad screen is then recognised by identity.
        val before = ShadowDialog.getLatestDialog()
        PrivonorWave.showAd(game, placementId, format, showListener)
        // The user accepts the consent screen, which the first show opens before the ad.
        waitFor(100) { ShadowDialog.getLatestDialog() !== before || shadowOf(game).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent; only a TCFActivity is built, accepted and torn
        // down.
        shadowOf(game).nextStartedActivity?.takeIf { it.component?.className == TCFActivity::class.java.name }?.let { consent ->
            Robolectric.buildActivity(TCFActivity::class.java, consent).setup().apply {
                get().requireViewById<View>(R.id.accept_button).performClick()
                pause().stop().destroy()
            }
        }
        waitFor(100) { ShadowDialog.getLatestDialog() !== before }
        // With no new dialog, nothing was shown; the wait lets the show's error reach heard before
        // returning.
        val screen = ShadowDialog.getLatestDialog()?.takeIf { it !== before } ?: return "nothing shown".also { waitFor { heard.isNotEmpty() } }
        // The ad screen's first content child is the creative, a TextView naming the ad.
        val creative = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        creative.performClick()
        screen.dismiss()
        // Always runs all 25 rounds, so the close's events can be posted before the next step.
        waitFor(25) { false }
        return (creative as TextView).text.toString()
    }

    /**
     * Checks done before each round and runs at most rounds rounds, each idling the main looper
     * and sleeping 20 ms; with rounds = 25 and done always false it loops exactly 25 times. Unlike
     * the top-level waitFor, it returns silently on timeout.
     */
    private fun waitFor(rounds: Int = 500, done: () -> Boolean) {
        var round = 0
        while (!done() && round++ < rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
