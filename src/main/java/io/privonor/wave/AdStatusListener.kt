/*
 * Maps playback events onto the VAST presenter: failures go to the view model's exception
 * reporting, volume changes swap the mute icon, progress moves the state handler and the progress
 * bar, and completion does nothing.
 */
package io.privonor.wave

internal class AdStatusListener(val presenter: VastUiView) : AdStatusCallback {

    override fun onStatusChanged(status: PlaybackEvent) {
        when (status) {
            is PlaybackEvent.Failure -> {
                val exception = status.exception
                // Only an AdException carries its own error code; any other throwable is reported
                // as ERROR_SHOW_AD.
                val errorCode = if (exception is AdException) exception.errorCode else "ERROR_SHOW_AD"
                with(presenter) {
                    viewModel.apply {
                        reportExceptionMap(errorCode, exception, cacheableAd?.adResponse)
                    }
                }
            }
            is PlaybackEvent.VolumeChanged -> {
                presenter.binding.muteButton.setImageResource(
                    if (status.muted) {
                        R.drawable.privonor_btn_mute_24
                    } else {
                        R.drawable.privonor_btn_unmute_white
                    }
                )
            }
            is PlaybackEvent.Progress -> {
                val currentMs = status.currentMs
                val totalMs = status.totalMs
                with(presenter) {
                    viewModel.stateHandler.updateProgress(currentMs)
                    // All values are milliseconds: at 5000 of 30000 ms the bar is one sixth full,
                    // and the secondary progress always sits at the end.
                    binding.progressBar.max = totalMs
                    binding.progressBar.secondaryProgress = totalMs
                    binding.progressBar.progress = currentMs
                }
            }
            is PlaybackEvent.Completed -> { }
        }
    }
}
