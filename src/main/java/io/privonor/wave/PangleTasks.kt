package io.privonor.wave

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import io.privonor.wave.domain.PrivonorResults

/**
 * Routes Pangle's interstitial callbacks for one cached response to the adapter, as
 * RewardedInteractionListener does for rewarded ads.
 */
internal class InterstitialInteractionListener(
    private val adapter: PangleAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
) : PAGInterstitialAdInteractionListener {
    override fun onAdShowed() = adapter.onAdStarted(cacheableAdResponse)

    override fun onAdClicked() = adapter.trackClick(cacheableAdResponse)

    override fun onAdDismissed() = adapter.onAdClosed(cacheableAdResponse)
}

/**
 * A cached Pangle response whose ad the adapter no longer holds is loaded again: once loaded it is
 * shown, and a failed load is a failed show.
 */
internal class ShowAfterLoadCallback(
    private val adapter: PangleAdapter,
    private val cacheableAdResponse: CacheableAdResponse,
    private val context: android.content.Context,
    private val placementId: String,
    private val type: AdFormat,
) : (AdFormat, PrivonorResults<CacheableAdResponse>) -> Unit {
    override fun invoke(format: AdFormat, result: PrivonorResults<CacheableAdResponse>) = when (result) {
        is PrivonorResults.Success -> adapter.showAd(context, placementId, type)
        is PrivonorResults.Fail -> adapter.handleShowError(cacheableAdResponse, result.exception)
    }
}
