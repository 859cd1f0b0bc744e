/*
 * Routes navigation from an ad WebView. URLs with the mraid scheme are bridge calls. Close and
 * open send a click-tracking callback when a cacheable response exists, then close the ad or open
 * its url parameter, and the page is told the call completed. Any other URL counts as an ad click,
 * and the ad type in the view model's state handler picks its tracking URLs and target. Finished
 * pages trigger the impression, billing for MRAID loads and the initial bridge values, while
 * errors and lost render processes are logged or reported.
 */
package io.privonor.wave

import android.net.Uri
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.util.Locale

/**
 * Handles MRAID bridge calls and ad clicks coming from the ad WebView.
 */
internal class MraidWebViewClient(
    val viewModel: AdViewModel,
    val mraidEngine: MraidEngine,
) : MraidClient {

    @Suppress("ReturnCount")
    override fun shouldOverrideUrlLoading(view: WebView?, uri: Uri?): Boolean {
        // A null URI is still reported as handled, so the WebView never navigates on its own.
        if (uri == null) return true

        if (uri.scheme == "mraid") {
            // The method is found by matching the URI host against each entry's hostName; a host
            // that matches no entry becomes UNKNOWN and reaches the logging branch below.
            val calledMethod = MraidMethod.entries.find {
                it.hostName == uri.host
            } ?: MraidMethod.UNKNOWN
            when (calledMethod) {
                MraidMethod.CLOSE, MraidMethod.OPEN -> {
                    // OPEN is reported under the CLICKTRACKING event, CLOSE under CLOSE, and in
                    // both cases the whole mraid URI is the only tracking url.
                    val callbackName = when (calledMethod) {
                        MraidMethod.CLOSE -> "CLOSE"
                        else -> "CLICKTRACKING"
                    }
                    // Without a cacheable response the tracking callback is skipped, but the close
                    // or open action below still runs.
                    if (viewModel.cacheableAdResponse != null) {
                        viewModel.handleCallback(
                            ClickTrackingEvent(
                                event = callbackName,
                                clickInfo = viewModel.completeAdLoadResult(
                                    viewModel.toAdLoadResult(viewModel.stateHandler.viewState),
                                ),
                                urls = listOf(uri.toString()),
                            ),
                        )
                    }
                    when (calledMethod) {
                        MraidMethod.CLOSE -> viewModel.close()
                        MraidMethod.OPEN -> {
                            val queryParameterNames = uri.queryParameterNames
                            // Repeated query keys are joined with commas, so ?url=a&url=b yields
                            // "a,b" and that joined string is what processClick receives.
                            val queryParams = mutableMapOf<String, String>().apply {
                                queryParameterNames?.forEach { string ->
                                    put(string, uri.getQueryParameters(string).joinToString(","))
                                }
                            }
                            // An open call with no url parameter does nothing beyond the tracking
                            // above.
                            queryParams["url"]?.let {
                                viewModel.processClick(it)
                            }
                        }
                        else -> {
                            PrivonorLogger.logMessage(
                                "Mraid: $calledMethod is not supported in Privonor Wave",
                            )
                        }
                    }
                }

                else -> {
                    PrivonorLogger.logMessage(
                        "MraidViewHandler#invokeMraidMethod: " +
                                "mraid method: $calledMethod is not supported yet",
                    )
                }
            }
            // Every mraid call is acknowledged here, unsupported ones included, with the matched
            // entry's hostName passed back to the page.
            mraidEngine.runJavascript("window.privonorBridge.nativeCallComplete('${calledMethod.hostName}')")
            return true
        } else {
            // banner load process
            val clickedUrl = uri.toString()
            when (viewModel.stateHandler.adType) {
                AdViewType.VAST ->
                    viewModel.vastAdResponse?.let { vastAdResponse ->
                        val clickUrls = mutableListOf<String>().apply {
                            // VAST clicks track the response's tracking URL first and then the
                            // clicked URL if URLUtil accepts it; the click itself goes to
                            // fallbackUrl when present, otherwise to the clicked URL.
                            vastAdResponse.trackingUrl?.let {
                                add(it)
                            }
                            if (clickedUrl != null && URLUtil.isValidUrl(clickedUrl)) {
                                add(clickedUrl)
                            }
                        }
                        viewModel.handleCallback(
                            ClickTrackingEvent(
                                event = "CLICKTRACKING",
                                clickInfo = viewModel.completeAdLoadResult(
                                    viewModel.toAdLoadResult(viewModel.stateHandler.viewState),
                                ),
                                urls = clickUrls,
                            ),
                        )
                        (vastAdResponse.fallbackUrl ?: clickedUrl)?.let { url ->
                            viewModel.processClick(url)
                        }
                    }

                // For markup and MRAID ads the clicked URL is both the single tracking URL and the
                // click target; other ad types ignore the click.
                AdViewType.MARKUP, AdViewType.MRAID ->
                    if (clickedUrl != null) {
                        viewModel.handleCallback(
                            ClickTrackingEvent(
                                event = "CLICKTRACKING",
                                clickInfo = viewModel.completeAdLoadResult(
                                    viewModel.toAdLoadResult(viewModel.stateHandler.viewState),
                                ),
                                urls = listOf(clickedUrl),
                            ),
                        )
                        viewModel.processClick(clickedUrl)
                    }

                else ->
                    Unit
            }
        }
        // Non-mraid URLs are consumed as well, so the WebView never loads them itself and clicks
        // only go through processClick.
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        PrivonorLogger.logMessage("MraidViewHandler#onPageFinished: is called")
        val adResponse = viewModel.cacheableAdResponse?.adResponse
        // The impression is reported on every page finish, whether or not the billing step below
        // applies.
        viewModel.reportImpression()
        (viewModel.stateHandler.viewState as? MainViewState)?.let { state ->
            if (state.viewType == ViewType.MRAID && adResponse != null) {
                // Billing and the loaded notification run only for an MRAID main view with an ad
                // response present.
                viewModel.onAdResponseBillable(adResponse)
                viewModel.notifyAdLoaded(adResponse)
            }
        }
        mraidEngine.runJavascript("privonorBridge.setIsViewable(${true})")
        // Lowercasing with Locale.US keeps the state name independent of the device locale.
        mraidEngine.runJavascript("privonorBridge.setState('${MraidState.DEFAULT.name.lowercase(Locale.US)}')")
        // All five supports flags are sent as false.
        mraidEngine.runJavascript("privonorBridge.setSupports(false, false, false, false, false)")
        // markShown is called even when adResponse is null.
        viewModel.adCacheManager.markShown(adResponse)
        viewModel.installPromptEvent.setValue(null)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        PrivonorLogger.logMessage(
            "MraidViewHandler#shouldInterceptRequest: " +
                    "url: ${request?.url} method: ${request?.method}",
        )
        // Returning null lets the WebView load every request normally; requests are only logged.
        return null
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceResponse?,
    ) {
        PrivonorLogger.logMessage("onReceivedHttpError: request: $request and error: $error")
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        PrivonorLogger.logMessage("onRenderProcessGone: detail: $detail")
        val adResponse = viewModel.cacheableAdResponse?.adResponse
        // From API 26 the detail reports whether the renderer crashed and its priority at exit;
        // earlier releases get a fixed description.
        val description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            "crashed? ${detail?.didCrash()} with priorityAt ${detail?.rendererPriorityAtExit()}"
        } else {
            "system ran out of memory"
        }
        AdServiceLocator.instance.trackerClient.sendSentryError(
            eventName = "WEBVIEW_RENDER_PROCESS_GONE",
            error = AdException("webview Render process is gone with reason: $description"),
            adResponse = adResponse,
        )
        // Returning true tells the WebView the loss was handled, so the app process is not
        // terminated.
        return true
    }
}
