/*
 * Retries stored billing (burl) requests once the BILLING_REQUEST preference key exists and the
 * network is available. Each request is guarded by its auction id in owner.uniqueAd and sent
 * synchronously, then a BurlSendTask is scheduled on a worker and the request is removed from the
 * pending store. Failures are counted per auction id, and the request is dropped after three.
 */
package io.privonor.wave

class PendingBurlRetry(private val owner: PendingBillingRequests) : () -> Unit {
    override fun invoke() {
        val serviceLocator = AdServiceLocator
        val contextStore = serviceLocator.getContextStore()
        if (contextStore.getPrefs().contains("io.privonor.wave.BILLING_REQUEST") &&
            NetworkUtil.isNetworkAvailable(serviceLocator.getApplicationContext())
        ) {
            val storedRequests = owner.loadPendingRequests()
            for (storedRequest in storedRequests) {
                try {
                    // An auction id already in uniqueAd is skipped and left pending, so the same
                    // auction is not sent twice while its id is recorded.
                    if (!owner.uniqueAd.add(storedRequest.request.trackingParameters.auction.id)) {
                        PrivonorLogger.logException("Failed to call pending burl due to duplicate auction ids")
                        continue
                    }
                    // Blocks this thread; an exception here skips the task, the save and the
                    // removal and goes to the retry counting below.
                    owner.billingTrackerServiceClient.sendBurl().executeBlocking(storedRequest.request)
                    runOnWorker(
                        BurlSendTask(
                            owner,
                            storedRequest.request,
                            storedRequest.adRevenue
                        )
                    )
                    owner.uniqueAd.save()
                    owner.removePendingRequest(storedRequest)
                } catch (e: Exception) {
                    val auctionId = storedRequest.request.trackingParameters.auction.id
                    // The id is released so that a later run can try this auction again.
                    owner.uniqueAd.remove(auctionId)
                    // The retry count is kept in sharedPref under the auction id itself. Example:
                    // a stored 2 gives 2 + 1 = 3, so the request is removed; a stored 0 writes 1
                    // and keeps it pending.
                    val retries = owner.sharedPref.getPrefs().getInt(auctionId, 0)
                    PrivonorLogger.logException("onFailure: failed to call pending burl", e)
                    owner.sentryReport.report(
                        "FAIL_PENDING_BURL", e, null,
                        mapOf(
                            "retry" to retries.toString(),
                            "placement.id" to (storedRequest.request.trackingParameters.placement?.id
                                ?: ""),
                            "placement.type" to (storedRequest.request.trackingParameters.placement?.type?.name
                                ?: ""),
                            "bidder.name" to storedRequest.request.trackingParameters.auction.bidderName,
                            "res.auctionId" to storedRequest.request.trackingParameters.auction.id
                        )
                    )
                    // Give up on the request after the third failed attempt
                    if (retries + 1 >= 3) {
                        owner.removePendingRequest(storedRequest)
                        continue
                    }
                    owner.sharedPref.putValue(auctionId, retries + 1)
                }
            }
        }
    }
}
