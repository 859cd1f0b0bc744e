package io.privonor.wave

import android.graphics.Color
import android.webkit.WebView

/**
 * Prepares the [webViewHolder] by either destroying the previous web view (if [clearExisting] is true)
 * or reusing the existing one.
 *
 * If the webView is null, a new one is created and setup with:
 * - transparent background (if [transparent] requests it)
 * - WebViewClient
 * - [onViewCreated]
 *
 * The new view is set into webViewHolder.webView; otherwise a given [viewClient] is attached
 * to the existing view. Finally [onReady] is called.
 */
class WebViewSetup(
    val clearExisting: Boolean,
    val webViewHolder: MraidEngine,
    val viewClient: MraidClient?,
    val onReady: () -> Unit,
    val transparent: Boolean,
    val onViewCreated: WebView.() -> Unit
) : () -> Unit {

    override fun invoke() {
        if (clearExisting) {
            webViewHolder.destroy()
        }
        // The callback is set before branching, so a null viewClient also clears it on a reused
        // view.
        webViewHolder.callback = viewClient
        if (webViewHolder.webView == null) {
            val webView = createWebView(
                webViewHolder,
                webViewHolder.context,
                MraidWebViewClient2(
                    viewClient,
                    webViewHolder
                )
            )
            if (transparent) {
                webView.setBackgroundColor(Color.TRANSPARENT)
            }
            webView.onViewCreated()
            // The view is assigned only after it is fully configured.
            webViewHolder.webView = webView
        } else if (viewClient != null) {
            webViewHolder.callback = viewClient
            webViewHolder.webView?.webViewClient = MraidWebViewClient2(
                viewClient,
                webViewHolder
            )
        }
        // This runs in every branch, whether the view was created or reused.
        onReady()
    }
}
