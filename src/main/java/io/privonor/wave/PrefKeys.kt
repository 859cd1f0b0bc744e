package io.privonor.wave

/**
 * The preference keys of a placement's cached ad and of what goes with it, as the ad cache writes
 * them.
 */
internal object PrefKeys {
    fun adKey(placementId: String, type: String) = "${placementId}_$type"

    fun rewardedKey(placementId: String, type: String) = "${placementId}_${type}_io.privonor.wave.AD_REWARD"

    fun statusKey(placementId: String, type: String, requestId: String) =
        "${placementId}_${type}_${requestId}_io.privonor.wave.AD_STATUS"

    fun installPromptKey(placementId: String, type: String) = "${placementId}_${type}_io.privonor.wave.INSTALL_PROMPT"

    /**
     * The placement's own auto-reload key. The reload count is kept for all placements together
     * (AUTO_RELOAD_COUNT_KEY) and outlives a cleared ad, so that expiry can stop reloading.
     */
    fun autoReloadKey(placementId: String) = "${placementId}_io.privonor.wave.AUTO_RELOAD_KEY"
}
