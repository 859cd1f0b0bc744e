/*
 * Loads, preloads and shows rewarded, interstitial and banner ads for a placement, using the
 * repositories and engines passed to the constructor. loadAd stores the caller's callback under
 * the placement id and fetches an optional install-prompt template. It then sends the response
 * down one of three paths: the MRAID engine, a VAST parse on a worker, or banner WebView setup.
 * The show methods read the ad back from metadataRepository's cache by placement id and format, so
 * an ad must be cached there first. rewardedAvailableFlag is set once a banner view is ready and
 * cleared by hideBannerAd.
 */
package io.privonor.wave

import android.app.Application
import android.content.Context
import android.content.Intent
import android.webkit.URLUtil
import android.webkit.WebView
import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.ui.adview.WaveAdViewActivity
import java.io.File

class AdDependencies(
    val app: Application,
    val metadataRepository: MetadataRepository,
    val parserRepo: ParserRepository,
    val notifyRepository: NotifyRepository,
    val sentry: SentryReporter,
    val mraidEngine: MraidEngine,
    val bannerEngine: BannerAdController,
    val bannerViewHandler: BannerViewHandler
) : AdController<AdapterInfo>() {

    override fun showAd(
        context: Context,
        placementId: String,
        type: AdFormat
    ) {
        // Only BANNER, REWARDED and INTERSTITIAL do anything; any other format returns silently.
        when (type) {
            AdFormat.BANNER -> {
                showBannerAd(placementId)
            }

            AdFormat.REWARDED, AdFormat.INTERSTITIAL -> {
                val currentAd = metadataRepository.getCachedAd(
                    placementId,
                    type
                )
                // If there is no cached ad, or any link in the response chain is null, the safe
                // calls give null and the comparison is false, so a missing ad still opens the
                // activity as VAST.
                val adViewType =
                    if (currentAd?.adResponse?.bidResponse?.format == CreativeFormat.MRAID_2) {
                        AdViewType.MRAID
                    } else {
                        AdViewType.VAST
                    }
                // The view type is sent by its enum name and the placement type by its typeName
                // string, so the receiving activity has to parse both back from strings.
                val intent = Intent(context, WaveAdViewActivity::class.java).apply {
                    putExtra("adViewType", adViewType.name)
                    putExtra("Privonor_Ad_Placement_Id", placementId)
                    putExtra("Privonor_Ad_Placement_Type", type.typeName)
                }
                context.startActivity(intent)
            }

            else -> {}
        }
    }

    /**
     * Returns true whatever the cache or engine state.
     */
    override fun canShowAd(): Boolean {
        return true
    }

    /**
     * Also unconditionally true.
     */
    override fun checkReady(): Boolean {
        return true
    }

    override fun loadAd(
        cacheableAdResponse: CacheableAdResponse,
        callback: (AdFormat, PrivonorResults<CacheableAdResponse>) -> Unit
    ) {
        // The callback is registered under placementId before any work starts, so a later load for
        // the same placement replaces the earlier callback.
        val adResponse = cacheableAdResponse.adResponse
        //get asset first
        pendingCallbacks[cacheableAdResponse.placementId] = callback
        // The template step runs only when the markup carries an install prompt with a non-blank
        // URL. A download is asynchronous and can finish after the format dispatch below.
        adResponse.bidResponse.adMarkup?.privonorExt?.installPrompt?.let { installPrompt ->
            val context: Context = app
            val templateUrl = installPrompt.templateUrl
            val templateCallback = TemplateCompleteAction(installPrompt, this)
            if (!templateUrl.isNullOrBlank()) {
                // The file name comes only from the URL, so the same template URL maps to the same
                // file and a later load finds it on disk.
                val templateFileName = URLUtil.guessFileName(templateUrl, null, "text/html")
                val mediaDir = context.filesDir.absolutePath + "/privonor/media"
                val file = File(mediaDir, templateFileName)
                // Use the already downloaded template if present, otherwise download it
                if (file.exists()) {
                    PrivonorLogger.logMessage(
                        "PrivonorDownloader#downloadInstallPromptTemplate: template file $templateFileName exist"
                    )
                    // The cached file's absolute path is handed to TemplateCompleteAction together
                    // with the placement.
                    templateCallback.invoke(adResponse.placement, file.absolutePath)
                } else {
                    if (AdServiceLocator.isInitialized()) {
                        AdServiceLocator.downloader().download(
                            templateUrl,
                            TemplateDownloadCallback(AdServiceLocator, adResponse, templateFileName, templateCallback)
                        )
                    } else {
                        // Without an initialized locator the template is skipped and only logged,
                        // while the ad load below still goes ahead.
                        PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                    }
                }
            }
        }

        // Dispatch uses the placement's format, while the MRAID-or-VAST choice inside uses the bid
        // response's creative format.
        when (cacheableAdResponse.adResponse.placement.format) {
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED -> {
                //Respond differently based on bid response.
                if (cacheableAdResponse.adResponse.bidResponse.format == CreativeFormat.MRAID_2) {
                    //start loading
                    mraidEngine.scheduleLoad(
                        onComplete = SetupCallbackAction(this, cacheableAdResponse)
                    )
                } else {
                    handleVastAd(cacheableAdResponse)
                }
            }

            AdFormat.BANNER -> handleBannerAdResponse(cacheableAdResponse)
            else -> {}
        }
    }

    /**
     * Preloads only MRAID_2 creatives, and only while the engine is not busy. A null adm is passed
     * as an empty string. The result is true in every case.
     */
    override fun preloadAd(cacheableAd: CacheableAdResponse): Boolean {
        //preload mraid only
        if (cacheableAd.adResponse.bidResponse.format == CreativeFormat.MRAID_2
            && !mraidEngine.isBusy()
        ) {
            mraidEngine.scheduleLoad {
                mraidEngine.preloadData(cacheableAd.adResponse.bidResponse.adm.orEmpty(), cacheableAd.adResponse)
            }
        }
        return true
    }

    override fun showBannerAd(placementId: String) {
        val currentAd = metadataRepository.getCachedAd(
            placementId,
            AdFormat.BANNER
        )

        // A missing cached banner is reported both to Sentry and through notifyRepository before
        // returning.
        if (currentAd == null) {
            val ex = AdException("Unable to load banner Ad")
            sentry.captureError(
                "FAIL_SHOWING_BANNER",
                ex,
                null,
                mapOf("placement.id" to placementId, "placement.type" to "BANNER")
            )
            notifyRepository.reportError(
                ex,
                AdFormat.BANNER,
                placementId
            )
            return
        }
        // The show step runs as a background task that receives this controller and the cached ad.
        runInBackground(ShowBannerTask(adapter = this, cache = currentAd))
    }

    override fun hideBannerAd(placementId: String) {
        // Only clears the shared flag; no view is removed or hidden here.
        rewardedAvailableFlag.set(false)
    }

    override fun handleBannerAdResponse(cacheableAdResponse: CacheableAdResponse) {
        // takeIf turns any non-banner response into a no-op.
        cacheableAdResponse.takeIf { it.adResponse.placement.format == AdFormat.BANNER }
            ?.let { cacheableAd ->
                val placementId = cacheableAdResponse.placementId
                // Once a WebView is available, this sets the flag, queues the show task and
                // reports success for the ad.
                val onComplete = { _: WebView ->
                    rewardedAvailableFlag.set(true)
                    runInBackground(ShowBannerTask(this, cacheableAdResponse))
                    notifySuccess(cacheableAd)
                }
                // Reuse the existing banner WebView, otherwise create one first
                if (bannerEngine.bannerViews.containsKey(placementId)) {
                    // An existing view for the placement is reused directly, skipping creation.
                    onComplete(bannerEngine.bannerViews[placementId]?.view!!)
                } else {
                    // WebViews must be created on the main thread, so creation is posted there and
                    // onComplete runs after it.
                    runOnMainThread(BannerWebViewCreateTask(bannerEngine, placementId, onComplete))
                }
            }

    }

    override fun onBannerAdShown(placementId: String) {
        metadataRepository.getCachedAd(
            placementId,
            AdFormat.BANNER
        )?.let { currentAd ->
            val holder = bannerViewHandler.getBanner(currentAd.placementId)
            // A null holder makes the comparison false, so nothing happens unless a holder exists
            // with loadState 0.
            if (holder?.loadState == 0) {
                val bannerView = bannerEngine.bannerViews[currentAd.placementId]
                if (bannerView != null) {
                    bannerView.cacheableAdResponse = currentAd
                    runInBackground(BannerLoader(currentAd, bannerView))
                } else {
                    // A missing view is only reported; the response is still dispatched and the
                    // status still set below.
                    bannerEngine.sentry.sendSentryReport(
                        "FAIL_LOADING_BANNER",
                        "trying to load Data and webview is not ready", currentAd.adResponse
                    )
                }
                notifyRepository.dispatchAdResponse(currentAd.adResponse)
                metadataRepository.setAdStatus(
                    currentAd.placementId,
                    currentAd.requestId,
                    AdFormat.BANNER
                )
            }
        }
    }

    private fun handleVastAd(cacheableAd: CacheableAdResponse) {
        PrivonorLogger.logMessage("handleVastAd: Vast response received")
        val adResponse = cacheableAd.adResponse

        // A null or empty adm is reported and the method returns before any parsing is posted.
        if (adResponse.bidResponse.adm.isNullOrEmpty()) {
            val nullAmmError = AdException("adm is empty")
            sentry.sendSentryError("VAST_PROCESS_ERROR", nullAmmError, cacheableAd.adResponse)
            return
        }

        // Parsing runs on a worker, and its result goes to VastLoadCallback together with this
        // controller.
        postToWorker(
            AdFetchTask(
                parserRepo, adResponse.bidResponse.adm,
                VastLoadCallback(cacheableAd, this)
            )
        )
    }
}
