package gg.valrerel.catescape.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import gg.valrerel.catescape.servers.WaveAdInventory
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.AdException
import io.privonor.wave.AdFormat
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.CreativeFormat
import io.privonor.wave.R
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import io.privonor.wave.sdk.banner.ui.PrivonorBannerLayout
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The game's banners (io.privonor.wave) against the stand-in ad server: a screen of the game holds
 * two banner layouts; one is loaded, shown, clicked and refreshed, the other names a placement that
 * the server has no ad for. It prints what the listeners hear and what the server received.
 */
object WaveBannerExample {
    @JvmStatic
    fun banners(app: Application) {
        val server = WaveAdServer.shared(app)
        println("== ads SDK: banners")
        val ads = server.ads
        ads.placements["home-banner"] = WaveAdInventory.Offer(AdFormat.BANNER, CreativeFormat.MRAID_2, expirySeconds = 30)
        // The browser that opens the banner's link is the one WaveAdsExample gave the device, which
        // runs before this in the same app (GameExample).

        // The game's screen, whose layout holds the banner layouts with their attributes.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val game = screen.get()
        val banner = layout(game, "home-banner", "MREC")
        val refused = layout(game, "shop-banner", "MOBILE_LEADERBOARD")
        game.setContentView(LinearLayout(game).apply {
            orientation = LinearLayout.VERTICAL
            addView(banner)
            addView(refused)
        })

        load(banner, "home-banner")
        val request = ads.adRequests.last { it.placement_config_id == "home-banner" }
        println("banner request the server got: size ${request.bid_request.banner?.width}x${request.bid_request.banner?.height}")
        load(refused, "shop-banner")

        println("-- show the banner")
        banner.show()
        val page = waitFor { (banner.getChildAt(0) as? WebView)?.takeIf { shadowOf(it).lastLoadDataWithBaseURL != null } }
        val shown = shadowOf(page).lastLoadDataWithBaseURL
        println("the banner shows in a WebView (${page.layoutParams.width}x${page.layoutParams.height} px, " +
            "${if (page.visibility == View.VISIBLE) "visible" else "hidden"}): ${shown.baseUrl}")
        println("  its page: ${pageOf(shown.data)}")
        // Robolectric's WebView runs no page: it is told that the page finished, as a WebView would tell it.
        shadowOf(page).webViewClient.onPageFinished(page, shown.baseUrl)
        // The user taps the banner's link.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "${server.url}landing/banner")
        waitFor { shadowOf(game).peekNextStartedActivity()?.takeIf { it.action == Intent.ACTION_VIEW } }
        println("the click opens: ${shadowOf(game).nextStartedActivity?.data}")

        println("-- auto-refresh")
        waitFor { ads.adRequests.count { it.placement_config_id == "home-banner" }.takeIf { it >= 2 } }
        waitFor { nextAd("home-banner") }
        println("the next banner is preloaded: ${ads.adRequests.count { it.placement_config_id == "home-banner" }} requests for home-banner")
        // The game goes to the background for ten seconds: the refresh timer waits meanwhile.
        screen.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        screen.resume()
        println("after a pause: the same banner ${pageOf(page)}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { pageOf(page).takeIf { it != pageOf(shown.data) } }
        println("30 s later the banner refreshed: ${pageOf(page)}")
        // The third banner is preloaded now; it expires (30 s) while the refresh is stopped.
        val expired = waitFor { nextAd("home-banner") }
        banner.stopAutoRefresh()
        val stopped = pageOf(page)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        idle()
        println("refresh stopped: after 60 s the banner still shows ${stopped == pageOf(page)}")
        val asked = ads.adRequests.size
        banner.startAutoRefresh()
        // The refresh starts again with the next ad's preload, and the timer.
        waitFor { ads.adRequests.size.takeIf { it > asked } }
        waitFor { nextAd("home-banner")?.takeIf { it != expired } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { pageOf(page).takeIf { it != stopped } }
        println("refresh started again: 30 s later ${pageOf(page)}")

        println("-- the game's screen closes")
        screen.pause().stop().destroy()
        idle()
        println("the banner's view is taken out of its layout: ${banner.childCount == 0}")

        waitFor { ads.views.size.takeIf { it >= 1 } }
        println("what the server received for the banners:")
        println("  events: " + ads.events.toList().filter { it.parameters.placement?.id == "home-banner" }
            .joinToString { "${it.type}(${it.parameters.auction.id})" })
        println("  s2s views: " + ads.views.toList().filter { it.tracking.placement?.id == "home-banner" }
            .joinToString { it.url.removePrefix(server.url) })
        println("  s2s clicks: " + ads.clicks.toList().filter { it.tracking.placement?.id == "home-banner" }
            .joinToString { it.url.removePrefix(server.url) })
        println("  billing notices: " + ads.billingNotices.toList().filter { it.tracking.placement?.id == "home-banner" }
            .joinToString { it.tracking.auction.id })
    }

    /** A banner layout as the screen's layout file gives it: its placement and its size. */
    private fun layout(game: Activity, placementId: String, size: String) = PrivonorBannerLayout(
        game,
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.placementId, placementId)
            .addAttribute(R.attr.bannerSize, size)
            .build(),
    )

    private fun load(banner: PrivonorBannerLayout, placementId: String) {
        var result: String? = null
        banner.load(object : PrivonorBannerAdListener {
            override fun onBannerAdLoaded(placementId: String) {
                result = "loaded"
            }

            override fun onBannerAdLoadFailed(exception: AdException) {
                result = "failed: ${exception.message}"
            }
        })
        waitFor { result }
        println("load $placementId: $result")
    }

    /** The placement's preloaded ad, once the preload has stored it: the refresh shows no other. */
    internal fun nextAd(placementId: String) =
        AdServiceLocator.eventRepository.sharedPref.get().getString("${placementId}_BANNER_NEXT_AD", null)

    /** What the banner's page says. */
    private fun pageOf(page: WebView) = pageOf(shadowOf(page).lastLoadDataWithBaseURL.data)

    private fun pageOf(html: String) = html.substringBefore("</div>").substringAfterLast(">")

    /**
     * Runs the main thread's posted work until [done] gives a value, for at most ten seconds. Unlike
     * the shared waitFor it asks right after the posted work, before the 20 ms pause (the
     * auto-refresh steps' output depends on that), and a wait in vain stops the example.
     */
    private fun <T> waitFor(done: () -> T?): T {
        repeat(WAIT_ROUNDS) {
            runPosted()
            done()?.let { return it }
            Thread.sleep(20)
        }
        return done() ?: throw IllegalStateException("the banner example waited in vain")
    }
}
