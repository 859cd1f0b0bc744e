/*
 * Relays Mintegral banner callbacks for one cached ad response to the adapter. Impressions, clicks
 * and closes become tracking calls, and a successful load is handed to handleAdResult. A failed
 * load frees the placement's banner and is reported as a show error. Full-screen and leave-app
 * callbacks are only logged.
 */
package io.privonor.wave

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerListener(
  val adapter: MintegralAdapter,
  val cacheableAdResponse: CacheableAdResponse
) : BannerAdListener {
  override fun closeFullScreen(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#closeFullScreen: ")
  }

  override fun onClick(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#onClick: ")
    // For every adapter call, the response passed at construction identifies the ad; the
    // MBridgeIds argument is ignored throughout.
    adapter.trackClick(cacheableAdResponse)
  }

  override fun onCloseBanner(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#onCloseBanner: ")
    adapter.trackClose(cacheableAdResponse)
  }

  override fun onLeaveApp(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#onLeaveApp: ")
  }

  override fun onLoadFailed(p0: MBridgeIds?, error: String?) {
    PrivonorLogger.logError("MintegralBannerAdListener#onLoadFailed: $error")
    PrivonorLogger.logMessage("MintegralAdapter#handleBannerShowFail: error : $error for ${cacheableAdResponse.placementId}")
    val exception = AdException("Mintegral Show Banner Ad Error")
    // A load failure is reported as a show error; the placement's banner view is released before
    // the error handler runs.
    adapter.hideBannerAd(cacheableAdResponse.placementId)
    adapter.reportShowError(exception, cacheableAdResponse)
  }

  override fun onLoadSuccessed(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#onLoadSuccessed: ")
    adapter.handleAdResult(cacheableAdResponse)
  }

  override fun onLogImpression(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#onLogImpression: ")
    // Playback start is tracked when Mintegral logs the impression, not when the load succeeds.
    adapter.trackStart(cacheableAdResponse)
  }

  override fun showFullScreen(p0: MBridgeIds?) {
    PrivonorLogger.logMessage("MintegralBannerAdListener#showFullScreen: ")
  }
}
