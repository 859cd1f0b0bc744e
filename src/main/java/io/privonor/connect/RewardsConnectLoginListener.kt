/*
 * Callback for loginWithRewardsConnect; onFailure also receives the not-initialized error.
 */
package io.privonor.connect

interface RewardsConnectLoginListener {
    fun onSuccess()

    fun onFailure(exception: RewardsConnectException)
}
