package io.privonor.wave

import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * The ad screen's views and their states, over the screen's [binding]: MraidUIView shows the MRAID
 * page, VastUiView the video and its end card. [start] shows the main state once the ad is read
 * from the cache; each state then leads to the next ([nextState]) until the ad closes.
 */
internal abstract class AdOverlayView(val viewModel: AdViewModel, val binding: ActivityBinding) {
    abstract fun nextState(currentState: ViewState): ViewState

    abstract fun updateMetrics()

    abstract fun loadWebContent()

    abstract fun prepareMainState()

    abstract fun setupClickListeners()

    abstract fun onStateChanged(state: ViewState)

    /** Readies the main state's views. */
    fun prepare() = prepareMainState()

    /**
     * Shows the main state once the ad is read: the screen's show starts (START, the S2S view). The
     * install prompt loads once its template is read.
     */
    fun start(owner: LifecycleOwner) {
        viewModel.htmlTemplate.observe(owner) { if (viewModel.cacheManager.isEnabled) loadWebContent() }
        viewModel.adResponse.observe(owner) { adResponse ->
            viewModel.onAdResponseAccepted(adResponse)
            applyState(MainViewState(viewModel.stateHandler.mainViewType))
            updateMetrics()
        }
    }

    /** Shows [state]. */
    fun applyState(state: ViewState) = onStateChanged(state)

    /** Shows the state that follows [state]. */
    fun showState(state: ViewState) = applyState(nextState(state))

    fun transitionTo(state: ViewState) = applyState(state)

    fun hideView(view: View) = view.hideView()

    fun runOnMain(task: () -> Unit) = runOnMainThread(task)

    /**
     * Offers the [target] control (close or skip, shown as [controlType]) after [delay] ms, counted
     * by the screen's timer while the countdown shows.
     */
    fun scheduleClose(target: ControlTarget, controlType: ControlType, delay: Long) {
        val showControl = CloseIconUpdater(target, this, controlType)
        if (delay <= 0) {
            runOnMain(showControl)
            return
        }
        runOnMain { binding.countdownClose.start(delay) }
        val timer = viewModel.viewTracker
        timer.tasks.add(TaskScheduler.ScheduledTask.OneShotTask({ runOnMain(showControl) }, timer.elapsed, delay))
    }

    fun addControl(target: ControlTarget, controlType: ControlType, delay: Long) = scheduleClose(target, controlType, delay)

    /** The screen's timer has reached the media's duration: a rewarded ad earns its reward. */
    fun onFinalVideoProgress() {
        viewModel.stateHandler.setFinished()
        val adResponse = viewModel.cacheableAdResponse?.adResponse ?: return
        if (adResponse.placement.format == AdFormat.VIDEO_REWARDED) {
            viewModel.handleCallback(TrackingEvent("REWARD_DELIVERED"))
            viewModel.notifyReward(adResponse)
        }
    }

    /** The controls the screen offers: the end card's close (Teaser) and the video's skip (Video). */
    enum class ControlTarget {
        Teaser,
        Video;

        companion object {
            @JvmField
            val CLOSE = Teaser

            @JvmField
            val SKIP = Video
        }
    }
}

typealias ControlType = AdConfig.Controls.ControlType

/** Hears the VAST player's events that the ad screen acts on. */
interface VastEventListener {
    fun openClickUrl(clickUrl: String?)

    /** The video started playing. */
    fun playVideo()

    /** The video ended. */
    fun handleEndAction()

    fun trackEvent(track: TrackingEvent)
}

/** Hears the player's status: progress, sound, failures. */
internal fun interface AdStatusCallback {
    fun onStatusChanged(status: PlaybackEvent)
}
