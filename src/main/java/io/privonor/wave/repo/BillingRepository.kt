package io.privonor.wave.repo

import io.privonor.joshi.k0
import io.privonor.wave.api.billing_tracker.service.v1.NotifyRequest

/**
 * Only nests the pending-request data class; the outer class holds no state of its own here.
 */
class BillingRepository {
    /**
     * Holds a pending billing notification request together with its ad revenue.
     *
     * @param request Billing notification request payload.
     * @param adRevenue Optional ad revenue associated with the request.
     */
    @k0
    data class PendingRequestInfo(
        val request: NotifyRequest,
        val adRevenue: Double? = null
    )
}
