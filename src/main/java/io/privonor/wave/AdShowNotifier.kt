/*
 * Keeps listener lists for ad shows and ad events; notifyAdShow runs every show callback
 * synchronously, in the order they were added.
 */
package io.privonor.wave

@ProguardKeep
class AdShowNotifier {
    val adShowCallbacks: MutableList<(CacheableAdResponse) -> Unit> = mutableListOf()
    val adEventCallbacks: MutableList<(AdImpressionEvent) -> Unit> = mutableListOf()

    fun notifyAdShow(ad: CacheableAdResponse) {
        SdkLogger.logMessage("Triggering ad show init")
        adShowCallbacks.forEach {
            it.invoke(ad)
        }
    }
}
