/*
 * Outcome handed to RewardsConnectInitializationListener; cause defaults to null, and isSuccess
 * and isFailure just compare state.
 */
package io.privonor.connect

class RewardsConnectInitializationStatus(
    val state: State,
    val cause: RewardsConnectException? = null,
) {
    enum class State {
        SUCCESS,
        FAILURE,
    }

    val isSuccess: Boolean
        get() = state == State.SUCCESS

    val isFailure: Boolean
        get() = state == State.FAILURE
}
