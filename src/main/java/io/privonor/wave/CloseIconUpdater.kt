/*
 * When invoked, leaves exactly one of the overlay's three controls visible: the close view for a
 * teaser or the skip view for a video, enabled and drawn according to type.
 */
package io.privonor.wave

internal class CloseIconUpdater(
  private val target: AdOverlayView.ControlTarget,
  private val overlay: AdOverlayView,
  private val type: ControlType
) : () -> Unit {
  override fun invoke() {
    val icon = when (target) {
      AdOverlayView.ControlTarget.Teaser -> overlay.binding.close
      AdOverlayView.ControlTarget.Video -> overlay.binding.skipVideo
    }
    // All three are hidden first because the chosen icon is one of them; showing it afterwards
    // keeps it visible.
    overlay.binding.countdownClose.hideViewGone()
    overlay.binding.close.hideViewGone()
    overlay.binding.skipVideo.hideViewGone()

    icon.showView()
    icon.isEnabled = true
    val alternativeIcon = when (type) {
      ControlType.FASTFORWARD -> R.drawable.ic_privonor_full_ad_fast_forward
      ControlType.SKIP -> R.drawable.ic_privonor_full_ad_skip
      ControlType.CLOSE -> R.drawable.ic_privonor_full_ad_close
    }
    icon.setImageResource(alternativeIcon)
  }
}
