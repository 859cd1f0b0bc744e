/*
 * Shows an ad's MRAID web creative in an overlay and chooses between closing and an install-prompt
 * fallback when the main view ends. When the state becomes MainViewState, onStateChanged preloads
 * the bid response into mraidEngine or forces its page-finished path if loading stalled.
 * prepareMainState gives the engine its web view clients and attaches the view, then registers
 * this class as touch listener, so taps on the controls and the web view are stored in
 * stateHandler. updateMetrics records screen, root and web view rectangles in
 * viewModel.viewMetrics and pushes them to the page through privonorBridge calls, waiting for a
 * pre-draw pass when the web view has no size yet.
 */
package io.privonor.wave

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import io.privonor.wave.ui.adview.widget.CountDownView
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

internal open class MraidUIView(
    viewModel: AdViewModel,
    binding: ActivityBinding,
    val mraidEngine: MraidEngine,
) : AdOverlayView(viewModel, binding), View.OnTouchListener {

    /**
     * Only MainViewState can lead to FallbackView, and only when the cache manager is enabled;
     * every other state, and a disabled cache, moves to CloseState.
     */
    override fun nextState(currentState: ViewState): ViewState =
        if (currentState is MainViewState) if (viewModel.cacheManager.isEnabled) FallbackView else CloseState else CloseState

    override fun updateMetrics() {
        // The screen rectangle always starts at 0,0 and spans the full display, e.g. 1080 by 2340
        // pixels.
        val displayMetrics = viewModel.getApplication<Application>().resources.displayMetrics
        viewModel.viewMetrics.setRect(
            "screen",
            0,
            0,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels,
        )
        // Without a web view in the engine no view rectangles are recorded and nothing is sent to
        // the page.
        mraidEngine.webView?.also { webView ->
            fun onGlobalLayoutListener(view: View, displayMetrics: DisplayMetrics) {
                // One two-element array receives the x and y of the root view first and is then
                // reused for the web view.
                val loc = IntArray(2)
                binding.rootView.getLocationOnScreen(loc)
                viewModel.viewMetrics.setRect(
                    "root_view",
                    loc[0],
                    loc[1],
                    binding.rootView.width,
                    binding.rootView.height,
                )
                webView.getLocationOnScreen(loc)
                viewModel.viewMetrics.run {
                    // Both rectangles get the web view's current on-screen bounds, so at this
                    // point the current position equals the default one.
                    setRect("default_view", loc[0], loc[1], webView.width, webView.height)
                    setRect("current_view", loc[0], loc[1], webView.width, webView.height)
                    // The sizes and positions are read back from viewMetrics after the rectangles
                    // above are set, and are sent before the size-change event on the next line,
                    // so the page has them when the event arrives.
                    mraidEngine.runJavascript("privonorBridge.setScreenSize(${format(screenSize)});privonorBridge.setMaxSize(${format(maxSize)});privonorBridge.setCurrentPosition(${format(currentPosition)});privonorBridge.setDefaultPosition(${format(defaultPosition)});")
                    mraidEngine.runJavascript("privonorBridge.notifySizeChangeEvent(${format(currentPosition)});")
                }
            }
            // Mutable holders are handed to the pre-draw listener together with displateMetrics
            // and the local function.
            val width = Ref.IntRef()
            width.element = webView.width
            val height = Ref.IntRef()
            height.element = webView.height
            val displateMetrics = DisplayMetrics()
            // Reporting starts at once if both dimensions are positive. Otherwise the pre-draw
            // listener waits for both.
            if (width.element > 0 && height.element > 0) {
                // displateMetrics carries the web view's size here, not the display's.
                displateMetrics.also {
                    it.widthPixels = width.element
                    it.heightPixels = height.element
                }
                onGlobalLayoutListener(webView, displateMetrics)
            } else {
                // The web view has no size yet, so wait until it is about to be drawn
                webView.viewTreeObserver.apply {
                    addOnPreDrawListener(
                        MraidWebViewPreDrawListener(
                            webView,
                            width,
                            height,
                            displateMetrics,
                            ::onGlobalLayoutListener,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Prepares the hidden install-prompt web view and loads a local page from the ad folder into
     * it; showFallbackView makes it visible later.
     */
    override fun loadWebContent() {
        hideView(binding.installPrompt)
        binding.installPrompt.apply {
            settings.apply {
                javaScriptEnabled = true
                isClickable = false
                allowFileAccess = true
            }
            isScrollContainer = false
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            setBackgroundColor(Color.TRANSPARENT)
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            val bridge = JsBridge(viewModel)
            // The page reaches JsBridge under the JavaScript name "Privonor".
            addJavascriptInterface(bridge, "Privonor")
            val adm =
                viewModel.cacheableAdResponse?.adResponse?.bidResponse?.markup
                    ?.privonorExt?.installPrompt
            // The unchecked cast throws ClassCastException if the stored state is not an AdState.
            val state = viewModel.cacheManager.getAdState().get() as AdState
            val url = "file:///${state.basePath}${adm?.params}"
            val target = Uri.parse(url).path
            // A path that resolves outside the ad folder, for example through "../" segments in
            // params, is logged and not loaded.
            if (target != null && isWithinBase("/${state.basePath}", target)) {
                loadUrl(url)
            } else {
                PrivonorLogger.logMessage("MraidUIView#loadWebContent: install prompt path outside of ad folder")
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing; the
     * trailing separator keeps "/data/ad2/x" from matching base "/data/ad". An IOException while
     * resolving counts as outside.
     */
    private fun isWithinBase(basePath: String, target: String): Boolean =
        try {
            val base = File(basePath).canonicalPath
            val file = File(target).canonicalPath
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            file == base || file.startsWith(prefix)
        } catch (e: IOException) {
            false
        }

    override fun prepareMainState() {
        PrivonorLogger.logMessage("MraidUIView#prepareMainState: loading MRaid View")
        val callback = MraidWebViewClient(viewModel, mraidEngine)
        mraidEngine.callback = callback
        // The engine's callback is set before the client that wraps it, so MraidWebViewClient2
        // receives the same MraidWebViewClient the engine holds.
        mraidEngine.webView?.webViewClient = MraidWebViewClient2(callback, mraidEngine)
        mraidEngine.attachWebView(binding.adContainer)
        setupClickListeners()
    }

    /**
     * Switches to FallbackView, shows the install prompt without close or skip buttons, reports an
     * INSTALL_PROMPT show, and, when the ad has a VAST model and a local video file, replaces the
     * web view and player with a still frame.
     */
    fun showFallbackView() {
        viewModel.setViewState(FallbackView)
        showView(binding.installPrompt)
        hideView(binding.close)
        hideView(binding.skipVideo)

        val vast = viewModel.cacheableAdResponse?.vastModel
        viewModel.handleCallback(
            ShowTracking(
                AdLoadResult.INSTALL_PROMPT,
            ),
        )
        vast?.also {
            binding.videoPlayer.videoUrl?.also {
                // The duration is truncated to Int, negatives become 0, and the result is
                // multiplied by 1000; e.g. 12.7 gives 12000 and -1 gives 0.
                val time = ((viewModel.stateHandler.videoDuration).toInt().takeIf { t ->
                    t >= 0
                } ?: 0) * 1000
                var bitmap: Bitmap? = null
                var retriever: MediaMetadataRetriever? = null
                try {
                    retriever = MediaMetadataRetriever()
                    val src = File(it)
                    if (src.exists()) {
                        retriever.setDataSource(src.absolutePath)
                        // OPTION_CLOSEST_SYNC takes the sync frame nearest to the requested time.
                        bitmap = retriever.getFrameAtTime(time.toLong(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    }
                } catch (e: Exception) {
                    PrivonorLogger.logException(e)
                } finally {
                    // The retriever is released whether setDataSource or getFrameAtTime succeeded
                    // or threw.
                    retriever?.release()
                }
                bitmap?.also { b ->
                    binding.videoFrame.also {
                        it.setImageBitmap(b)
                        showView(it)
                        // GONE views take no layout space, so the still frame is left in place of
                        // the web view and player.
                        mraidEngine.webView?.also { wv -> hideViewGone(wv) }
                        hideViewGone(binding.videoPlayer)
                    }
                }
            }
        }

        // The fallback's close control appears after 5 seconds, against 10 seconds in the main
        // state.
        addControl(
            target = ControlTarget.CLOSE,
            controlType = ControlType.CLOSE,
            delay = 5000L,
        )
    }

    /**
     * On each ACTION_UP the raw touch point is stored; a CountDownView also stores its own screen
     * position as touchDown. Returning false leaves the event to the view's own handling.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        if (event != null) {
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                (v as? CountDownView)?.also {
                    viewModel.stateHandler.touchDown.set(v.getScreenPosition())
                }
                viewModel.stateHandler.touchUp.set(event.rawX, event.rawY)
            }
        }
        return false
    }

    override fun setupClickListeners() {
        listOf(
            binding.countdownClose,
            binding.skipVideo,
            binding.close,
            binding.installPrompt,
        ).forEach {
            it.setOnTouchListener(this@MraidUIView)
        }
        // Posting waits until the countdown view is laid out, so its screen position is a usable
        // default for touchDown.
        binding.countdownClose.post {
            viewModel.stateHandler.touchDown.set(binding.countdownClose.getScreenPosition())
        }
        mraidEngine.webView?.setOnTouchListener(this@MraidUIView)
    }

    override fun onStateChanged(state: ViewState) {
        if (state is MainViewState) {
            viewModel.handleCallback(
                TrackingEvent(
                    "CREATIVEVIEW",
                ),
            )
            PrivonorLogger.logMessage("MraidUIView#showMain: showing main view (MRAID)")
            val type = ViewType.MRAID
            viewModel.setViewState(MainViewState(type))
            viewModel.cacheableAdResponse?.also { it ->
                val url = it.adResponse.bidResponse.url
                // When the engine is idle, the bid response URL is preloaded, with an empty string
                // if it is null.
                if (!mraidEngine.isBusy()) {
                    mraidEngine.preloadData(
                        adResponseHtml = url.orEmpty(),
                        adResponse = viewModel.cacheableAdResponse?.adResponse,
                    )
                } else {
                    // If the engine is busy and still preparing, failed is set first so this
                    // recovery runs at most once; the web view is resumed and, for the MRAID view
                    // type, the page-finished callback is called with a null URL.
                    if (!mraidEngine.failed.get() && mraidEngine.preparing.get()) {
                        mraidEngine.failed.set(true)
                        mraidEngine.webView?.onResume()
                        viewModel.stateHandler.viewType.also { vt ->
                            if (vt == type) mraidEngine.webView?.let {
                                mraidEngine.callback?.onPageFinished(it, null)
                            }
                        }
                    }
                }
            }
            addControl(
                target = ControlTarget.CLOSE,
                controlType = ControlType.CLOSE,
                delay = 10000L,
            )
        } else if (state == FallbackView) {
            showFallbackView()
        } else {
            // Any state other than main or fallback closes the ad.
            viewModel.close()
        }
    }
}
