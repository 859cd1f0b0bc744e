package io.privonor.wave

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import gg.valrerel.catescape.ProcessCrashHandler
import gg.valrerel.catescape.servers.WaveAdInventory.Offer
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import io.privonor.wave.sdk.banner.ui.PrivonorBannerLayout
import java.time.Duration
import org.junit.Assert.assertEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The banners against the stand-in server, one test a job, then the refresh timer's rules and the
 * failure path. The SDK's package is instrumented, so that its clock is Robolectric's: the refresh
 * timer and the pauses run on the time that the tests let pass. This also gives the class a
 * sandbox, and an SDK, of its own; each test has its own placements.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.privonor.wave"])
class BannerAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: WaveAdServer
    private val ads get() = server.ads

    companion object {
        @JvmField
        @ClassRule
        val crashHandler: TestRule = ProcessCrashHandler()
    }

    @Before
    fun start() {
        server = startSdk(app)
        // Robolectric gives each test an application of its own, and the SDK follows the
        // activities of the first: it follows this test's too, as it would in the one application.
        if (app !== AdServiceLocator.applicationContext) {
            app.registerActivityLifecycleCallbacks(AdServiceLocator.activityLifecycleHandler)
        }
    }

    @Test
    fun loadReadsTheLayoutsPlacementAndSizeAndReportsLoaded() {
        ads.placements["load"] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2)
        val (_, banner) = screen("load", "LEADERBOARD")

        assertEquals("loaded load", load(banner))
        val request = ads.adRequests.single { it.placement_config_id == "load" }
        assertEquals(728 to 90, request.bid_request.banner?.let { it.width to it.height })
        assertEquals(request.request_id, AdServiceLocator.eventRepository.getCachedAd("load", AdFormat.BANNER)?.requestId)
        // Its WebView waits in the layout, hidden until the banner is shown.
        assertEquals(View.GONE, waitFor { banner.getChildAt(0) as? WebView }.visibility)
    }

    @Test
    fun showPutsThePageInAWebViewAndTracksItsStartAndClicks() {
        ads.placements["show"] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2)
        val (screen, banner) = screen("show", "MREC")
        val heard = mutableListOf<String>()
        // Shown while it loads: the banner shows once it is loaded.
        banner.load(listener(heard))
        banner.show()

        val page = shownPage(banner)
        assertEquals("loaded show", heard.single())
        val auction = AdServiceLocator.eventRepository.getCachedAd("show", AdFormat.BANNER)!!.adResponse.bidResponse.auctionId
        val loaded = shadowOf(page).lastLoadDataWithBaseURL
        assertTrue(loaded.data, loaded.data.contains("Banner 300x250 of $auction"))
        assertEquals(View.VISIBLE, page.visibility)
        assertEquals(300f.dpToPx to 250f.dpToPx, page.layoutParams.width to page.layoutParams.height)

        shadowOf(page).webViewClient.onPageFinished(page, loaded.baseUrl)
        waitFor { ads.views.singleOrNull { it.url.endsWith("s2s/view/$auction") } }
        waitFor { ads.billingNotices.singleOrNull { it.tracking.auction.id == auction } }
        waitFor { ads.events.singleOrNull { it.type == AdProtocol.EventType.START && it.parameters.auction.id == auction } }

        installBrowser(app)
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "${server.url}landing/banner"))
        val opened = waitFor { shadowOf(screen.get()).nextStartedActivity }
        assertEquals("${server.url}landing/$auction", opened.dataString)
        assertEquals("${server.url}landing/banner", ads.clicks.single { it.tracking.auction.id == auction }.url)
        waitFor { ads.events.singleOrNull { it.type == AdProtocol.EventType.CLICK && it.parameters.auction.id == auction } }
    }

    @Test
    fun autoRefreshShowsThePreloadedAdWhenTheTimerRunsOutUntilItIsStopped() {
        ads.placements["refresh"] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2, expirySeconds = 20)
        val (_, banner) = screen("refresh", "MREC")
        load(banner)
        banner.show()
        val page = shownPage(banner)
        val first = text(page)
        // The next ad is asked for at once, at the placement's size; it shows when the 20 s run out.
        waitFor { requests("refresh").takeIf { it.size == 2 } }
        assertEquals(300, requests("refresh").last().bid_request.banner?.width)
        waitFor { nextAd("refresh") }
        pass(19)
        assertEquals(first, text(page))
        pass(1)
        val second = waitFor { text(page).takeIf { it != first } }
        // The first ad's end is tracked.
        waitFor { ads.events.singleOrNull { it.type == AdProtocol.EventType.COMPLETE && first.contains(it.parameters.auction.id + "<") } }

        // The third ad, preloaded now, expires in the minute that the refresh is stopped.
        val expired = waitFor { nextAd("refresh") }

        banner.stopAutoRefresh()
        pass(60)
        assertEquals(second, text(page))
        val asked = requests("refresh").size
        banner.startAutoRefresh()
        waitFor { requests("refresh").takeIf { it.size > asked } }
        waitFor { nextAd("refresh")?.takeIf { it != expired } }
        pass(20)
        waitFor { text(page).takeIf { it != second } }
    }

    @Test
    fun aPauseHoldsTheRefreshTimerAndOneOfOverFifteenMinutesRefreshesOnResume() {
        // Ads that never expire, shown for the default 30 s.
        ads.placements["pause"] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2)
        val (screen, banner) = screen("pause", "MOBILE_LEADERBOARD")
        load(banner)
        banner.show()
        val page = shownPage(banner)
        val first = text(page)
        waitFor { requests("pause").takeIf { it.size == 2 } }
        waitFor { nextAd("pause") }

        pass(20)
        screen.pause()
        pass(60)
        screen.resume()
        // The timer goes on where it stopped: 10 s remain.
        pass(9)
        assertEquals(first, text(page))
        pass(1)
        val second = waitFor { text(page).takeIf { it != first } }
        waitFor { requests("pause").takeIf { it.size == 3 } }
        waitFor { nextAd("pause") }

        screen.pause()
        pass(16 * 60)
        screen.resume()
        waitFor { text(page).takeIf { it != second } }
        val events = ads.events.filter { it.parameters.placement?.id == "pause" }.map { it.type }
        assertTrue(events.toString(), events.containsAll(listOf(AdProtocol.EventType.PAUSE, AdProtocol.EventType.RESUME)))
    }

    @Test
    fun destroyingTheScreenTakesTheBannerOutAndEndsItsRefresh() {
        ads.placements["destroy"] = Offer(AdFormat.BANNER, CreativeFormat.MRAID_2)
        val (screen, banner) = screen("destroy", "MREC")
        load(banner)
        banner.show()
        shownPage(banner)
        waitFor { requests("destroy").takeIf { it.size == 2 } }

        screen.pause().stop().destroy()
        idle()
        assertEquals(0, banner.childCount)
        assertNull(AdServiceLocator.syncService.getBanner("destroy"))
        pass(120)
        assertEquals(2, requests("destroy").size)
    }

    @Test
    fun aFailedLoadReportsWhyAndLetsTheNextLoadRun() {
        val (_, banner) = screen("no-banner", "MREC")
        val failure = load(banner)
        assertTrue(failure, failure.startsWith("failed") && failure.contains("no ad for placement no-banner"))
        // The failed load is over: the next one asks again.
        load(banner)
        assertEquals(2, requests("no-banner").size)

        // A layout without a size asks for nothing.
        val unsized = PrivonorBannerLayout(
            screen("unsized", "MREC").first.get(),
            Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, "unsized").build(),
        )
        assertTrue(load(unsized).contains("bannerSize"))
        assertTrue(requests("unsized").isEmpty())
    }

    /** A screen of the game whose layout holds a banner layout with these attributes. */
    private fun screen(placementId: String, size: String): Pair<ActivityController<Activity>, PrivonorBannerLayout> {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.placementId, placementId)
            .addAttribute(R.attr.bannerSize, size)
            .build()
        val banner = PrivonorBannerLayout(screen.get(), attributes)
        screen.get().setContentView(LinearLayout(screen.get()).apply { addView(banner) })
        return screen to banner
    }

    private fun listener(heard: MutableList<String>) = object : PrivonorBannerAdListener {
        override fun onBannerAdLoaded(placementId: String) {
            heard += "loaded $placementId"
        }

        override fun onBannerAdLoadFailed(exception: AdException) {
            heard += "failed ${exception.message}"
        }
    }

    private fun load(banner: PrivonorBannerLayout): String {
        val heard = mutableListOf<String>()
        banner.load(listener(heard))
        return waitFor { heard.firstOrNull() }
    }

    private fun requests(placementId: String) = ads.adRequests.filter { it.placement_config_id == placementId }

    /** The banner's WebView once a page is loaded in it. */
    private fun shownPage(banner: PrivonorBannerLayout) =
        waitFor { (banner.getChildAt(0) as? WebView)?.takeIf { shadowOf(it).lastLoadDataWithBaseURL != null } }

    private fun text(page: WebView) = shadowOf(page).lastLoadDataWithBaseURL.data

    /** Lets [seconds] pass on the main thread's clock, then runs what they set off. */
    private fun pass(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        idle()
    }

    private fun idle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
