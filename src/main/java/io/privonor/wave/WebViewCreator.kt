/*
 * Builds a transparent banner WebView when invoked, stores it in the engine's bannerViews under
 * key, then passes it to completion.
 */
package io.privonor.wave

import android.webkit.WebView

internal class WebViewCreator(
    val engine: BannerEngine,
    val key: String,
    val completion: (WebView) -> Unit
) : () -> Unit {
    override fun invoke() {
        val webView: WebView = createWebView(engine, engine.context, BannerWebViewClient(key, engine))
        webView.setBackgroundColor(0)
        engine.bannerViews[key] = AdHolderEntry(key, webView, null)
        completion(webView)
    }
}
