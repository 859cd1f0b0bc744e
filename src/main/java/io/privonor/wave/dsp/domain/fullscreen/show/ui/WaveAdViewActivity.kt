package io.privonor.wave.dsp.domain.fullscreen.show.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.AdViewModel
import io.privonor.wave.AdViewType
import io.privonor.wave.ClickTrackingEvent
import io.privonor.wave.EmptyParcelable
import io.privonor.wave.MainViewState
import io.privonor.wave.MraidCloseTask
import io.privonor.wave.MraidUIView
import io.privonor.wave.SdkViewModelFactory
import io.privonor.wave.SignalParcelable
import io.privonor.wave.SingletonParcelable
import io.privonor.wave.TrackingEvent
import io.privonor.wave.VastUiView
import io.privonor.wave.cacheableAdResponse
import io.privonor.wave.databinding.WaveAdViewBinding
import io.privonor.wave.ext.ClickHandler
import io.privonor.wave.ext.setClickHandler
import io.privonor.wave.openUrl
import io.privonor.wave.threading.cpuExecutor
import io.privonor.wave.threading.uiExecutor
import io.privonor.wave.vastAdResponse
import io.privonor.wave.databinding.BottomSheetBinding
import io.privonor.wave.di.ApplicationContextHolder
import io.privonor.wave.ui.BaseActivity
import io.privonor.wave.ui.license.LicenseActivity
import java.util.concurrent.TimeUnit

/**
 * Fullscreen UI Activity that shows a fullscreen ad.
 * Handles UI and all user interaction, delegating ad logic to ViewModel.
 * The ad's views and states are MraidUIView's (an MRAID page) or VastUiView's (a video), over the
 * AdViewModel that SdkViewModelFactory builds from the intent's extras.
 */
class WaveAdViewActivity : BaseActivity() {

    private val applicationContextHolder = ApplicationContextHolder

    private val mraidEngine = AdServiceLocator.keyValueStore

    internal lateinit var binding: WaveAdViewBinding
    private lateinit var bottomSheetBinding: BottomSheetBinding
    /**
     * Set in onPause and consumed in onResume, so RESUME is tracked only after a pause, never on
     * the first resume after creation.
     */
    private var paused: Boolean = false

    // The sheet's dialog, bottomSheetDialog, is the base screen's.
    private val adViewModel by lazy { ViewModelProvider(this, SdkViewModelFactory(this, intent.extras))[AdViewModel::class.java] }
    private val stateController by lazy {
        if (adViewModel.stateHandler.adType == AdViewType.VAST) VastUiView(adViewModel, binding, mraidEngine)
        else MraidUIView(adViewModel, binding, mraidEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any failure during setup tracks the error off the UI thread and closes the activity.
        try {
            binding = WaveAdViewBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // The base screen's window: its bars hidden, the insets applied to the ad's views.
            setupWindowInsets(binding.root, binding.root)
            // The ad is initialised on the CPU executor, so its results reach the UI through the
            // observers. (AdViewModel reads the ad from the cache as it is made.)
            // cpuExecutor(InitAdTask(adViewModel))
            stateController.prepare()
            setupBottomSheet()
            setupObservers()
            stateController.start(this)
            positionCloseButton()
            bindClickTargets()

            bindCloseButton()
            // Runs after bindCloseButton, so this handler replaces the empty one set there.
            binding.infoBar.root.setClickHandler(ClickHandler)
        } catch (e: Exception) {
            cpuExecutor { adViewModel.sendSentryError("ERROR_SHOW_AD", e, adViewModel.cacheableAdResponse?.adResponse) }
            finish()
        }
    }

    override fun onDestroy() {
        val mraidSession = mraidEngine
        val ad = adViewModel.cacheableAdResponse
        val isVast = adViewModel.stateHandler.adType == AdViewType.VAST
        // Keep the MRAID web view alive for a moment when an end card or MRAID creative is still on screen
        val closeDelay = if (ad != null) {
            when (adViewModel.stateHandler.currentState()) {
                is SignalParcelable, EmptyParcelable ->
                    if (isVast && !adViewModel.vastAdResponse?.htmlResource.isNullOrEmpty()) 1000 else 0
                is MainViewState ->
                    if (!isVast) 1000 else 0
                SingletonParcelable -> 0
            }
        } else {
            0
        }

        val closeTask = MraidCloseTask(mraidSession)
        // Immediate teardown: the session flags are reset and the web view is detached from its
        // parent before it is destroyed, so no layout keeps a destroyed view.
        if (closeDelay == 0) {
            // MraidCloseTask: MraidEngine.destroy resets the flags, detaches and destroys the view,
            // and forgets it; the engine's callback is dropped.
            closeTask()
        } else {
            // With a delay, MraidCloseTask performs the teardown on the UI executor once the delay
            // has elapsed.
            uiExecutor(closeDelay.toLong(), TimeUnit.MILLISECONDS, closeTask)
        }

        // The screen's timer stops with it.
        adViewModel.viewTracker.stop()
        super.onDestroy()
    }

    override fun onPause() {
        paused = true
        // While the bottom sheet is open, onSheetShown has already paused the tracker and the
        // player.
        if (!bottomSheetDialog.isShowing) {
            // The screen's timer (countdowns, the video's end) stops counting while paused.
            adViewModel.viewTracker.visible = false
            pauseVastPlayer()
        }
        // No PAUSE event is tracked when the pause is part of closing the activity.
        if (!isFinishing) {
            adViewModel.cacheableAdResponse?.let {
                adViewModel.handleCallback(TrackingEvent("PAUSE"))
            }
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // While the sheet is open everything stays paused; onSheetDismissed resumes it.
        if (!bottomSheetDialog.isShowing) {
            adViewModel.viewTracker.visible = true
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
            adViewModel.cacheableAdResponse?.let {
                adViewModel.handleCallback(TrackingEvent("RESUME"))
            }
        }
    }

    override fun onBackPressed() {
        // Disable back button
    }

    private fun setupObservers() {
        with(adViewModel) {
            // A click leads to a URL: opened outside the ad.
            clickUrl.observe(this@WaveAdViewActivity) { url -> openUrl(url) }
            clickUrlLive.observe(this@WaveAdViewActivity) { url -> url?.let(::openUrl) }

            // The ad could not be read from the cache.
            errorData.observe(this@WaveAdViewActivity) { finish() }

            // A video's end card: the VAST view loads its stored image (or HTML page) and its click.
            vastResponse.observe(this@WaveAdViewActivity) { (stateController as? VastUiView)?.loadCompanion() }

            closeAction.observe(this@WaveAdViewActivity) {
                // The playback position is saved before the activity finishes.
                pauseVastPlayer()
                finish()
            }
        }
    }

    /* The dsp view model's observers, which AdViewModel's above stand for:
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
     */

    private fun onCloseClicked(view: View) {
        // A playing VAST video is stopped and its view removed before the state changes.
        val currentState = adViewModel.stateHandler.currentState()
        if (currentState is MainViewState && adViewModel.stateHandler.adType == AdViewType.VAST) {
            with(binding.vastPlayer) {
                stop()
                removeView(videoView)
            }
        }
        // CLOSE is tracked with no tracking URLs.
        val trackingUrls = emptyList<String>()
        val ad = adViewModel.cacheableAdResponse
        if (ad != null) {
            val clickInfo = adViewModel.buildClickInfo(adViewModel.toAdLoadResult(currentState))
            cpuExecutor { adViewModel.handleCallback(ClickTrackingEvent("CLOSE", clickInfo, trackingUrls)) }
        }
        // The next state is derived from the current one, so each close click advances one step.
        stateController.transitionTo(stateController.nextState(currentState))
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
        adViewModel.viewTracker.visible = true
        resumeVastPlayer()
    }

    private fun onSheetShown(dialog: DialogInterface) {
        adViewModel.viewTracker.visible = false
        pauseVastPlayer()
    }

    /** Binds the click listener of the close button. */
    private fun bindClickTargets() {
        binding.closeButton.setOnClickListener(::onCloseClicked)
    }

    /** Pauses the VastPlayer and remembers its playback position. */
    private fun pauseVastPlayer() {
        if (adViewModel.stateHandler.currentState() is MainViewState &&
            adViewModel.stateHandler.adType == AdViewType.VAST
        ) {
            val vastPlayer = binding.vastPlayer
            // The position is stored before pausing so playback can continue from it.
            vastPlayer.resumePosition = vastPlayer.videoView.currentPosition
            vastPlayer.videoView.pause()
        }
    }

    /** Resumes the VastPlayer, flagging a restart when playback has not started yet. */
    private fun resumeVastPlayer() {
        if (adViewModel.stateHandler.currentState() is MainViewState &&
            adViewModel.stateHandler.adType == AdViewType.VAST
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

    override fun setupBottomSheet() {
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
        adViewModel.stateHandler.touchDown.set(closePosition)
    }

    private fun bindCloseButton() {
        binding.countdownClose.setClickHandler { onCloseClicked(it) }
        // The mute button is VastUiView's (the player's sound).
        // binding.mute.setClickHandler { adViewModel.toggleMute() }
        binding.infoBar.root.setClickHandler { }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
