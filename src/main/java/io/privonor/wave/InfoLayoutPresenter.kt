/*
 * Shows and hides the ad screen's info layout as a bottom sheet. Showing moves the layout into the
 * container, picks its background and, on a return to a VAST view, tracks the event again. Hiding
 * pauses the VAST player and marks the ad not visible.
 */
package io.privonor.wave

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

internal class InfoLayoutPresenter(
    private val binding: ActivityBinding,
    private val viewModel: AdViewModel,
    private val mraidEngine: MraidEngine
) : BottomSheetHandler {

    override fun setInfoClickListener(onInfoClick: (infoLayout: FrameLayout) -> Unit) {
        binding.infoButton.setOnClickListener {
            onInfoClick.invoke(binding.infoLayout)
        }
    }

    override fun onHide(isReturning: Boolean) {
        binding.infoLayout.setBackgroundColor(Color.WHITE)
        binding.vastUiView.player.pause()
        viewModel.viewTracker.visible = false
    }

    override fun onShow(isReturning: Boolean) {
        // Ensure a single parent before re-adding the layout to the container
        (binding.infoLayout.parent as ViewGroup).removeView(binding.infoLayout)
        // White when an MRAID WebView exists and is visible; black when it is missing or hidden.
        val color = mraidEngine.webView
            ?.takeIf { it.visibility == View.VISIBLE }
            ?.let { Color.WHITE }
            ?: Color.BLACK
        binding.container.addView(binding.infoLayout)
        binding.infoLayout.setBackgroundColor(color)

        if (isReturning) {
            // Only a returning VAST main view sends its tracking event again, but every return
            // marks the tracker visible.
            if (viewModel.stateHandler.getViewState() is MainViewState) {
                if ((viewModel.stateHandler.getViewState() as MainViewState).viewType == MainViewType.VAST) {
                    binding.vastUiView.trackEvent(viewModel.stateHandler.getAdResponse())
                }
            }
            viewModel.viewTracker.visible = true
        }
    }
}
