/*
 * A bottom-sheet activity that shows a web page of library licenses in a WebView. It builds its
 * view binding by hand from the inflated layout, turns on JavaScript and DOM storage, prefers the
 * cache, and hides the scrollbars. Tapped links go through openUrl unless they are blank or
 * contain the text "vendor", which the WebView loads itself.
 */
package io.privonor.wave.ui.license

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import io.privonor.wave.ActivityLicenseBinding
import io.privonor.wave.BottomSheetActivity
import io.privonor.wave.R
import io.privonor.wave.openUrl

internal class LicenseActivity : BottomSheetActivity() {
    private lateinit var activityLicenseBinding: ActivityLicenseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated with no parent, and its root must be a FrameLayout or the cast
        // below throws ClassCastException.
        val view = layoutInflater.inflate(R.layout.activity_license, null, false)
        // A missing WebView fails fast, and the message names the resource id.
        val licenseWebview = view.findViewById<WebView>(R.id.license_webview)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.license_webview)
            )
        val root = view as FrameLayout
        activityLicenseBinding = ActivityLicenseBinding(root, licenseWebview)
        setContentView(root)

        with(activityLicenseBinding.licenseWebview) {
            settings.apply {
                javaScriptEnabled = true
                databaseEnabled = true
                mediaPlaybackRequiresUserGesture = false
                // A cached copy is used whenever one exists, even a stale one, and the network is
                // used only on a cache miss.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }

            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning true stops the WebView from loading the link after it has been
                    // handed to openUrl. Blank URLs, URLs containing "vendor" and null requests
                    // return false, so the WebView navigates to them itself.
                    return request?.url?.toString()?.let { url ->
                        if (url.isNotBlank() && !url.contains("vendor")) {
                            this@LicenseActivity.openUrl(url)
                            return true
                        } else {
                            return false
                        }
                    } ?: false
                }
            }

            webChromeClient = WebChromeClient()
            loadUrl("https://legal.vendor.example/sdk/android-library-licenses.html")
        }
    }
}
