package io.privonor.wave.dsp.domain.fullscreen.show.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.privonor.wave.databinding.BottomSheetBinding
import io.privonor.wave.databinding.WaveAdViewBinding
import io.privonor.wave.di.ApplicationContextHolder
import io.privonor.wave.dsp.di.DspModule
import io.privonor.wave.dsp.domain.fullscreen.FullscreenAd
import io.privonor.wave.dsp.domain.fullscreen.FullscreenAdFormat
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.AdStateController
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.AdViewModel
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.InitAdTask
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.TrackClickTask
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.TrackDestroyTask
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.TrackErrorTask
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.mraid.MraidCloseTask
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.state.ClosedState
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.state.ErrorState
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.state.LoadingState
import io.privonor.wave.dsp.domain.fullscreen.show.ui.adview.state.VideoState
import io.privonor.wave.ext.ClickHandler
import io.privonor.wave.ext.setClickHandler
import io.privonor.wave.threading.cpuExecutor
import io.privonor.wave.threading.uiExecutor
import io.privonor.wave.ui.BaseActivity
import io.privonor.wave.ui.license.LicenseActivity
import java.util.concurrent.TimeUnit

/**
 * Fullscreen UI Activity that shows a fullscreen ad.
 * Handles UI and all user interaction, delegating ad logic to ViewModel.
 */
class WaveAdViewActivity : BaseActivity() {

    private val applicationContextHolder = ApplicationContextHolder

    private val dspModule = DspModule

    lateinit var binding: WaveAdViewBinding
    private lateinit var bottomSheetBinding: BottomSheetBinding
    /**
     * Set in onPause and consumed in onResume, so RESUME is tracked only after a pause, never on
     * the first resume after creation.
     */
    private var paused: Boolean = false

    private val bottomSheetDialog by lazy { BottomSheetDialog(this) }
    private val adViewModel by lazy { ViewModelProvider(this)[AdViewModel::class.java] }
    private val stateController by lazy { AdStateController(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any failure during setup tracks the error off the UI thread and closes the activity.
        try {
            binding = WaveAdViewBinding.inflate(layoutInflater)
            setContentView(binding.root)

            setupWindow()
            // The ad is initialised on the CPU executor, so its results reach the UI through the
            // observers.
            cpuExecutor(InitAdTask(adViewModel))
            stateController.prepare()
            setupBottomSheet()
            setupObservers()
            stateController.start()
            positionCloseButton()
            bindClickTargets()

            bindCloseButton()
            // Runs after bindCloseButton, so this handler replaces the empty one set there.
            binding.infoBar.root.setClickHandler(ClickHandler)
        } catch (e: Exception) {
            cpuExecutor(TrackErrorTask(adViewModel, e))
            finish()
        }
    }

    override fun onDestroy() {
        val mraidSession = dspModule.mraidSession
        val ad = adViewModel.adReference.get()
        // Keep the MRAID web view alive for a moment when an end card or MRAID creative is still on screen
        val closeDelay = if (ad != null) {
            when (adViewModel.session.currentState) {
                ClosedState ->
                    if (ad is FullscreenAd.Vast && !ad.vast.companion?.resource.isNullOrEmpty()) 1000 else 0
                VideoState ->
                    if (ad is FullscreenAd.MRAID) 1000 else 0
                ErrorState, LoadingState -> 0
            }
        } else {
            0
        }

        // Immediate teardown: the session flags are reset and the web view is detached from its
        // parent before it is destroyed, so no layout keeps a destroyed view.
        if (closeDelay == 0) {
            mraidSession.opened = false
            mraidSession.loaded = false
            mraidSession.ready = false
            mraidSession.visible = false
            val webView = mraidSession.webView
            if (webView != null) {
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.removeAllViews()
                webView.destroy()
            }
            mraidSession.listener = null
            mraidSession.webView = null
        } else {
            // With a delay, MraidCloseTask performs the teardown on the UI executor once the delay
            // has elapsed.
            uiExecutor(closeDelay, TimeUnit.MILLISECONDS, MraidCloseTask(mraidSession))
        }

        val timingTracker = adViewModel.timingTracker
        // isScheduled is cleared after shutdown so the pause and resume checks treat the tracker
        // as stopped.
        if (timingTracker.isScheduled) {
            timingTracker.scheduler.shutdown()
            timingTracker.isScheduled = false
        }

        // The destroy event is tracked only if an ad is still referenced.
        adViewModel.adReference.get()?.let { destroyedAd ->
            cpuExecutor(TrackDestroyTask(adViewModel, destroyedAd))
        }
        super.onDestroy()
    }

    override fun onPause() {
        paused = true
        // While the bottom sheet is open, onSheetShown has already paused the tracker and the
        // player.
        if (!bottomSheetDialog.isShowing) {
            val timingTracker = adViewModel.timingTracker
            if (!timingTracker.isPaused) {
                timingTracker.isPaused = true
                if (timingTracker.isScheduled) {
                    timingTracker.scheduler.shutdown()
                    timingTracker.isScheduled = false
                }
            }
            pauseVastPlayer()
        }
        // No PAUSE event is tracked when the pause is part of closing the activity.
        if (!isFinishing) {
            adViewModel.adReference.get()?.let { ad ->
                adViewModel.trackEvent(ad, "PAUSE", adViewModel.currentExtras())
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // While the sheet is open everything stays paused; onSheetDismissed resumes it.
        if (!bottomSheetDialog.isShowing) {
            val timingTracker = adViewModel.timingTracker
            if (timingTracker.isPaused) {
                timingTracker.isPaused = false
                // The tracker restarts only if it is stopped and still has pending tasks.
                if (!timingTracker.isScheduled && timingTracker.pendingTasks.isNotEmpty()) {
                    timingTracker.start()
                }
            }
            resumeVastPlayer()
        } else {
            // A video that is not playing and sits at position 0 or less has not started, so it is
            // flagged for restart instead.
            if (!binding.vastPlayer.videoView.isPlaying && binding.vastPlayer.videoView.currentPosition <= 0) {
                binding.vastPlayer.restartPending = true
            }
        }

        if (paused) {
            paused = false
            adViewModel.adReference.get()?.let { ad ->
                adViewModel.isPaused = false
                adViewModel.trackEvent(ad, "RESUME", adViewModel.currentExtras())
            }
        }
    }

    override fun onBackPressed() {
        // Disable back button
    }

    private fun setupObservers() {
        with(adViewModel) {
            closeState.observe(this@WaveAdViewActivity) { viewState ->
                when (viewState as AdCloseState) {
                    AdCloseState.REGISTER -> Unit
                    AdCloseState.READY -> stateController.transitionTo(ClosedState)
                    AdCloseState.CLICK -> stateController.transitionTo(VideoState)
                    AdCloseState.ERROR -> Unit
                }
            }

            showState.observe(this@WaveAdViewActivity) { viewState ->
                when (viewState) {
                    is LoadingState -> stateController.transitionTo(viewState)
                    is VideoState -> stateController.transitionTo(viewState)
                    is ClosedState -> stateController.transitionTo(viewState)
                    is ErrorState -> finish()
                }
            }

            visibility.observe(this@WaveAdViewActivity) { visible ->
                if (!visible) return@observe
                if (!adViewModel.timingTracker.isScheduled) return@observe
                adViewModel.visibilityChange()
            }

            events.observe(this@WaveAdViewActivity) { event ->
                when (event) {
                    is AdViewModel.AdEvent.Error -> finish()
                    is AdViewModel.AdEvent.Close -> finish()
                }
            }

            retry.observe(this@WaveAdViewActivity) { }

            close.observe(this@WaveAdViewActivity) {
                // The playback position is saved before the activity finishes.
                pauseVastPlayer()
                finish()
            }
        }
    }

    private fun onCloseClicked(view: View) {
        // A playing VAST video is stopped and its view removed before the state changes.
        if (adViewModel.session.currentState is VideoState &&
            adViewModel.session.adFormat() == FullscreenAdFormat.VAST
        ) {
            with(binding.vastPlayer) {
                stop()
                removeView(videoView)
            }
        }
        // CLOSE is tracked with no tracking URLs.
        val trackingUrls = emptyList<String>()
        val ad = adViewModel.adReference.get()
        if (ad != null) {
            val extras = adViewModel.clickExtras(null).toMutableMap()
            // On a key clash the current extras overwrite the click extras.
            extras.putAll(adViewModel.currentExtras())
            cpuExecutor(TrackClickTask(adViewModel, ad, trackingUrls, "CLOSE", extras))
        }
        // The next state is derived from the current one, so each close click advances one step.
        stateController.transitionTo(stateController.nextState(adViewModel.session.currentState))
    }

    private fun onInfoClicked(view: View) {
        toggleBottomSheet()
    }

    private fun onToggleSheetClicked(view: View) {
        toggleBottomSheet()
    }

    private fun onConsentClicked(view: View) {
        applicationContextHolder.consentManager.show(this, null, true)
    }

    private fun onLicenseClicked(view: View) {
        startActivity(Intent(this, LicenseActivity::class.java))
    }

    private fun onAboutClicked(view: View) {
        toggleBottomSheet()
    }

    private fun onSheetDismissed(dialog: DialogInterface) {
        val timingTracker = adViewModel.timingTracker
        if (timingTracker.isPaused) {
            timingTracker.isPaused = false
            if (!timingTracker.isScheduled && timingTracker.pendingTasks.isNotEmpty()) {
                timingTracker.start()
            }
        }
        resumeVastPlayer()
    }

    private fun onSheetShown(dialog: DialogInterface) {
        val timingTracker = adViewModel.timingTracker
        if (!timingTracker.isPaused) {
            timingTracker.isPaused = true
            if (timingTracker.isScheduled) {
                timingTracker.scheduler.shutdown()
                timingTracker.isScheduled = false
            }
        }
        pauseVastPlayer()
    }

    /** Binds the click listener of the close button. */
    private fun bindClickTargets() {
        binding.closeButton.setOnClickListener(::onCloseClicked)
    }

    /** Pauses the VastPlayer and remembers its playback position. */
    private fun pauseVastPlayer() {
        if (adViewModel.session.currentState is VideoState &&
            adViewModel.session.adFormat() == FullscreenAdFormat.VAST
        ) {
            val vastPlayer = binding.vastPlayer
            // The position is stored before pausing so playback can continue from it.
            vastPlayer.resumePosition = vastPlayer.videoView.currentPosition
            vastPlayer.videoView.pause()
        }
    }

    /** Resumes the VastPlayer, flagging a restart when playback has not started yet. */
    private fun resumeVastPlayer() {
        if (adViewModel.session.currentState is VideoState &&
            adViewModel.session.adFormat() == FullscreenAdFormat.VAST
        ) {
            val vastPlayer = binding.vastPlayer
            // Not playing at position 0 or less means playback never began, so a restart is
            // flagged.
            if (!vastPlayer.videoView.isPlaying && vastPlayer.videoView.currentPosition <= 0) {
                vastPlayer.restartPending = true
            }
            vastPlayer.videoView.start()
        }
    }

    private fun setupBottomSheet() {
        bottomSheetBinding = BottomSheetBinding.inflate(layoutInflater)
        bottomSheetDialog.setContentView(bottomSheetBinding.root)
        bottomSheetDialog.setDismissWithAnimation(true)
        // The sheet cannot be dragged or cancelled, so it closes only through the toggle handlers,
        // each ending in onSheetDismissed.
        bottomSheetDialog.behavior.isDraggable = false
        bottomSheetDialog.setCancelable(false)
        bottomSheetBinding.closeSheet.setOnClickListener(::onInfoClicked)
        bottomSheetBinding.infoBar.info.setOnClickListener(::onToggleSheetClicked)

        bottomSheetDialog.setOnDismissListener(::onSheetDismissed)
        bottomSheetDialog.setOnShowListener(::onSheetShown)

        bottomSheetBinding.buttonAbout.setOnClickListener(::onConsentClicked)
        bottomSheetBinding.buttonSystemInfo.setOnClickListener(::onLicenseClicked)
        binding.infoBar.info.setOnClickListener(::onAboutClicked)
    }

    private fun toggleBottomSheet() {
        if (bottomSheetDialog.isShowing) {
            bottomSheetDialog.dismiss()
        } else {
            bottomSheetDialog.show()
        }
    }

    private fun positionCloseButton() {
        // Posting waits until the countdown view is laid out; before that its screen location
        // would be zero.
        binding.countdownClose.post {
            saveCloseButtonPosition()
        }
    }

    private fun saveCloseButtonPosition() {
        val location = IntArray(2)
        binding.countdownClose.getLocationOnScreen(location)
        val closePosition = PointF(location[0].toFloat(), location[1].toFloat())
        // Stores the top-left corner of the countdown view in screen pixels.
        adViewModel.session.closeButtonPosition.set(closePosition)
    }

    private fun bindCloseButton() {
        binding.countdownClose.setClickHandler { onCloseClicked(it) }
        binding.mute.setClickHandler { adViewModel.toggleMute() }
        binding.infoBar.root.setClickHandler { }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
