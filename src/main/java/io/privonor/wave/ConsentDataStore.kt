package io.privonor.wave

/**
 * Subclasses must implement setListener; isImpressionAllowed permits every impression unless it is
 * overridden to return false.
 */
public abstract class ConsentDataStore(val adNetworkBaseClassName: String) {

    /**
     * Sets the callback that receives impression and close events for the ad network.
     */
    abstract fun setListener(listener: ImpressionCallback)

    /**
     * Returns whether the impression described by [impressionData] may be shown.
     *
     * Returns false to stop the impression, true to allow it. The default allows it.
     */
    open fun isImpressionAllowed(impressionData: ImpressionData2): Boolean = true


    interface ImpressionCallback {
        fun onImpression(impressionData: ImpressionData2)
        fun onClose()
    }
}
