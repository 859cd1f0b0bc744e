/*
 * Posts a retry of pending billing URLs from the owner's billing repository to the worker.
 */
package io.privonor.wave

internal class BillingRefreshTask(
    private val owner: AdManager2,
) : () -> Unit {
    override fun invoke() {
        postToWorker(PendingBurlRetry(owner.billingRepository))
    }
}
