package io.privonor.wave.sdk

/** Hears the consent screen (CMP): shown, then finished (closed, or not needed at all). */
interface PrivonorCMPListener {
    fun onPresented()

    fun onFinished()
}
