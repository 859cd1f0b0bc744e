/*
 * Callable task that builds one SuccessfulImpression from the request's tracking parameters and
 * its optional revenue, then passes it to every callback in the notifier's adEventCallbacks.
 */
package io.privonor.wave

class BurlSendTask(
	private val owner: PendingBillingRequests,
	private val impression: AuctionRequest,
	private val revenue: Double?,
) : () -> Unit {
	override fun invoke() {
		val notifier = owner.adStateNotifier
		val adParameters = impression.tracking
		PrivonorLogger.logInfo("Triggering successful impression")
		val successfulImpression = SuccessfulImpression(adParameters, revenue)
		for (listener in notifier.adEventCallbacks) {
			listener(successfulImpression)
		}
	}
}
