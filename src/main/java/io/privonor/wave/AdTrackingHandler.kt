package io.privonor.wave

import java.io.IOException

internal class AdTrackingHandler(
    private val s2sRepository: ViewTracker,
    private val billingRepository: PendingBillingRequests,
    private val eventTrackingRepository: EventTracker
) : BannerAction {

    override fun onAdStarted(
        url: String,
        adResponse: AdResponse
    ) {
        // The billing URL is sent for every ad, while view and click go through the S2S repository
        // only for privonor ads.
        billingRepository.sendBurl(adResponse)
        if (adResponse.isPrivonorAd())
            s2sRepository.triggerView(url, adResponse)
        eventTrackingRepository.track(TrackingEvent("START"), adResponse)
    }

    @Throws(IOException::class)
    override fun resolveClickUrl(
        url: String,
        adResponse: AdResponse
    ): String {
        // The click event is recorded before the URL is resolved, so it is logged even if
        // sendClick throws.
        eventTrackingRepository.track(TrackingEvent("CLICKTRACKING", listOf(url)), adResponse)

        // Non-privonor ads open the given URL unchanged.
        return if (adResponse.isPrivonorAd()) {
            s2sRepository.sendClick(url, adResponse).redirectUrl ?: url
        } else {
            url
        }
    }
}
