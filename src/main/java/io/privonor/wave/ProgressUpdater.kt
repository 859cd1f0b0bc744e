/*
 * Updates the countdown ring once timeRemaining drops below duration: it shows the view, uses
 * duration as the bar's maximum and the remaining time as its progress, and clears the text.
 */
package io.privonor.wave

internal class ProgressUpdater(
  private val duration: Long,
  private val overlay: AdOverlayView
) : (Long) -> Unit {
  override fun invoke(timeRemaining: Long) {
    if (timeRemaining < duration) {
      overlay.binding.countdownClose.showView()
      val countdown = overlay.binding.countdownClose
      countdown.progressBar?.max = duration.toInt()
      countdown.progressBar?.secondaryProgress = duration.toInt()
      countdown.progressBar?.progress = timeRemaining.toInt()
      countdown.countdownText?.text = ""
    }
  }
}
