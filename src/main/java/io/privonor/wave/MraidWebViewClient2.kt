/*
 * Drives the MRAID engine's web view: most navigation, error and request callbacks pass to the
 * optional MraidClient listener, falling back to WebViewClient defaults when there is none. On
 * each page finish it updates the engine's loading and preparing flags and, until ready is set,
 * injects the bridge script once before running MraidPageFinishedTask. Requests for mraid.js are
 * answered from a bundled raw resource and also set ready, which makes a later page finish skip
 * the injection.
 */
package io.privonor.wave

import android.os.Build
import android.net.Uri
import android.util.Base64
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLEncoder

internal class MraidWebViewClient2(
    val listener: MraidClient? = null,
    val engine: MraidEngine,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        // preparing is set here, which onStateChanged checks when deciding whether to force the
        // page-finished path.
        engine.loading.set(false)
        engine.preparing.set(true)
        MraidPageFinishedTask(
            mraidEngine = engine,
            client = listener,
            url = url.orEmpty(),
        ).apply {
            if (!engine.ready.get()) {
                // The script is built only when baseUrl holds none yet, and the stored result is
                // reused afterwards.
                if (engine.baseUrl.get().isNullOrEmpty()) {
                    val script: String? =
                        try {
                            // Percent-encoding before Base64 lets non-ASCII characters survive
                            // atob, which yields one byte per character, and then
                            // decodeURIComponent. "+" is replaced with "%20" because
                            // decodeURIComponent does not turn "+" into a space.
                            URLEncoder.encode(engine.bridge.getScript(engine.context), "UTF-8")
                                .replace("+", "%20")
                                .toByteArray(Charsets.UTF_8)
                                .let {
                                    Base64.encodeToString(it, Base64.NO_WRAP)
                                }.run {
                                    "(function() { \n" +
                                            "if(\"undefined\" != typeof mraid) return; \n" +
                                            "var parent = document.getElementsByTagName('head').item(0); \n" +
                                            "var script = document.createElement('script'); \n" +
                                            "script.type = 'text/javascript'; \n" +
                                            "script.innerHTML = decodeURIComponent(window.atob('$this')); \n" +
                                            "parent.appendChild(script); \n" +
                                            "})()"
                                }
                        } catch (e: Exception) {
                            PrivonorLogger.logWarning("tryOptional WARNING", e)
                            AdServiceLocator.apply {
                                if (isInitialized) {
                                    errorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
                                } else {
                                    PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                                }
                            }
                            // On failure null is stored, so the next page finish with ready still
                            // false tries again, and this run executes an empty script.
                            null
                        }
                    engine.baseUrl.set(script)
                }
                engine.runJavascript(engine.baseUrl.get().orEmpty())
                // ready is set even when the script could not be built, so later page finishes
                // only run the task.
                engine.ready.set(true)
                invoke()
            } else {
                invoke()
            }
        }
        @Suppress("DEPRECATION")
        super.onPageFinished(view, url)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        listener?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // With both a view and a listener the listener's answer is returned; otherwise the loss is
        // reported when the service locator is initialized, and true is returned to tell WebView
        // the loss was handled.
        return view?.let { listener?.onRenderProcessGone(it, detail) } ?: run {
            AdServiceLocator.apply {
                if (isInitialized) {
                    sendSentryError(
                        sentryReport = trackerClient,
                        errorCode = "WEBVIEW_RENDER_PROCESS_GONE",
                        throwable =
                            AdException(
                                message =
                                    "webview Render process is gone with reason: ${
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            "crashed? ${
                                                detail?.didCrash()
                                            } with priorityAt ${
                                                detail?.rendererPriorityAtExit()
                                            }"
                                        } else {
                                            "system ran out of memory"
                                        }
                                    }",
                            ),
                    )
                } else {
                    PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
            }
            true
        }
    }

    // CHECKSTYLE:OFF
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        // Any request whose last path segment is "mraid.js", on any host, gets the bundled script;
        // other requests go to the listener or the default handling.
        return if ("mraid.js" == request?.url?.lastPathSegment) {
            WebResourceResponse(
                "text/javascript",
                "UTF-8",
                engine.context.resources.openRawResource(R.raw.mraid),
            ).also {
                engine.ready.set(true)
            }
        } else {
            listener?.let { client ->
                client
                    .shouldInterceptRequest(view, request)
            } ?: super.shouldInterceptRequest(view, request)
        }
    }
    // CHECKSTYLE:ON

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        // The listener receives the request's Uri; without a listener the default result is
        // returned.
        return listener?.let { client ->
            client
                .shouldOverrideUrlLoading(view, request?.url)
        } ?: super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
    ): Boolean {
        // A null or empty URL skips the listener; otherwise the string is parsed into a Uri for
        // it.
        return if (url.isNullOrEmpty()) {
            super.shouldOverrideUrlLoading(view, url)
        } else {
            listener?.let { client ->
                client
                    .shouldOverrideUrlLoading(view, Uri.parse(url))
            } ?: super.shouldOverrideUrlLoading(view, url)
        }
    }
}
