package io.privonor.wave

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * The sizes an MRAID page is told, in pixels and in density-independent pixels (what the page
 * sees): the screen, the largest size the ad may take, and the ad's current and default place.
 */
class MraidMetrics(
    private val density: Float,
    private val screenPx: Rect,
    val screenSize: Rect,
    private val maxPx: Rect,
    val maxSize: Rect,
    private val currentPx: Rect,
    val currentPosition: Rect,
    private val defaultPx: Rect,
    val defaultPosition: Rect,
) {
    /** Sets one of "screen", "root_view" (the largest size), "current_view" and "default_view". */
    fun setRect(name: String, x: Int, y: Int, width: Int, height: Int) {
        val (px, dp) = when (name) {
            "screen" -> screenPx to screenSize
            "root_view" -> maxPx to maxSize
            "current_view" -> currentPx to currentPosition
            "default_view" -> defaultPx to defaultPosition
            else -> return
        }
        px.set(x, y, x + width, y + height)
        dp.set(toDp(x), toDp(y), toDp(x + width), toDp(y + height))
    }

    /** The rectangle as the bridge takes it: a JavaScript object. */
    fun format(rect: Rect): String = "{x:${rect.left},y:${rect.top},width:${rect.width()},height:${rect.height()}}"

    private fun toDp(px: Int): Int = (px / density).roundToInt()
}

/** Waits until [webView] has a size, then reports it once to [onSized]. */
internal class MraidWebViewPreDrawListener(
    private val webView: WebView,
    private val width: Ref.IntRef,
    private val height: Ref.IntRef,
    private val displayMetrics: DisplayMetrics,
    private val onSized: (View, DisplayMetrics) -> Unit,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (webView.width > 0 && webView.height > 0) {
            webView.viewTreeObserver.removeOnPreDrawListener(this)
            width.element = webView.width
            height.element = webView.height
            displayMetrics.widthPixels = width.element
            displayMetrics.heightPixels = height.element
            onSized(webView, displayMetrics)
        }
        return true
    }
}

/** What the install prompt's page can call, as `Privonor` in JavaScript: a click. */
class JsBridge(private val actions: AdActions) {
    @JavascriptInterface
    fun handleClick(url: String?) = actions.handleClick(url)
}

/** Tears down the MRAID engine's WebView once the screen that showed it is gone. */
internal class MraidCloseTask(private val engine: MraidEngine) : () -> Unit {
    override fun invoke() {
        engine.destroy()
        engine.callback = null
    }
}

/** Hears the answer to a server-to-server click: the ad screen opens the URL it leads to. */
internal class S2SEventListener(private val viewModel: AdViewModel) : (ClickResponse) -> Unit {
    override fun invoke(response: ClickResponse) {
        viewModel.clickEvent.postValue(response.redirectUrl)
    }
}
