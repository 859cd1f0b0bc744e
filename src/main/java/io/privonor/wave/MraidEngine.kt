/*
 * Manages the WebView that shows an MRAID ad: scheduleLoad sets it up on the main thread,
 * preloadData rewrites the ad HTML on a worker and loads it, and attachWebView moves it into a
 * container. The atomic flags preparing, loading, ready and failed, plus hasMraidWrapper, are
 * state shared across threads; isBusy refuses a new preload while preparing or loading, and
 * destroy or an accepted preload clears them. When the markup carries the wrapper meta tag, the
 * document its content points to is fetched and shown instead. Scripts are sent through
 * runJavascript.
 */
package io.privonor.wave

import android.content.Context
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.jsoup.Jsoup

/**
 * Holds the WebView used to render MRAID ads and prepares the ad markup before it is loaded.
 * */
class MraidEngine(val context: Context) {
    internal var callback: MraidClient? = null

    /**
     * Written on the worker thread in preloadData; volatile so other threads read the latest
     * value.
     */
    @Volatile
    var hasMraidWrapper: Boolean = false

    val baseUrl = AtomicReference<String>("")
    val bridge by lazy { MraidFullScreenScriptProvider() }

    val preparing by lazy { AtomicBoolean(false) }
    val loading by lazy { AtomicBoolean(false) }
    val ready by lazy { AtomicBoolean(false) }
    val failed by lazy { AtomicBoolean(false) }
    internal var webView: WebView? = null

    fun isBusy(): Boolean {
        // While this is true preloadData returns at once, so a preload asked for during another
        // one is dropped.
        return preparing.get() || loading.get()
    }

    fun destroy() {
        // Flags are cleared, the WebView is detached from its parent and destroyed, and the
        // reference is dropped, so preloadData, attachWebView and runJavascript do nothing until
        // webView is set again.
        resetFlags()
        webView?.let { webViewInstance ->
            (webViewInstance.parent as? ViewGroup)?.removeView(webViewInstance)
            webViewInstance.removeAllViews()
            webViewInstance.destroy()
        }
        webView = null
    }

    private fun resetFlags() {
        loading.set(false)
        preparing.set(false)
        failed.set(false)
        ready.set(false)
        hasMraidWrapper = false
    }

    fun scheduleLoad(clearExisting: Boolean = false,
                     transparent: Boolean = true,
                     mraidClient: MraidClient? = null,
                     additionalConfig: WebView.() -> Unit = {},
                     onComplete: () -> Unit = {}) {
        // On the main thread: a WebView is made and used there only.
        runOnMainThread(WebViewSetup(
                clearExisting = clearExisting,
                webViewHolder = this,
                viewClient = mraidClient,
                onReady = onComplete,
                transparent = transparent,
                onViewCreated = additionalConfig))
    }

    fun preloadData(adResponseHtml: String, adResponse: AdResponse?) {
        if (isBusy()) return
        // Flags are cleared before loading is set, so isBusy is already true when the worker step
        // begins.
        resetFlags()
        loading.set(true)
        postToWorker {
            var newDocument = Jsoup.parse(adResponseHtml)
            val metaTag = newDocument.getElementById("privonor-mraid-wrapper")
            // The presence of this tag alone decides which branch runs below.
            hasMraidWrapper = metaTag != null
            if (hasMraidWrapper) {
                metaTag?.attr("content")?.let { content ->
                    try {
                        // the wrapper's content points to the document that is loaded instead
                        val clickTrackingUrl = extractRedirectUrl(content) ?: ""
                        // Only http or https URLs are fetched; for any other value the wrapper
                        // markup itself is what gets loaded.
                        if (URLUtil.isNetworkUrl(clickTrackingUrl)) {
                            // The fetch waits at most 60_000 ms and reads at most 5_242_880 bytes
                            // of body; if it throws, the catch below keeps the parsed wrapper
                            // markup.
                            newDocument = Jsoup.connect(clickTrackingUrl)
                                    .header("Accept-Encoding", "gzip")
                                    .timeout(60_000)
                                    .maxBodySize(5_242_880)
                                    .get()

                            // Check that the downloaded document has the MRAID initialization tag
                            // If not ... have to add it
                            val mraidJS = newDocument.getElementsByAttributeValueContaining("src", "mraid.js")
                            if (mraidJS.isEmpty()) {
                                // Prepended so the mraid.js script comes before anything else in
                                // head.
                                newDocument.head().prepend(
                                        """<script id="privonor-mraid-js" type="text/javascript" src="mraid.js"></script>""")
                            }
                        }
                    } catch (e: Exception) {
                        // The failure is logged and, once the service locator is initialized,
                        // reported at warning level; the load then goes on with whatever
                        // newDocument holds.
                        PrivonorLogger.logWarning("tryOptional WARNING", e)
                        if (AdServiceLocator.isInitialized) {
                            AdServiceLocator.sessionManager.sendSentryError("TRY_OPTIONAL", e, level = Severity.WARNING)
                        } else {
                            PrivonorLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
                        }
                    }
                }
            } else {
                // Check if document has mraidJs tag included
                val mraidJS = newDocument.getElementsByAttributeValueContaining("src", "mraid.js")
                if (mraidJS.isEmpty()) {
                    PrivonorLogger.logMessage("MraidEngine#preloadData: injecting mraidJs tag")
                    newDocument.head().prepend(
                            """<script id="privonor-mraid-js" type="text/javascript" src="mraid.js"></script>""")
                }
            }

            // The base URL path is the request id, else the placement id, else the bid id, else a
            // random UUID. Nothing loads if webView is null. The WebView is used on the main thread.
            runOnMainThread {
                webView?.let { webViewInstance ->
                    webViewInstance.loadDataWithBaseURL(
                            "https://mraid.sdk.example/${(adResponse?.requestId
                                ?: adResponse?.placement?.id
                                ?: adResponse?.bidResponse?.id) ?: UUID.randomUUID()}",
                            newDocument.html(),
                            "text/html",
                            "UTF-8",
                            null)
                }
            }
        }
    }

    fun attachWebView(view: ViewGroup) {
        // Existing layout params are kept, else match-parent FrameLayout params are used; the view
        // is removed from any old parent first because a view can have only one parent.
        webView?.let { webViewInstance ->
            val params: ViewGroup.LayoutParams = webViewInstance.layoutParams
                    ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            webViewInstance.layoutParams = params
            (webViewInstance.parent as? ViewGroup)?.removeView(webViewInstance)
            view.addView(webViewInstance, params)
        }
    }

    fun runJavascript(javascript: String) {
        webView?.let {
            // This return leaves runJavascript, not just the let block. E.g. "foo()" is loaded as
            // "javascript:foo()", while "javascript:foo()" is loaded as is.
            if (javascript.isEmpty()) return
            val scriptDocument = if (javascript.startsWith("javascript:"))
                javascript
            else
                "javascript:$javascript"
            it.loadUrl(scriptDocument)
        }
    }

    companion object {
        private fun extractRedirectUrl(content: String): String? =
                when {
                    // Content like "0; url=..." is split at ";" and only the part holding "URL=" is used
                    content.contains(";") -> content.split(";")
                        .firstOrNull { part -> part.contains("URL=", ignoreCase = true) }
                        .orEmpty()
                        .takeIf { s -> s.isNotEmpty() }
                        ?.replace("URL=", "", ignoreCase = true)
                        ?.trim()
                    // Content without ";", but with "URL="
                    content.contains("URL=", ignoreCase = true) ->
                        content.replace("URL=", "", ignoreCase = true).trim()
                    else -> null
                }
    }
}
