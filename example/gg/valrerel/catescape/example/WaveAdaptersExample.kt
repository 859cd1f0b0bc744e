package gg.valrerel.catescape.example

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ironsource.mediationsdk.IronSource
import gg.valrerel.catescape.servers.WaveAdInventory
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.AdException
import io.privonor.wave.AdFormat
import io.privonor.wave.AdProvider
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.AdapterInfo
import io.privonor.wave.CreativeFormat
import io.privonor.wave.R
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The game's mediated ads (io.privonor.wave's network adapters) against the stand-in ad server,
 * whose auction a network wins: it starts the Meta, Mintegral, Pangle and Vungle adapters, loads one
 * ad of each, shows each loaded one (the networks' stand-in SDKs show it; the player taps it and
 * closes it), shows and taps a banner of each started network, lets IronSource's mediation show an ad, which
 * the player taps, and prints what the listeners hear and what
 * the server received.
 */
object WaveAdaptersExample {
    private class Ad(val placementId: String, val format: AdFormat, val network: AdProvider, val loadable: Boolean = true)

    @JvmStatic
    fun adapters(app: Application) {
        println("== ads SDK: mediation adapters")
        val server = WaveAdServer.shared(app)
        val ads = listOf(
            Ad("meta-interstitial", AdFormat.VIDEO_INTERSTITIAL, AdProvider.META),
            Ad("mintegral-interstitial", AdFormat.VIDEO_INTERSTITIAL, AdProvider.MINTEGRAL),
            Ad("pangle-rewarded", AdFormat.VIDEO_REWARDED, AdProvider.PANGLE),
            Ad("vungle-rewarded", AdFormat.VIDEO_REWARDED, AdProvider.VUNGLE),
            // The bid wins, but its markup holds no ad that the network's SDK can load.
            Ad("vungle-broken", AdFormat.VIDEO_INTERSTITIAL, AdProvider.VUNGLE, loadable = false),
        )
        ads.forEach {
            server.ads.placements[it.placementId] = WaveAdInventory.Offer(it.format, CreativeFormat.MRAID_2, reward = 5f, network = it.network, loadable = it.loadable)
        }
        PrivonorWave.addAdImpressionDataListener { println("impression data: ${it.allData}") }

        start("Meta", PrivonorAdaptersType.META, MetaAdapterInfo("meta-app-1"))
        start("Mintegral", PrivonorAdaptersType.MINTEGRAL, MintegralAdapterInfo("mintegral-app-1", "mintegral-key"))
        start("Pangle", PrivonorAdaptersType.PANGLE, PangleAdapterInfo("pangle-app-1"))
        start("Vungle", PrivonorAdaptersType.VUNGLE, VungleAdapterInfo("vungle-app-1"))

        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loaded = ads.filter { load(it) }
        loaded.forEach { show(game, it) }

        // A banner of each started network, in the game's screen: loaded, shown, tapped.
        val banners = listOf("meta-banner" to AdProvider.META, "mintegral-banner" to AdProvider.MINTEGRAL, "pangle-banner" to AdProvider.PANGLE, "vungle-banner" to AdProvider.VUNGLE)
        banners.forEach { (id, network) ->
            server.ads.placements[id] = WaveAdInventory.Offer(AdFormat.BANNER, CreativeFormat.MRAID_2, network = network)
            banner(game, id)
        }
        // Pangle's adapter hands its banner no listener: only Mintegral's and Vungle's clicks are heard.
        waitFor { listOf("mintegral-banner", "vungle-banner").all { id -> server.ads.events.any { it.parameters.placement?.id == id && it.type.name == "CLICK" } } }
        banners.forEach { (id, _) ->
            println("  $id events: " + server.ads.events.filter { it.parameters.placement?.id == id }.joinToString { it.type.name })
        }

        // The game's IronSource mediation shows an ad: the SDK's hook keeps its impression for a
        // click on it, until it closes. The player taps it: the ad opens its page, and the SDK's
        // activity monitor sends the click to the gateway.
        val bridge = AdServiceLocator.bridge
        IronSource.showInterstitial(game, "level_end", "unityads", 0.02, "https://advertiser.example/cat-toys")
        waitFor { bridge.pendingImpression != null }
        println("IronSource impression waiting for a click: ${bridge.pendingImpression?.let { "${it.first.mediation} ${it.second}" }}")
        (ShadowDialog.getLatestDialog()?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0))?.performClick()
        println("the ad opened: ${shadowOf(game).nextStartedActivity?.data}")
        waitFor { server.ads.externalEvents.isNotEmpty() }
        server.ads.externalEvents.lastOrNull().let { event ->
            println("click event the gateway received: ${event?.additionalInfoPlain} (user ${event?.tracking?.user?.userId}, placement ${event?.tracking?.placement})")
        }
        ShadowDialog.getLatestDialog()?.dismiss()
        waitFor { bridge.currentConsent == null }
        println("after the IronSource ad closed: ${bridge.currentConsent ?: "none waiting"}")

        waitFor { server.ads.billingNotices.size >= loaded.size }
        println("what the server received:")
        ads.forEach { ad ->
            val request = server.ads.adRequests.lastOrNull { it.placement_config_id == ad.placementId }
            println("  ${ad.placementId}: request ext ${request?.ext}")
        }
        val auctions = server.ads.adRequests.size
        println("  events: " + server.ads.events.toList().takeLast(4 * loaded.size).joinToString { "${it.type}(${it.parameters.auction.bidder_name})" })
        println("  billing notices: " + server.ads.billingNotices.toList().takeLast(loaded.size).joinToString { it.tracking.auction.bidder_name })
        println("  ad requests in all: $auctions")
    }

    private fun start(network: String, type: PrivonorAdaptersType, info: AdapterInfo) {
        var result: String? = null
        PrivonorWave.initializeAdapter(type, info, object : PrivonorAdapterListener {
            override fun onComplete() {
                result = "started"
            }

            override fun onComplete(exception: Exception) {
                result = "failed: ${exception.message}"
            }
        })
        waitFor { result != null }
        println("adapter $network ($type): ${result ?: "no answer"}")
    }

    private fun load(ad: Ad): Boolean {
        var result: String? = null
        PrivonorWave.loadAd(ad.placementId, ad.format, object : PrivonorAdListener {
            override fun onComplete(placementId: String) {
                result = "loaded"
            }

            override fun onError(exception: Exception) {
                result = "failed: ${exception.message} (${exception.cause?.message})"
            }
        })
        waitFor { result != null }
        println("load ${ad.placementId} (${ad.network} ${ad.format}): $result")
        return result == "loaded"
    }

    /** Shows the ad as the game does; the player taps the network's ad, then closes it. */
    private fun show(game: Activity, ad: Ad) {
        val before = ShadowDialog.getLatestDialog()
        PrivonorWave.showAd(game, ad.placementId, ad.format, object : PrivonorRewardedAdShowListener {
            override fun onError(exception: Exception) = println("show ${ad.placementId}: error ${exception.message}")

            override fun onAdExpired() = println("show ${ad.placementId}: the ad expired")

            override fun onAdRewarded(amount: Float) = println("show ${ad.placementId}: rewarded $amount")
        })
        waitFor { ShadowDialog.getLatestDialog() !== before || shadowOf(game).peekNextStartedActivity() != null }
        shadowOf(game).nextStartedActivity?.takeIf { it.component?.className == TCFActivity::class.java.name }?.let { consent ->
            println("show ${ad.placementId}: the consent screen opens first; the player accepts")
            Robolectric.buildActivity(TCFActivity::class.java, consent).setup().apply {
                get().requireViewById<View>(R.id.accept_button).performClick()
                pause().stop().destroy()
            }
            waitFor { ShadowDialog.getLatestDialog() !== before }
        }
        val screen = ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }
        if (screen == null) {
            println("show ${ad.placementId}: nothing shown")
            return
        }
        val creative = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        println("show ${ad.placementId}: the network shows \"${creative.text}\"")
        creative.performClick()
        screen.dismiss()
        idle()
    }

    /** Loads the banner of [placementId] in a layout of the game's screen, shows it and taps it. */
    private fun banner(game: Activity, placementId: String) {
        val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, placementId).addAttribute(R.attr.bannerSize, "MOBILE_LEADERBOARD").build()
        val layout = PrivonorBannerLayout(game, attributes)
        game.setContentView(LinearLayout(game).apply { addView(layout) })
        var result: String? = null
        layout.load(object : PrivonorBannerAdListener {
            override fun onBannerAdLoaded(placementId: String) {
                result = "loaded"
            }

            override fun onBannerAdLoadFailed(exception: AdException) {
                result = "failed: ${exception.message}"
            }
        })
        waitFor { result != null }
        layout.show()
        // The next ad is preloaded; a network's preloaded banner takes the shown one's place on the main thread.
        waitFor { WaveBannerExample.nextAd(placementId) != null }
        waitFor(firstRound = true) { layout.getChildAt(0)?.visibility == View.VISIBLE }
        val view = layout.getChildAt(0)
        val creative = (view as? ViewGroup)?.getChildAt(0) as? TextView ?: view as? TextView
        println("banner $placementId: $result; the layout shows \"${creative?.text}\"")
        creative?.performClick()
        idle()
    }
}
