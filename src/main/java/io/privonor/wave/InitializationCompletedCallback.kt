/*
 * Adapts a PrivonorInitializationListener to a no-argument function and forwards each call to
 * onInitializationCompleted.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorInitializationListener

internal class InitializationCompletedCallback(private val listener: PrivonorInitializationListener) : () -> Unit
{
    override fun invoke()
    {
        listener.onInitializationCompleted()
    }
}
