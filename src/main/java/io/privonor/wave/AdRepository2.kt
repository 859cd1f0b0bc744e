/*
 * Declares the contract for an ad store: lookups of cached and pending ads by placement and
 * format, atomic references to the current cached ad, pending ad and ad state, and hooks for the
 * response lifecycle.
 */
package io.privonor.wave

import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

internal interface AdRepository2 {
    fun getCachedAd(placementId: String, format: AdFormat): CacheableAdResponse?

    fun getPendingAd(placementId: String, format: AdFormat): CompanionAd?
    val cachedAdRef: AtomicReference<CacheableAdResponse>
    val pendingAdRef: AtomicReference<CompanionAd>
    fun handleCallback(event: TrackingEvent)

    /**
     * Writing to the sink may throw IOException, which callers have to handle.
     */
    @Throws(IOException::class)
    fun writeAdResponse(callback: AdResponseSink, adResponse: AdResponse?)
    val isEnabled: Boolean
    val isReady: Boolean
    val adStateRef: AtomicReference<AdState>
    fun toAdLoadResult(adViewState: ViewState): AdLoadResult
    fun onAdResponseAccepted(response: AdResponse?)
    fun onAdResponseBillable(response: AdResponse)
}
