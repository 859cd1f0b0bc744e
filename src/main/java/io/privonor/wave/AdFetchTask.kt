/*
 * Runs one placement parse as a no-argument function and passes the parsed VastModel, or the
 * caught exception after logging it, to the optional listener.
 */
package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults

class AdFetchTask(
    val owner: ParserRepository,
    val placementId: String,
    val callback: ResultListener<VastModel>?
) : () -> Unit {
    override fun invoke() {
        try {
            val vastModel = owner.parse(placementId)
            callback?.onComplete(PrivonorResults.Success(vastModel))
        } catch (e: Exception) {
            PrivonorLogger.logException(e)
            callback?.onComplete(PrivonorResults.Fail(null, e))
        }
    }
}
