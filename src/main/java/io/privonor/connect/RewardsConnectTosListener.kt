/*
 * Callback for updateTosConsent; onError also receives the not-initialized error.
 */
package io.privonor.connect

interface RewardsConnectTosListener {
    fun onUpdated()

    fun onError(error: RewardsConnectException)
}
