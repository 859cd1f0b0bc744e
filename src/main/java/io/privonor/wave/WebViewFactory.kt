/*
 * Builds a WebView with JavaScript and database storage enabled, media allowed to play without a
 * user gesture, and scrolling and scrollbars turned off, then attaches the caller's clients. The
 * default chrome client leaves console messages to the WebView's own handling.
 */
package io.privonor.wave

import android.content.Context
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewFactory {
    fun createWebView(
        context: Context,
        client: WebViewClient,
        chromeClient: WebChromeClient = SilentChromeClient(),
        view: WebView?
    ): WebView {
        return WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.databaseEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            // Cached resources are used even when they have expired, and the network is used only
            // when nothing is cached.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = client
            webChromeClient = chromeClient
        }

    }
    class SilentChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Not handled here, so the WebView falls back to its default handling
            return false
        }
    }
}
