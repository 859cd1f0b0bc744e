/*
 * Generic callback; canUseRewardsConnect reports a Boolean result or a not-initialized error.
 */
package io.privonor.connect

interface RewardsConnectListener<T> {
    fun onResult(result: T)

    fun onError(error: RewardsConnectException)
}
