/*
 * Turns each ad impression event into a PrivonorAdImpression, logs it, and starts one background
 * ImpressionDispatchTask for each listener held by the owning NotifyRepository.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdImpression
import io.privonor.wave.sdk.PrivonorImpressionDataListener
import java.util.Locale

internal class ImpressionDispatcher(
    private val owner: NotifyRepository,
) : (AdImpressionEvent) -> Unit {

    override fun invoke(event: AdImpressionEvent) {
        val tracking = event.trackingParameters
        // A missing user id, placement id or format becomes an empty string. The bidder name is
        // lowercased with Locale.ROOT so the result does not depend on the device locale. Revenue
        // is divided by 1000 and stays null when absent.
        val impressionData =
            PrivonorAdImpression(
                tracking.user.ext?.externalUserId ?: "",
                tracking.placement?.id ?: "",
                tracking.placement?.format?.name ?: "",
                tracking.auction.bidder_name.lowercase(Locale.ROOT),
                event.revenue?.div(1000),
            )

        PrivonorLogger.logMessage(
            "Notifying impression data listeners; data: " + impressionData.allData,
        )

        owner.impressionListeners.forEach { listener: PrivonorImpressionDataListener ->
            runInBackground(ImpressionDispatchTask(listener, impressionData))
        }
    }
}
