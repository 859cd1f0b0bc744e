/*
 * Handles a loaded banner ad response: it clears the placement's loading flag, stores the response
 * in the repository and schedules a BannerAdShowTask with the listener to display it.
 */
package io.privonor.wave

import io.privonor.wave.sdk.banner.PrivonorBannerAdListener

class BannerAdLoadedHandler(
    private val controller: BannerAdHandler,
    private val listener: PrivonorBannerAdListener,
) : (CacheableAdResponse) -> Unit {
    override fun invoke(response: CacheableAdResponse) {
        // The loading flag is cleared before the show task is queued, so the placement already
        // counts as not loading when that task runs.
        controller.loadingStates[response.placementId] = false
        controller.adRepository.writeAdResponse(response)
        runTask(
            BannerAdShowTask(
                listener = listener,
                controller = controller,
                response = response,
            )
        )
    }
}
