package io.privonor.wave

/**
 * The hook into a mediation network's impressions. Subclasses must implement registerListeners;
 * isValid permits every impression unless it is overridden to return false.
 */
public abstract class ConsentDataStore(val appCompatibilityClassName: String) {

    /**
     * Sets the callback that receives impression and close events for the ad network.
     */
    abstract fun registerListeners(callback: ImpressionCallback)

    /**
     * Returns whether the impression described by [impressionData] may be shown.
     *
     * Returns false to stop the impression, true to allow it. The default allows it.
     */
    open fun isValid(impressionData: ImpressionData2): Boolean = true


    interface ImpressionCallback {
        fun onImpression(impressionData: ImpressionData2)
        fun onClose()
    }
}
