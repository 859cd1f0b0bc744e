/*
 * Completes a burl call for one bid. On failure it logs the error and reports it unless it is an
 * internal gRPC error. It then records the failure under the bid's auction id and adds the
 * impression with its bid price to the owner's stored pending requests. On success it starts a
 * send task on a worker and records a success.
 */
package io.privonor.wave

class BurlCallback(
    private val owner: PendingBillingRequests,
    private val bid: RequestAdResponse,
    private val impression: AuctionRequest
) : Function2<Unit?, Exception?, Unit> {
    override fun invoke(
        result: Unit?,
        exception: Exception?
    ) {
        if (exception != null) {
            WaveLogger.error("onFailure: failed to call burl", exception)
            // Internal gRPC errors are only logged; every other failure is also sent as a
            // FAIL_BURL report with the bid attached.
            if (!exception.isInternalGrpcError) {
                owner.sentryReport.sendSentryError(
                    "FAIL_BURL",
                    exception,
                    bid
                )
            }
            owner.uniqueAd.recordFailure(bid.bidResponse.auctionId)
            // The price may be null when the bid carries none; it is stored as null rather than
            // skipped.
            val pendingRequest = PendingBillingRequests.PendingRequestInfo(
                impression,
                bid.price?.amount,
            )
            // The whole stored set is loaded, copied into a mutable set, extended and saved back,
            // so the earlier pending entries are kept.
            owner.loadPendingRequests()
                .toMutableSet()
                .apply { add(pendingRequest) }
                .also { owner.savePendingRequests(it) }
        } else {
            WaveLogger.debug("onSuccess: burl is called")
            BurlSendTask(
                owner,
                impression,
                bid.price?.amount,
            ).runOnWorker()
            owner.uniqueAd.recordSuccess()
        }
    }
}
