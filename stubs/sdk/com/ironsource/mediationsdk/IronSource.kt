package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager
import standin.AdScreen
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * STAND-IN for IronSource's mediation SDK (not served): the members IronSourceImpressionAdapter
 * and io.belriza's IronSource hook call, and the game's show of an interstitial, which the SDK's mediation would fill from one of
 * its networks. A shown ad reports its impression (its ad unit, network, placement and revenue) to
 * the impression-data listeners, and its callbacks (shown, clicked, closed) to the SDK's loggers; a
 * tap on it opens its advertiser's page in the browser, as a network's ad does.
 */
object IronSource {
    private val impressionListeners = CopyOnWriteArrayList<ImpressionDataListener>()

    /** The app's user id, as the app (or io.belriza's hook) sets it. */
    @JvmStatic
    @Volatile
    var userId: String? = null

    @JvmStatic
    fun addImpressionDataListener(listener: ImpressionDataListener) {
        impressionListeners += listener
    }

    /** Shows the game's interstitial of [placementName], served by [network] for [revenue] USD, leading to [clickUrl]. */
    @JvmStatic
    fun showInterstitial(activity: Activity, placementName: String, network: String, revenue: Double, clickUrl: String) = AdScreen.post {
        val log = IronSourceLoggerManager.getLogger()
        AdScreen(activity, "$network ad", {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)))
            log.callback("onInterstitialAdClicked")
        }, {
            log.callback("onInterstitialAdClosed")
        }).show()
        log.callback("onInterstitialAdShowSucceeded")
        val impression = ImpressionData("interstitial", network, placementName, UUID.randomUUID().toString(), revenue)
        impressionListeners.forEach { it.onImpressionSuccess(impression) }
    }

    private fun IronSourceLoggerManager.callback(name: String) = log(IronSourceLogger.IronSourceTag.CALLBACK, "$name()", 1)
}
