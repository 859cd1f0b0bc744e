/*
 * Relays the result of an ad load to the listeners held in the registry's holdersOf() map, keyed
 * by the result string. On either outcome the entry's consumed flag is cleared, each listener is
 * told, and the entry is removed.
 */
package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.sdk.PrivonorLoadAdObserver

class AdHandler(private val adRegistry: AdManager2) : PrivonorLoadAdObserver {


    override fun onComplete(result: PrivonorResults<String>) {
        when (result) {
            is PrivonorResults.Fail -> {
                PrivonorLogger.debug("AdHandler#onComplete: ")
                // On failure listeners get the exception; on success they get the holder's
                // placementId instead.
                adRegistry.holdersOf().get(result.result)?.let {
                    it.consumed.set(false)
                    for (listener in it.listeners) {

                        listener.onError(result.exception)
                    }
                }
                // Removal runs even when no entry matched, so a later result with the same key
                // finds nothing.
                adRegistry.holdersOf().remove(result.result)
            }

            is PrivonorResults.Success -> {
                adRegistry.holdersOf().get(result.result)?.let {
                    it.consumed.set(false)
                    for (listener in it.listeners) {
                        listener.onComplete(it.placementId)
                    }
                }
                adRegistry.holdersOf().remove(result.result)
            }
        }
    }
}
