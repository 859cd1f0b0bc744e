/*
 * When invoked, makes the VAST view's install button container visible and then plays the
 * end-to-start transition on it, loaded with the container's context.
 */
package io.privonor.wave

import android.view.animation.AnimationUtils

class InstallButtonAnimation(private val host: VastUiView) : () -> Unit {
    override fun invoke() {
        host.binding.videoInstallButtonContainer.showView()
        host.binding.videoInstallButtonContainer.startAnimation(
            AnimationUtils.loadAnimation(
                host.container.context,
                R.anim.end_to_start_transition,
            ),
        )
    }
}
