/*
 * Puts three offers on the shared ad server, loads them and one placement with no offer through
 * PrivonorWave, then shows each loaded ad in turn. show() takes the activity intent the SDK starts
 * from the game and runs it as a Robolectric controller. The main flow then drives that screen by
 * hand: WebView callbacks, video listeners and taps. It closes each screen with pause, stop and
 * destroy before the next show. rewardedAmount is the one piece of state shared between the show
 * listener and the rewarded step. The final totals wait for three billing notices and three views,
 * one per shown ad.
 */
package gg.valrerel.catescape.example

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.webkit.WebView
import gg.valrerel.catescape.servers.WaveAdInventory
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.AdConfig
import io.privonor.wave.AdFormat
import io.privonor.wave.AdProtocol
import io.privonor.wave.AdProtocol.EventContext.ClickInfo.AdLoadResult.ENDCARD
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.CompanionAd
import io.privonor.wave.CreativeFormat
import io.privonor.wave.MetadataRepository
import io.privonor.wave.R
import io.privonor.wave.dsp.domain.fullscreen.show.ui.WaveAdViewActivity
import io.privonor.wave.sdk.PrivonorAdListener
import io.privonor.wave.sdk.PrivonorRewardedAdShowListener
import io.privonor.wave.sdk.PrivonorWave
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The game's full-screen ads (io.privonor.wave) against the stand-in ad server, after the user
 * answered the consent screen (WaveTcfExample): it loads and shows an interstitial (an MRAID page,
 * with the ad screen's info sheet) and a rewarded ad (a VAST video), and loads a placement that the
 * server has no ad for; it prints what the listeners hear and what the server received.
 */
object WaveAdsExample {
    @JvmStatic
    fun fullScreenAds(app: Application) {
        println("== ads SDK: full-screen ads")
        val server = WaveAdServer.shared(app)
        val ads = server.ads
        // installPrompt = true gives this interstitial the install prompt that the first tap on
        // close reveals further down.
        ads.placements["level-end"] = WaveAdInventory.Offer(AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.MRAID_2, installPrompt = true)
        ads.placements["extra-life"] = WaveAdInventory.Offer(AdFormat.VIDEO_REWARDED, CreativeFormat.VAST, reward = 1f, wrappers = 1)
        // With videoEnd REPLAY the video starts over when it completes, which the check against
        // ShadowVideoView.START below relies on.
        ads.placements["pause-menu"] = WaveAdInventory.Offer(
            AdFormat.VIDEO_INTERSTITIAL, CreativeFormat.VAST, videoEnd = AdConfig.AdMedia.Kind.REPLAY,
        )
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device has a browser, which opens the ads' links.
        val browser = ComponentName("com.example.browser", "com.example.browser.BrowserActivity")
        // This registers an activity that resolves http ACTION_VIEW intents, so the ads' link
        // intents have a handler. WaveBannerExample reuses this browser, so this step must run
        // before it.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })

        load("level-end", AdFormat.VIDEO_INTERSTITIAL)
        // The interstitial's page loads in the SDK's WebView, which Robolectric does not run: it is
        // told that the page finished, as the WebView would tell it.
        val engine = AdServiceLocator.keyValueStore
        // Waits until the SDK's key-value store holds the WebView it created for the level-end
        // page.
        waitFor(firstRound = true) { engine.webView != null }
        // Hands the WebView client the finish callback, with the base URL of its last
        // loadDataWithBaseURL call. If no WebView appeared, the let block skips this step.
        engine.webView?.let { shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadDataWithBaseURL?.baseUrl) }
        load("extra-life", AdFormat.VIDEO_REWARDED)
        load("pause-menu", AdFormat.VIDEO_INTERSTITIAL)
        // No offer is registered for bonus-round, so this load shows what the listener hears when
        // the server has no ad.
        load("bonus-round", AdFormat.VIDEO_INTERSTITIAL)
        // Only the first eight characters of each request id are printed, enough to tell the
        // requests apart.
        println("ad requests the server got: " + ads.adRequests.toList().joinToString { "${it.placement_config_id} (request ${it.request_id.take(8)})" })
        // last() throws if no request reached the server; the most recent request's consent is
        // shown as the one they all carry.
        val consent = ads.adRequests.last().consent
        println("the consent they carry: TC string ${consent?.tc_string?.take(12)}..., gdpr applies ${consent?.gdpr_applies}, other partners ${consent?.additional_vendors}")

        println("-- show the interstitial")
        val interstitialScreen = show(game, "level-end", AdFormat.VIDEO_INTERSTITIAL)
        val interstitial = interstitialScreen.get()
        // The game goes to the background and back while the ad shows.
        interstitialScreen.pause().resume()
        // The cast assumes the container's first child is the page's WebView; any other view would
        // throw ClassCastException.
        val page = interstitial.binding.adContainer.getChildAt(0) as WebView
        // The page's mraid.open(...): the bridge call reaches the SDK as an mraid:// load.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "mraid://open?url=${server.url}landing/page")
        // The peek leaves the intent queued, so the following line can take it with
        // nextStartedActivity and print its data.
        waitFor(firstRound = true) { shadowOf(interstitial).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        println("the click opens: ${shadowOf(interstitial).nextStartedActivity?.data}")
        // The ad screen's info button opens the info sheet, whose About and System info open the
        // consent screen and the licences.
        interstitial.binding.infoBar.info.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        println("the info button opens the info sheet: ${sheet.isShowing}")
        // Each button's click starts an activity, and nextStartedActivity takes it off the queue,
        // so each printed line names that button's own target. getResourceEntryName prints the
        // id's name, for example button_about.
        for (button in listOf(R.id.button_about, R.id.button_system_info)) {
            sheet.requireViewById<View>(button).performClick()
            println("  ${sheet.context.resources.getResourceEntryName(button)} opens ${shadowOf(interstitial).nextStartedActivity?.component?.shortClassName}")
        }
        sheet.requireViewById<View>(R.id.close_sheet).performClick()
        println("  closed: ${!sheet.isShowing}")
        // Close is tapped twice: the first tap leads to the install prompt, and the second
        // finishes the activity.
        interstitial.binding.close.performClick()
        idle()
        println("after the page: the install prompt ${shadowOf(interstitial.binding.installPrompt).lastLoadedUrl?.substringAfterLast('/')}")
        interstitial.binding.close.performClick()
        waitFor(firstRound = true) { interstitial.isFinishing }
        // Driving the controller to destroy runs the teardown, after which the store's WebView is
        // expected to be null.
        interstitialScreen.pause().stop().destroy()
        println("interstitial closed; the ad's WebView is torn down: ${engine.webView == null}")

        println("-- show the rewarded ad")
        val rewardedScreen = show(game, "extra-life", AdFormat.VIDEO_REWARDED)
        val rewarded = rewardedScreen.get()
        // The shadow's listeners stand in for playback: onPrepared starts the video and
        // onCompletion ends it.
        val video = shadowOf(rewarded.binding.videoPlayer.videoView)
        println("the video plays: ${video.videoPath?.substringAfterLast('/')}")
        video.onPreparedListener.onPrepared(null)
        // The player mutes the video.
        rewarded.binding.mute.performClick()
        // rewardedAmount is set only by onAdRewarded in show(), so this waits for the reward
        // before the video completes.
        waitFor(firstRound = true) { rewardedAmount != null }
        video.onCompletionListener.onCompletion(null)
        idle()
        println("after the video: ${if (rewarded.binding.adImageHolder.isShown) "the end card" else "no end card"}")
        // The end card shows the image that the load stored; a tap opens the companion's click-through and tracks the click.
        val companion = MetadataRepository.memoryCache["extra-life_VIDEO_REWARDED_io.privonor.wave.COMPANION"] as? CompanionAd
        println("  its image: ${companion?.staticResourceFilePath?.substringAfterLast('/')}, shown: ${rewarded.binding.adImageHolder.drawable != null}")
        rewarded.binding.adImageHolder.performClick()
        waitFor(firstRound = true) { shadowOf(rewarded).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        println("  a tap opens: ${shadowOf(rewarded).nextStartedActivity?.data}")
        // A lambda rather than a value, so each call searches the events again and the wait sees
        // clicks that arrive later.
        val endCardClick = { ads.events.find { it.type == AdProtocol.EventType.CLICK && it.eventContext?.clickInfo?.clickLocation == ENDCARD } }
        waitFor(firstRound = true) { endCardClick() != null }
        println("  its click tracking: ${endCardClick()?.let { "${it.type}(${it.parameters.auction.id}) at the ${it.eventContext?.clickInfo?.clickLocation}" }}")
        rewarded.binding.close.performClick()
        waitFor(firstRound = true) { rewarded.isFinishing }
        rewardedScreen.pause().stop().destroy()
        println("rewarded ad closed")

        println("-- show a video interstitial that replays at its end, then skip it")
        val videoScreen = show(game, "pause-menu", AdFormat.VIDEO_INTERSTITIAL)
        val videoAd = videoScreen.get()
        val replayed = shadowOf(videoAd.binding.videoPlayer.videoView)
        replayed.onPreparedListener.onPrepared(null)
        replayed.onCompletionListener.onCompletion(null)
        idle()
        println("at its end the video plays again from the start: ${replayed.currentVideoState == ShadowVideoView.START}")
        // The skip control shows after the ad's five seconds.
        waitFor(firstRound = true) { videoAd.binding.skipVideo.isShown && videoAd.binding.skipVideo.isEnabled }
        videoAd.binding.skipVideo.performClick()
        idle()
        println("skipped: ${if (videoAd.binding.adImageHolder.isShown) "the end card" else "no end card"}")
        videoAd.binding.close.performClick()
        waitFor(firstRound = true) { videoAd.isFinishing }
        videoScreen.pause().stop().destroy()
        println("video interstitial closed")

        // Three shows took place, so the totals wait for three billing notices and three views
        // before anything is printed.
        waitFor(firstRound = true) { ads.billingNotices.size >= 3 && ads.views.size >= 3 }
        println("what the server received:")
        println("  events: " + ads.events.toList().joinToString { "${it.type}(${it.parameters.auction.id})" })
        // Removing the server prefix leaves only each tracking URL's path and query.
        println("  s2s views: " + ads.views.toList().joinToString { it.url.removePrefix(server.url) })
        println("  s2s clicks: " + ads.clicks.toList().joinToString { it.url.removePrefix(server.url) })
        println("  billing notices: " + ads.billingNotices.toList().joinToString { it.tracking.auction.id })
        println("  files and pixels: " + ads.files.toList().joinToString { it })
    }

    /**
     * Written by the rewarded listener in show() and never cleared, so once set it stays set for
     * later shows.
     */
    private var rewardedAmount: Float? = null

    /**
     * Blocks by polling until one of the listener's two callbacks sets result, then prints it.
     */
    private fun load(placementId: String, format: AdFormat) {
        var result: String? = null
        PrivonorWave.loadAd(placementId, format, object : PrivonorAdListener {
            override fun onComplete(placementId: String) {
                result = "loaded"
            }

            override fun onError(exception: Exception) {
                // Prints the exception's cause as well, where the reason for the failure may sit.
                result = "failed: ${exception.message} (${exception.cause?.message})"
            }
        })
        waitFor(firstRound = true) { result != null }
        println("load $placementId ($format): $result")
    }

    /** Shows the ad as the game does, then runs the ad screen that the SDK starts. */
    private fun show(game: Activity, placementId: String, format: AdFormat): ActivityController<WaveAdViewActivity> {
        PrivonorWave.showAd(game, placementId, format, object : PrivonorRewardedAdShowListener {
            override fun onError(exception: Exception) = println("show $placementId: error ${exception.message}")

            override fun onAdExpired() = println("show $placementId: the ad expired")

            override fun onAdRewarded(amount: Float) {
                println("show $placementId: rewarded $amount")
                rewardedAmount = amount
            }
        })
        // Waits until the SDK has started an activity from the game; the next line consumes that
        // intent.
        waitFor(firstRound = true) { shadowOf(game).peekNextStartedActivity() != null }
        val intent = shadowOf(game).nextStartedActivity
        // shortClassName prints the class name relative to the package; adViewType is the intent
        // extra that names the kind of ad screen.
        println("show $placementId: the SDK starts ${intent.component?.shortClassName} (${intent.getStringExtra("adViewType")})")
        // setup() runs create, start and resume. The caller owns the returned controller and must
        // take it down with pause, stop and destroy, as fullScreenAds does.
        val screen = Robolectric.buildActivity(WaveAdViewActivity::class.java, intent).setup()
        // Runs the work the new screen posted, so its views are populated when the caller reads
        // them.
        idle()
        return screen
    }
}
