package io.privonor.wave

import android.content.Context
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * What the MRAID engine's WebViewClient (MraidWebViewClient2) hands on to the ad screen: the page's
 * navigations (the bridge's `mraid://` calls and clicks), its end, its requests and its failures.
 */
interface MraidClient {
    fun shouldOverrideUrlLoading(view: WebView?, uri: Uri?): Boolean

    fun onPageFinished(view: WebView, url: String?)

    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?

    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, error: WebResourceResponse?)

    fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean
}

/** The MRAID calls that an ad page makes as `mraid://<hostName>`. */
enum class MraidMethod(val hostName: String) {
    CLOSE("close"),
    OPEN("open"),
    UNKNOWN("unknown"),
}

/** The states of an MRAID ad, as the bridge is told them. */
enum class MraidState {
    LOADING,
    DEFAULT,
    HIDDEN,
}

/** The bridge script that gives an ad page its `mraid` object: the SDK's mraid.js. */
class MraidFullScreenScriptProvider {
    fun getScript(context: Context): String =
        context.resources.openRawResource(R.raw.mraid).bufferedReader().use { it.readText() }
}

/** The engine's WebView is ready for an ad: its markup is loaded and the adapter's load succeeds. */
internal class SetupCallbackAction(
    private val adapter: AdDependencies,
    private val cacheableAdResponse: CacheableAdResponse,
) : () -> Unit {
    override fun invoke() {
        adapter.mraidEngine.preloadData(cacheableAdResponse.adResponse.bidResponse.adm.orEmpty(), cacheableAdResponse.adResponse)
        adapter.notifySuccess(cacheableAdResponse)
    }
}

/** A new WebView for [holder]'s ads, built by WebViewFactory with [client]. */
internal fun createWebView(holder: MraidEngine, context: Context, client: android.webkit.WebViewClient): WebView =
    WebViewFactory.createWebView(context, client, view = holder.webView)

typealias MraidEngineOptions = WebViewSetup
