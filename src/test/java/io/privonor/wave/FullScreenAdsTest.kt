/*
 * Drives the SDK's full-screen ad path against WaveAdServer. PrivonorWave.loadAd requests an ad
 * and caches it in AdServiceLocator.eventRepository; showAd starts WaveAdViewActivity, with
 * TCFActivity first while consent is pending. Each test registers an Offer under its own placement
 * in server.ads. It then checks what the server recorded (ad requests, events, views, billing
 * notices, files) or what landed in the cache and MetadataRepository.memoryCache. Results arrive
 * asynchronously, so tests read them through waitFor. The helpers load, show and acceptConsent
 * hold the listener, start and consent steps that several tests share.
 */
package io.privonor.wave

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import gg.valrerel.catescape.ProcessCrashHandler
import gg.valrerel.catescape.servers.WaveAdInventory.Offer
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.dsp.domain.fullscreen.show.ui.WaveAdViewActivity
import io.privonor.wave.sdk.PrivonorAdListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
import io.privonor.wave.sdk.PrivonorWave
import io.privonor.wave.tcf.ui.TCFActivity
import io.privonor.wave.ui.license.LicenseActivity
import java.io.File
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The full-screen ads against the stand-in server, one test a job, then the rules they rest on.
 * The SDK's locator and the server live as long as their Robolectric sandbox, so each test has its
 * own placements; the instrumented stand-in package gives this class a sandbox of its own, so that
 * its SDK starts apart from PrivonorWaveTest's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["gg.valrerel.catescape.servers"])
class FullScreenAdsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: WaveAdServer
    /**
     * A getter, so it always reads the inventory of the server started for the current test.
     */
    private val ads get() = server.ads
    /**
     * Read through the locator on each use, since it belongs to the running SDK.
     */
    private val cache get() = AdServiceLocator.eventRepository

    companion object {
        /**
         * JvmField exposes the rule as a static field, which JUnit 4 requires for a ClassRule.
         */
        @JvmField
        @ClassRule
        val crashHandler: TestRule = ProcessCrashHandler()
    }

    @Before
    fun start() {
        // Every test starts the SDK against a fresh server; ads reads from the one returned here.
        server = startSdk(app)
        // The start's consent config asks for the consent screen before the first show.
        waitFor { AdServiceLocator.consentStorage.getPreferences().getBoolean("io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN", false).takeIf { it } }
    }

    @Test
    fun loadRequestsOneAdAPlacementAndCachesIt() {
        // The Offer sets the format and creative the server answers with for this placement.
        ads.placements["load"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST)
        val results = mutableListOf<String>()
        // Two loads of one placement at once: one request, and both listeners hear.
        repeat(2) { PrivonorWave.loadAd("load", AdFormat.VIDEO_INTERSTITIAL, listener(results)) }
        // Both concurrent loads must report before the results are compared.
        waitFor { results.takeIf { it.size == 2 } }

        assertEquals(listOf("loaded load", "loaded load"), results)
        // single() proves the two loads of one placement produced exactly one request.
        val request = ads.adRequests.single { it.placement_config_id == "load" }
        assertEquals(app.packageName, request.bid_request.app?.packageName)
        assertEquals("native", request.wrapper?.name)
        // The cached ad keeps the id of the request it came from.
        assertEquals(request.request_id, cache.getCachedAd("load", AdFormat.VIDEO_INTERSTITIAL)?.requestId)
        // no-ad has no Offer registered, so the load fails and the listener hears the error
        // message.
        assertTrue(load("no-ad", AdFormat.VIDEO_INTERSTITIAL).startsWith("failed Error Loading Ad"))
    }

    @Test
    fun loadPreparesTheMraidPageTheVideoAndTheirFiles() {
        // installPrompt adds an install prompt to the page; wrappers = 2 wraps the video's tag
        // twice.
        ads.placements["content-page"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2, installPrompt = true)
        ads.placements["content-video"] = Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.VAST, wrappers = 2)
        load("content-page", AdFormat.VIDEO_INTERSTITIAL)
        load("content-video", AdFormat.VIDEO_REWARDED)

        // The page behind the wrapper tag is fetched and loaded; its mraid.js is the SDK's.
        val page = waitFor { AdServiceLocator.keyValueStore.webView?.let { shadowOf(it).lastLoadDataWithBaseURL } }
        assertTrue(page.data, page.data.contains("mraid.close()"))
        // The prompt's state is cached under placement, format and the INSTALL_PROMPT key, with
        // its template downloaded to a file.
        val prompt = waitFor { MetadataRepository.memoryCache["content-page_VIDEO_INTERSTITIAL_io.privonor.wave.INSTALL_PROMPT"] as? AdState }
        assertTrue(File(prompt.downloadedTemplatePath).readText().contains("Install"))
        assertTrue(MraidFullScreenScriptProvider().getScript(app).contains("privonorBridge"))

        // The video is read through its two wrappers; the video, its end card and icon are stored.
        val video = cache.getCachedAd("content-video", AdFormat.VIDEO_REWARDED)!!.vastModel!!
        // Three impressions: one from each of the two wrappers plus one from the inline ad.
        assertEquals(3, video.impressions.size)
        assertTrue(File(video.mediaFile!!.localPath!!).exists())
        val endCard = waitFor { MetadataRepository.memoryCache["content-video_VIDEO_REWARDED_io.privonor.wave.COMPANION"] as? CompanionAd }
        // The file path may be filled in after the cache entry appears, so it is waited for as
        // well.
        assertTrue(File(waitFor { endCard.staticResourceFilePath }).exists())
        assertTrue(File(waitFor { MetadataRepository.memoryCache["content-video_INSTALL_BUTTON_ICON"] as? String }).exists())
    }

    @Test
    fun showStartsTheAdScreenWhichClosesAndTearsDownItsPage() {
        ads.placements["show"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2)
        // A bare Activity acts as the game's screen; setup() runs it to resumed.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val errors = mutableListOf<String>()
        // Shown before any load, so the listener hears an error once the consent screen is
        // accepted.
        PrivonorWave.showAd(game, "show", AdFormat.VIDEO_INTERSTITIAL, showListener(errors))
        acceptConsent(game)
        assertEquals("Ad is not available", waitFor { errors.firstOrNull() })

        load("show", AdFormat.VIDEO_INTERSTITIAL)
        // The ad request carries the stored consent.
        val consent = ads.adRequests.single { it.placement_config_id == "show" }.consent!!
        with(AdServiceLocator.consentStorage) {
            // The request's consent must carry the stored TC string, gdpr_applies as true and the
            // purpose consents as additional_vendors.
            assertEquals(listOf(getTcString(), true, getPurposeConsents()), listOf(consent.tc_string, consent.gdpr_applies, consent.additional_vendors))
        }
        val screen = show(game, "show", AdFormat.VIDEO_INTERSTITIAL, errors)
        // Kept now, since the ad screen is gone by the time webView is checked.
        val engine = AdServiceLocator.keyValueStore
        // The MRAID ad is rendered in a WebView, the container's first child.
        assertTrue(screen.get().binding.adContainer.getChildAt(0) is WebView)
        // The info button opens the sheet: About opens the consent screen, System info the licences.
        screen.get().binding.infoBar.info.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // nextStartedActivity removes the intent it returns, so each call sees only what the click
        // before it started.
        fun opened() = shadowOf(screen.get()).nextStartedActivity.component?.className
        sheet.requireViewById<View>(R.id.button_about).performClick()
        assertEquals(TCFActivity::class.java.name, opened())
        sheet.requireViewById<View>(R.id.button_system_info).performClick()
        assertEquals(LicenseActivity::class.java.name, opened())
        sheet.requireViewById<View>(R.id.close_sheet).performClick()
        assertFalse(sheet.isShowing)
        // Close finishes the screen; once it is finishing, the controller runs it to destroyed to
        // start the teardown.
        screen.get().binding.close.performClick()
        waitFor { screen.get().isFinishing.takeIf { it } }
        screen.pause().stop().destroy()
        // The page is kept a second longer, then torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The page has been torn down after the extra second.
        assertNull(engine.webView)
        // Only the error from the early show was heard; the real show raised none.
        assertEquals(listOf("Ad is not available"), errors)
        assertTrue(cache.getAdStatus("show", cache.getCachedAd("show", AdFormat.VIDEO_INTERSTITIAL)!!.requestId, AdFormat.VIDEO_INTERSTITIAL))
    }

    @Test
    fun aShownAdIsTrackedBilledAndClickedThroughTheServer() {
        ads.placements["tracking"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST)
        load("tracking", AdFormat.VIDEO_INTERSTITIAL)
        val ad = cache.getCachedAd("tracking", AdFormat.VIDEO_INTERSTITIAL)!!
        val auction = ad.adResponse.bidResponse.auctionId
        // An AdManager holding the cached ad drives tracking without opening the ad screen.
        val repository = screenRepository(ad)

        // Accepted then billable, as a show would report them; the START event, server-to-server
        // view, billing notice and impression pixel checked below follow from these.
        repository.onAdResponseAccepted(ad.adResponse)
        repository.onAdResponseBillable(ad.adResponse)
        var redirect: String? = null
        // The callback receives the server's click answer, whose redirect must be the landing page
        // for this auction.
        repository.writeAdResponse(S2sCallbackEvent("${server.url}s2s/click/$auction") { redirect = it.redirectUrl }, ad.adResponse)

        assertEquals("${server.url}landing/$auction", redirect)
        waitFor { ads.events.find { it.parameters.auction.id == auction && it.type == AdProtocol.EventType.START } }
        waitFor { ads.views.find { it.url == "${server.url}s2s/view/$auction" } }
        val notice = waitFor { ads.billingNotices.find { it.tracking.auction.id == auction } }
        // The billing notice carries the bid response's loadParams unchanged.
        assertEquals(ad.adResponse.bidResponse.loadParams, notice.billing)
        waitFor { ads.files.find { it == "/pixel/imptracker/$auction" } }
    }

    @Test
    fun aRewardedVideoWatchedToItsEndEarnsItsRewardThenItsEndCardLeadsToItsClickThrough() {
        ads.placements["rewarded"] = Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.VAST, reward = 5f)
        load("rewarded", AdFormat.VIDEO_REWARDED)
        val auction = cache.getCachedAd("rewarded", AdFormat.VIDEO_REWARDED)!!.adResponse.bidResponse.auctionId
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val heard = mutableListOf<String>()

        val screen = show(game, "rewarded", AdFormat.VIDEO_REWARDED, heard)

        // The Offer's reward of 5f reaches onAdRewarded as 5.0.
        assertEquals("rewarded 5.0", waitFor { heard.firstOrNull() })
        // After the video, the end card shows the stored image; a tap opens the click-through and tracks the click.
        shadowOf(screen.get().binding.videoPlayer.videoView).onCompletionListener.onCompletion(null)
        // Set up before the tap so the click-through has a browser to open in.
        installBrowser(app)
        val endCard = waitFor { screen.get().binding.adImageHolder.takeIf { it.isShown } }
        assertTrue(endCard.drawable != null)
        endCard.performClick()
        // The click-through opens the server's landing page for this auction.
        assertEquals("${server.url}landing/$auction", waitFor { shadowOf(screen.get()).nextStartedActivity }.dataString)
        val click = waitFor { ads.events.find { it.parameters.auction.id == auction && it.type == AdProtocol.EventType.CLICK } }
        // The click is tracked with the end card as its location.
        assertEquals(AdProtocol.EventContext.ClickInfo.AdLoadResult.ENDCARD, click.eventContext?.clickInfo?.clickLocation)
        screen.pause().stop().destroy()
    }

    @Test
    fun aRewardedAdShowsWithoutAListener() {
        ads.placements["unheard"] = Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.VAST)
        load("unheard", AdFormat.VIDEO_REWARDED)
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()

        // A null listener must not stop the show.
        PrivonorWave.showAd(game, "unheard", AdFormat.VIDEO_REWARDED, null)
        acceptConsent(game)

        // The ad screen still gets the placement in its extras.
        assertEquals("unheard", waitFor { shadowOf(game).nextStartedActivity }.getStringExtra("Privonor_Ad_Placement_Id"))
    }

    @Test
    fun aMediaKindOrControlTypeUnknownHereIsKeptAsAnUnknownField() {
        // Kind 9, and controls of type 9 that skip after 5 seconds.
        val media = AdConfig.AdMedia.ADAPTER.decode(byteArrayOf(0x08, 0x09, 0x12, 0x04, 0x08, 0x09, 0x10, 0x05))
        // Wire reads an enum value it does not know as null and keeps the raw field in
        // unknownFields.
        assertNull(media.kind)
        assertEquals(listOf(null, 5), listOf(media.controls?.type, media.controls?.seconds))
        // Each unknown value stays as its field, tag 1 with the value 9.
        assertEquals(listOf("0809", "0809"), listOf(media.unknownFields.hex(), media.controls?.unknownFields?.hex()))
    }

    @Test
    fun anExpiredAdIsReloadedAtMostThreeTimes() {
        ads.placements["expiring"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST, expirySeconds = 1)
        // The reload count is cleared in both the memory cache and the context store, so counts
        // left by earlier tests in this sandbox don't carry over.
        MetadataRepository.memoryCache.remove("io.privonor.wave.AUTO_RELOAD_COUNT_KEY")
        AdServiceLocator.contextStore.removeKey("io.privonor.wave.AUTO_RELOAD_COUNT_KEY")
        PrivonorWave.setAutoReload(true)
        load("expiring", AdFormat.VIDEO_INTERSTITIAL)
        fun requests() = ads.adRequests.count { it.placement_config_id == "expiring" }

        // Each round waits past the one-second expiry, so the cached ad is stale when checked.
        repeat(5) { round ->
            Thread.sleep(1_100)
            assertFalse(AdServiceLocator.bannerManager.hasValidCachedAd("expiring", AdFormat.VIDEO_INTERSTITIAL))
            // Round r waits for request r + 2: rounds 0, 1 and 2 see the 2nd, 3rd and 4th
            // requests; rounds 3 and 4 wait for none, so a fifth request would break the final
            // count.
            if (round < 3) waitFor { (requests() == round + 2).takeIf { it } }
            Thread.sleep(300)
        }
        // Turned off again so reloads don't carry on into later tests in this sandbox.
        PrivonorWave.setAutoReload(false)

        assertEquals(4, requests())
        // Three reloads: four requests minus the first load.
        assertEquals(3, cache.getAutoReloadCount())
    }

    @Test
    fun vastWrappersAreFollowedFiveDeepAndNoDeeper() {
        // Built directly rather than taken from the locator; wrappers are fetched from the
        // server's pages.
        val parser = ParserRepository(VideoMediaPicker(app, 0, 0, 0))
        // Each wrapper's tag points at a server page that serves depth more wrappers before the
        // inline ad.
        fun wrapper(depth: Int) = """<VAST version="3.0"><Ad><Wrapper><VASTAdTagURI>${ads.pagesUrl}vast/deep/$depth</VASTAdTagURI></Wrapper></Ad></VAST>"""

        // The ad's own wrapper, then four more from the server: five wrappers in all.
        assertTrue(parser.parse(wrapper(4)).mediaFile!!.url!!.endsWith("deep-portrait.mp4"))
        // wrapper(5) makes six wrappers, one past the limit, so parsing throws a VastException
        // with code 4.
        val tooDeep = runCatching { parser.parse(wrapper(5)) }.exceptionOrNull() as VastException
        assertEquals(4, tooDeep.code)
    }

    @Test
    fun startAndShowAreTrackedOnceAShowAndEachEndCardShowEveryTime() {
        ads.placements["dedup"] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST)
        load("dedup", AdFormat.VIDEO_INTERSTITIAL)
        val ad = cache.getCachedAd("dedup", AdFormat.VIDEO_INTERSTITIAL)!!
        val auction = ad.adResponse.bidResponse.auctionId
        val repository = screenRepository(ad)

        repeat(2) {
            // Each of the two rounds sends a SHOW and an end-card show: four calls in all.
            repository.handleCallback(TrackingEvent("SHOW"))
            repository.handleCallback(ShowTracking(AdLoadResult.ENDCARD))
        }
        // A first-party impression goes to the server-to-server view, not to the event tracker.
        repository.handleCallback(TrackingEvent("IMPRESSION", listOf("${server.url}s2s/impression/$auction")))

        waitFor { ads.views.find { it.url.endsWith("impression/$auction") } }
        // Gives late or duplicate events time to arrive before they are counted.
        Thread.sleep(500)
        val shows = ads.events.filter { it.parameters.auction.id == auction }.map { it.type to it.eventContext?.progressInfo?.bitCode }
        // Three events from four calls: one with no progress bit code and two with 2, with null
        // sorted as 0, so one repeat was dropped.
        assertEquals(listOf(null, 2L, 2L), shows.map { it.second }.sortedBy { it ?: 0 })
        // The first-party impression produced no IMPRESSION event.
        assertTrue(ads.events.none { it.parameters.auction.id == auction && it.type == AdProtocol.EventType.IMPRESSION })
    }

    @Test
    fun aFailedBillingNoticeIsRetriedThenSavedAndResentUpToThreeTimes() {
        val billing = AdServiceLocator.purchaseManager
        // Clears notices saved by earlier tests in this sandbox.
        billing.savePendingRequests(emptySet())
        fun billed(auction: String) = ads.billingNotices.count { it.tracking.auction.id == auction }
        fun notice(): String {
            // The running request count makes each placement name new, since placements live as
            // long as the sandbox.
            val placement = "billing-${ads.adRequests.size}"
            ads.placements[placement] = Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST)
            load(placement, AdFormat.VIDEO_INTERSTITIAL)
            val ad = cache.getCachedAd(placement, AdFormat.VIDEO_INTERSTITIAL)!!.adResponse
            billing.sendBurl(ad)
            return ad.bidResponse.auctionId
        }

        // Up to three retries: two failures, then the notice goes through, and nothing is saved.
        ads.failingBillingNotices = 2
        val retried = notice()
        // One notice is recorded for the auction; the two failed tries are not counted as billed.
        waitFor { (billed(retried) == 1).takeIf { it } }
        assertTrue(billing.loadPendingRequests().isEmpty())

        // Four failures: saved, then resent by the next run of the retry of saved notices.
        ads.failingBillingNotices = 4
        val saved = notice()
        // One without revenue is loaded back as it was saved.
        val withoutRevenue = waitFor { billing.loadPendingRequests().singleOrNull() }.copy(adRevenue = null)
        billing.savePendingRequests(setOf(withoutRevenue))
        assertEquals(setOf(withoutRevenue), billing.loadPendingRequests())
        // Invokes the saved-notice retry directly instead of waiting for it to run.
        PendingBurlRetry(billing).invoke()
        assertEquals(1, billed(saved))
        assertTrue(billing.loadPendingRequests().isEmpty())

        // A saved notice that keeps failing is dropped after its third failed resend.
        ads.failingBillingNotices = 7
        val dropped = notice()
        waitFor { billing.loadPendingRequests().singleOrNull() }
        repeat(2) {
            PendingBurlRetry(billing).invoke()
            // Still saved after the first and the second failed resend.
            assertEquals(1, billing.loadPendingRequests().size)
        }
        PendingBurlRetry(billing).invoke()
        assertTrue(billing.loadPendingRequests().isEmpty())
        assertEquals(0, billed(dropped))
        // Reset so the server fails no notices in later tests.
        ads.failingBillingNotices = 0
    }

    /** The ad screen's repository, as SdkViewModelFactory builds it, holding [ad]. */
    private fun screenRepository(ad: CacheableAdResponse) = with(AdServiceLocator) {
        AdManager(eventRepository, purchaseManager, eventTracker, s2sTracker, deviceInfo).also { it.cachedAdRef.set(ad) }
    }

    /**
     * Records each outcome as text, so tests compare plain strings; errors carry their message
     * after failed.
     */
    private fun listener(results: MutableList<String>) = object : PrivonorAdListener {
        override fun onComplete(placementId: String) {
            results += "loaded $placementId"
        }

        override fun onError(exception: Exception) {
            results += "failed ${exception.message}"
        }
    }

    private fun load(placementId: String, format: AdFormat): String {
        val results = mutableListOf<String>()
        PrivonorWave.loadAd(placementId, format, listener(results))
        // Waits for whichever outcome arrives first and returns it.
        return waitFor { results.firstOrNull() }
    }

    private fun showListener(heard: MutableList<String>) = object : PrivonorRewardedAdShowListener {
        override fun onError(exception: Exception) {
            // A null message is recorded as an empty string.
            heard += exception.message.orEmpty()
        }

        override fun onAdExpired() {
            heard += "expired"
        }

        override fun onAdRewarded(amount: Float) {
            heard += "rewarded $amount"
        }
    }

    /**
     * Shows the ad (after the consent screen when it comes first), then runs the ad screen that the
     * SDK starts; an MRAID page is told it finished.
     */
    private fun show(game: Activity, placementId: String, format: AdFormat, heard: MutableList<String>): ActivityController<WaveAdViewActivity> {
        // With no page held, nothing needs finishing and this step is skipped.
        AdServiceLocator.keyValueStore.webView?.let { shadowOf(it).webViewClient.onPageFinished(it, null) }
        PrivonorWave.showAd(game, placementId, format, showListener(heard))
        acceptConsent(game)
        val intent = waitFor { shadowOf(game).nextStartedActivity }
        assertEquals(placementId, intent.getStringExtra("Privonor_Ad_Placement_Id"))
        // Robolectric doesn't start activities on its own, so the ad screen is built from the
        // SDK's intent.
        return Robolectric.buildActivity(WaveAdViewActivity::class.java, intent).setup()
    }

    /** The user accepts the consent screen, when the show opens it before the ad. */
    private fun acceptConsent(game: Activity) {
        // Peeked, not taken, so when the next screen is the ad screen its intent stays for show()
        // to read.
        val intent = waitFor { shadowOf(game).peekNextStartedActivity() }
        if (intent.component?.className != TCFActivity::class.java.name) return
        shadowOf(game).nextStartedActivity
        Robolectric.buildActivity(TCFActivity::class.java, intent).setup().apply {
            get().requireViewById<View>(R.id.accept_button).performClick()
            // The consent screen is run through to destroyed after the accept click.
            pause().stop().destroy()
        }
    }
}
