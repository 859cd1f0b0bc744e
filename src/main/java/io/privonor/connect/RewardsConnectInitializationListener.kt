package io.privonor.connect

/**
 * Receives the result of RewardsConnect initialization.
 *
 * [onInitializationCompleted] is called after initialization finishes, whether it succeeds or
 * fails.
 */
interface RewardsConnectInitializationListener {
    /**
     * On failure, check status.cause, which may still be null.
     */
    fun onInitializationCompleted(status: RewardsConnectInitializationStatus)
}
