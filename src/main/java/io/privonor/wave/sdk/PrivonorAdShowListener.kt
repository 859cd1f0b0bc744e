package io.privonor.wave.sdk

/**
 * Hears what becomes of PrivonorWave.showAd for an interstitial.
 */
interface PrivonorAdShowListener {
    fun onError(exception: Exception)

    /** The cached ad expired before it was shown. */
    fun onAdExpired()
}

/**
 * Hears what becomes of PrivonorWave.showAd for a rewarded ad, and its reward.
 */
interface PrivonorRewardedAdShowListener : PrivonorAdShowListener {
    /** The ad was watched to its end: the user earns [amount]. */
    fun onAdRewarded(amount: Float)
}
