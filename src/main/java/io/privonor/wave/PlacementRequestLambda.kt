/*
 * Posts a PlacementAction for each received placement ID to the worker.
 */
package io.privonor.wave

class PlacementRequestLambda(private val owner: BannerAdHandler) : (String) -> Unit {
    override fun invoke(placementId: String) {
        postToWorker(PlacementAction(owner, placementId))
    }
}
