/*
 * Runs the VAST video ad screen on top of the MRAID UI. prepareMainState wires the player and
 * buttons, onStateChanged draws each ViewState, and nextState picks what follows: the video
 * (MainViewState), then the end card (EmptyParcelable), then the fallback (SingletonParcelable) or
 * closing (SignalParcelable). The end card shows a companion image or HTML that loadCompanion
 * prepares beforehand and keeps invisible, so loadCompanion has to run before the end card
 * appears. Shared state lives in the view model: stateHandler, cacheableAdResponse and
 * vastAdResponse. Clicks, skips and closes are reported as ClickTrackingEvent, with click info
 * taken from the current state.
 */
package io.privonor.wave

import android.graphics.Color
import android.net.Uri
import android.view.View

internal class VastUiView(
    viewModel: AdViewModel,
    binding: ActivityBinding,
    mraidEngine: MraidEngine
) : MraidUIView(viewModel, binding, mraidEngine), VastEventListener {

    // MARK: - Click Handling
    override fun openClickUrl(clickUrl: String?) {
        // A null click URL is passed on as an empty string. The lambda pauses the video when
        // processClick calls it.
        viewModel.processClick(clickUrl.orEmpty()) {
            binding.videoPlayer.videoView.pause()
        }
    }

    /**
     * Nothing starts playing on this path. The cached response is only reported as billable, and
     * nothing happens when there is no cached response.
     */
    override fun playVideo() {
        viewModel.cacheableAdResponse?.let {
            viewModel.onAdResponseBillable(it.adResponse)
        }
    }

    override fun prepareMainState() {
        PrivonorLogger.log("VastUIView#prepareMainState: loading vast players")
        super.prepareMainState()
        // Close and skip start disabled, and nothing in this class sets them back to enabled.
        binding.close.isEnabled = false
        binding.skipVideo.isEnabled = false
        binding.skipVideo.setOnClickListener { onSkipClick() }
        showView(binding.mute)
        binding.mute.setOnClickListener { onVideoPlayerClick() }
        // The image holder stays unclickable until the end card makes it clickable.
        binding.adImageHolder.isClickable = false
        // This view becomes the player's observer (through AdStatusListener) and its
        // VastEventListener, so player events come back to this class.
        binding.videoPlayer.observer = AdStatusListener(this)
        binding.videoPlayer.setEventListener(this)
        binding.videoInstallButtonContainer.setOnClickListener { onInstallButtonClick() }
    }

    /**
     * Prepares the end-card companion ahead of time. A non-empty image wins over HTML, and a null
     * vastAdResponse or a response with neither does nothing.
     */
    fun loadCompanion() {
        val cachedAdResponse = viewModel.vastAdResponse

        if (cachedAdResponse == null) {
            return
        }

        if (!cachedAdResponse.imageUrl.isNullOrEmpty()) {
            // The image is loaded while invisible. It becomes visible in the EmptyParcelable
            // state, and only when imageUrl is non-empty.
            binding.adImageHolder.visibility = View.INVISIBLE
            binding.adImageHolder.setImageURI(Uri.parse(cachedAdResponse.imageUrl))

            // The URLs are captured now, so a click later uses the values from load time.
            val clickUrl = cachedAdResponse.clickUrl
            val clickTrackingUrl = cachedAdResponse.clickTrackingUrl
            binding.adImageHolder.setOnClickListener {
                onClickTracking(clickTrackingUrl, clickUrl)
            }
        } else if (!cachedAdResponse.htmlContent.isNullOrEmpty()) {
            // The first lambda attaches the MRAID web view to adContainer, preloads the wrapped
            // HTML and hides it. The second lambda exposes JsBridge to page scripts.
            runOnMain(
                MraidEngineOptions(
                    true,
                    mraidEngine,
                    MraidWebViewClient(viewModel, mraidEngine),
                    {
                        mraidEngine.attachWebView(binding.adContainer)

                        // htmlContent is inserted as-is as the body through %1$s, inside a fixed
                        // document with a UTF-8 charset and a device-width viewport.
                        mraidEngine.preloadData(
                            String.format(
                                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Companion</title></head><body>%1\$s</body></html>",
                                cachedAdResponse.htmlContent
                            ),
                            viewModel.cacheableAdResponse?.adResponse
                        )

                        // The web view is shown and resumed only when the end-card state finds
                        // non-empty htmlContent.
                        mraidEngine.webView?.visibility = View.INVISIBLE
                        mraidEngine.webView?.setOnTouchListener(this@VastUiView)
                    },
                    false,
                    {
                        addJavascriptInterface(
                            JsBridge(viewModel),
                            "Privonor"
                        )
                    })
            )
        }
    }

    /**
     * Chooses what happens at the end of the video from the configured media kind. When there is
     * no media config, handled is null and the fallback below runs.
     */
    override fun handleEndAction() {

        val handled = viewModel.cacheableAdResponse?.adResponse?.uiOptions?.media?.let { media ->
            // a missing kind is treated like SKIP
            when (media.kind ?: AdConfig.AdMedia.Kind.SKIP) {
                AdConfig.AdMedia.Kind.CLOSE -> {
                    scheduleClose(
                        AdOverlayView.ControlTarget.CLOSE,
                        media.controls?.type
                            ?: AdConfig.Controls.ControlType.SKIP,
                        0
                    )
                }

                // REPLAY schedules the close control with no delay, restarts the same video from
                // position 0 and reports a LOOP event.
                AdConfig.AdMedia.Kind.REPLAY -> {
                    scheduleClose(
                        AdOverlayView.ControlTarget.CLOSE,
                        media.controls?.type
                            ?: AdConfig.Controls.ControlType.SKIP,
                        0
                    )
                    with(binding.videoPlayer) {
                        videoView.stopPlayback()
                        videoView.setVideoPath(videoUrl)
                        playbackPosition = 0
                        startPlayback()
                    }
                    viewModel.handleCallback(TrackingEvent("LOOP"))
                }

                // SKIP removes the video view and redraws the current state, not the next one.
                AdConfig.AdMedia.Kind.SKIP -> {
                    binding.videoPlayer.removeView(binding.videoPlayer.videoView)
                    showState(viewModel.stateHandler.currentState())
                }
            }
        }

        // nextState is computed here only to decide whether to keep the video view: it is removed
        // unless the next state is SignalParcelable. The current state is then redrawn.
        if (handled == null) {
            val nextState = nextState(viewModel.stateHandler.currentState())
            if (nextState !is SignalParcelable) {
                binding.videoPlayer.removeView(binding.videoPlayer.videoView)
            }

            showState(viewModel.stateHandler.currentState())
        }
    }

    /**
     * A video moves to the end card only when the cache is ready and rules are not enabled. A null
     * enabled counts as not enabled. Otherwise the end card's own successor is used. Example:
     * isReady true and enabled true, with cacheManager.isEnabled false, gives SignalParcelable.
     * SignalParcelable maps to itself, so it is terminal.
     */
    override fun nextState(currentState: ViewState): ViewState {
        return when (currentState) {
            is MainViewState -> {
                if (viewModel.cacheManager.isReady && viewModel.cacheableAdResponse?.adResponse?.uiOptions?.rules?.enabled != true) {
                    EmptyParcelable
                } else {
                    nextState(EmptyParcelable)
                }
            }

            EmptyParcelable -> {
                if (viewModel.cacheManager.isEnabled) {
                    SingletonParcelable
                } else {
                    SignalParcelable.instance
                }
            }

            is SingletonParcelable, is SignalParcelable -> SignalParcelable.instance
        }
    }

    override fun setupClickListeners() {
        super.setupClickListeners()

        // Touches on the player, the image and the install button go to this view's touch
        // handling, as they do for the companion web view.
        listOf(
            binding.videoPlayer,
            binding.adImageHolder,
            binding.videoInstallButtonContainer
        ).forEach { view ->
            view.setOnTouchListener(this)
        }
    }

    /**
     * Draws each state. The video state sets up playback, tracking and the skip control. The end
     * card hides the video controls and shows the companion. SingletonParcelable shows the
     * fallback, and SignalParcelable closes the ad.
     */
    override fun onStateChanged(state: ViewState) {
        when (state) {
            is MainViewState -> { // video
                viewModel.handleCallback(TrackingEvent("CREATIVEVIEW"))
                PrivonorLogger.log("VastUIView#showMain: showing main View (VAST)")
                viewModel.setViewState(
                    MainViewState(
                        ViewType.VAST
                    )
                )
                showView(binding.videoPlayer)
                with(binding.videoPlayer) {
                    val cachedAdResponse = viewModel.cacheableAdResponse

                    // The stored timestamp is truncated to Int. A value of 0 or less leaves the
                    // player's own position unchanged.
                    val playbackPosition =
                        viewModel.stateHandler.timestamp()
                            .toInt()
                    if (playbackPosition > 0) {
                        this.playbackPosition =
                            playbackPosition
                    }

                    showView(this)
                    vastModel = cachedAdResponse?.vastModel
                    trackingMap = vastModel?.trackingEvents
                    showView(progressBar)
                    showView(loadingIndicator)
                    showView(bufferingText)
                    bufferingText.text = "Buffering..."
                    videoView.setVideoPath(videoUrl)
                }

                viewModel.cacheableAdResponse?.adResponse?.let {
                    viewModel.notifyAdLoaded(it)
                }

                // Adds a one-shot task that runs onFinalVideoProgress after the media duration,
                // starting from viewTracker.elapsed. A duration of 15 gives 15000 ms, and a
                // missing duration gives 0.
                viewModel.cacheableAdResponse?.adResponse?.uiOptions?.media?.mediaFile?.let { mediaFile ->
                    val viewTracker = viewModel.viewTracker
                    viewTracker.tasks.add(
                        TaskScheduler.ScheduledTask.OneShotTask(
                            ::onFinalVideoProgress,
                            viewTracker.elapsed,
                            mediaFile.duration?.toLong()?.times(1000) ?: 0L
                        )
                    )
                }

                // The skip control is scheduled only while the state handler says the ad is not
                // finished. The delay is controls.seconds × 1000, so 5 gives 5000 ms, with a
                // default of 10000 ms.
                if (!viewModel.stateHandler.isFinished()) {
                    viewModel.cacheableAdResponse?.adResponse?.let { adResponse ->
                        scheduleClose(
                            AdOverlayView.ControlTarget.SKIP,
                            adResponse.uiOptions?.media?.controls?.type
                                ?: AdConfig.Controls.ControlType.SKIP,
                            adResponse.uiOptions?.media?.controls?.seconds?.toLong()?.times(1000) ?: 10000L
                        )
                    }
                }
                viewModel.reportImpression()
            }

            is EmptyParcelable -> {
                viewModel.setViewState(EmptyParcelable)

                // If vastAdResponse is null, the current state is redrawn instead. The elvis also
                // fires when cacheableAdResponse has no adResponse, because the inner let then
                // yields null.
                viewModel.vastAdResponse?.let { cachedResponse ->
                    viewModel.handleCallback(
                        TrackingEvent(
                            "CREATIVEVIEW",
                            listOfNotNull(cachedResponse.trackingEvents["CREATIVEVIEW"])
                        )
                    )

                    viewModel.handleCallback(ShowTracking(AdProtocol.EventContext.ClickInfo.AdLoadResult.ENDCARD))

                    hideViewGone(binding.mute)
                    hideViewGone(binding.progress)
                    hideViewGone(binding.close)
                    hideViewGone(binding.skipVideo)

                    binding.videoPlayer.hide()
                    hideViewGone(binding.videoInstallButtonContainer)

                    // Every tracking entry except CREATIVEVIEW is sent; CREATIVEVIEW was sent above.
                    cachedResponse.trackingEvents.forEach { (event, url) ->
                        if (event != "CREATIVEVIEW") {
                            viewModel.handleCallback(TrackingEvent(event, listOf(url)))
                        }
                    }

                    // Here HTML is checked before the image, the reverse of the order in
                    // loadCompanion.
                    if (!cachedResponse.htmlContent.isNullOrEmpty()) {
                        mraidEngine.webView?.let(::showView)

                        // White backgrounds go behind the HTML companion on all three containers.
                        binding.companionContainer.setBackgroundColor(Color.WHITE)
                        binding.webContainer.setBackgroundColor(Color.WHITE)
                        binding.adContainer.setBackgroundColor(Color.WHITE)

                        mraidEngine.webView?.onResume()
                    } else if (!cachedResponse.imageUrl.isNullOrEmpty()) {
                        showView(binding.adImageHolder)
                        binding.adImageHolder.isClickable = true
                    }

                    // The close control delay is closeControls.seconds × 1000, with a default of
                    // 5000 ms. The type defaults to CLOSE.
                    viewModel.cacheableAdResponse?.adResponse?.let { adResponse ->
                        scheduleClose(
                            AdOverlayView.ControlTarget.CLOSE,
                            adResponse.uiOptions?.rules?.closeControls?.type
                                ?: AdConfig.Controls.ControlType.CLOSE,
                            adResponse.uiOptions?.rules?.closeControls?.seconds?.toLong()?.times(1000) ?: 5000L
                        )
                    }
                } ?: showState(viewModel.stateHandler.currentState())
            }

            is SingletonParcelable -> {
                showFallbackView()
            }

            is SignalParcelable -> {
                // If the video state is still current, this switches to SignalParcelable and shows
                // the close control at once. From any other state the view model is closed
                // directly.
                if (viewModel.stateHandler.currentState() is MainViewState) {
                    viewModel.setViewState(SignalParcelable.instance)

                    scheduleClose(
                        AdOverlayView.ControlTarget.CLOSE, AdConfig.Controls.ControlType.CLOSE,
                        0
                    )
                } else {
                    viewModel.close()
                }
            }
        }
    }

    /**
     * CLICKTRACKING, SKIP and CLOSE are wrapped in a ClickTrackingEvent that carries click info
     * from the current state. All other events are forwarded unchanged.
     */
    override fun trackEvent(track: TrackingEvent) {
        val callback = when (track.event) {
            "CLICKTRACKING", "SKIP", "CLOSE" -> {
                ClickTrackingEvent(
                    track.event,
                    viewModel.toClickInfo(viewModel.toAdLoadResult(viewModel.stateHandler.currentState())),
                    track.urls
                )
            }

            else -> track
        }

        viewModel.handleCallback(callback)
    }

    /**
     * Reports an install-button click with INSTALL_BUTTON click info, whatever the state, then
     * opens the click URL and pauses the video. Missing clickData gives no tracking URLs and an
     * empty URL.
     */
    private fun onInstallButtonClick() {
        val clickData = viewModel.cacheableAdResponse?.vastModel?.clickData

        val trackingUrls = clickData?.trackingUrls.orEmpty()
        viewModel.handleCallback(
            ClickTrackingEvent(
                "CLICKTRACKING",
                viewModel.toClickInfo(AdProtocol.EventContext.ClickInfo.AdLoadResult.INSTALL_BUTTON),
                trackingUrls
            )
        )

        viewModel.processClick(clickData?.url.orEmpty()) {
            binding.videoPlayer.videoView.pause()
        }
    }

    /**
     * After reporting SKIP and stopping playback, the ad closes if the next state is terminal.
     * Otherwise the next state is applied.
     */
    private fun onSkipClick() {
        with(binding.videoPlayer) {
            PrivonorLogger.log("VastPlayer2#onSkipClick: ")
            reportEvent("SKIP")

            stop()
        }

        val nextState = nextState(viewModel.stateHandler.currentState())
        if (nextState is SignalParcelable) {
            viewModel.close()
        } else {
            applyState(nextState)
        }
    }

    /**
     * A failure to play is logged as a warning. It is sent to the error reporter only when
     * ServiceLocator is initialized.
     */
    private fun onVideoPlayerClick() {
        try {
            binding.videoPlayer.play()
        } catch (e: Exception) {
            PrivonorLogger.warn("tryOptional WARNING", e)
            if (ServiceLocator.isInitialized()) {
                ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
            } else {
                PrivonorLogger.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
    }

    /**
     * A null tracking URL means an empty URL list. Unlike openClickUrl, the click is processed
     * only when clickUrl is non-empty.
     */
    private fun onClickTracking(
        clickTrackingUrl: String?,
        clickUrl: String?
    ) {
        val urls = clickTrackingUrl?.let { listOf(it) } ?: emptyList()
        viewModel.handleCallback(
            ClickTrackingEvent(
                "CLICKTRACKING",
                viewModel.toClickInfo(viewModel.toAdLoadResult(viewModel.stateHandler.currentState())),
                urls
            )
        )

        if (!clickUrl.isNullOrEmpty()) {
            viewModel.processClick(clickUrl)
        }
    }
}
