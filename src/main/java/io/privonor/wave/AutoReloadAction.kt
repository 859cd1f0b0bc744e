/*
 * Loads the same placement and format again when auto reload is enabled and the stored count
 * allows it, and bumps that count in memory and in shared preferences.
 */
package io.privonor.wave

internal class AutoReloadAction(
    private val loader: AdLoadManager,
    private val cacheableAd: CacheableAdResponse
) : () -> Unit {
    override fun invoke() {
        with(loader.metadataRepository) {
            // The memory cache is read first; on a miss the flag falls back to shared preferences,
            // defaulting to false, and is then kept in memory.
            val isAutoReload = MetadataRepository.memoryCache["io.privonor.wave.AUTO_RELOAD_KEY"] as? Boolean
                ?: sharedPref.getPreferences().getBoolean("io.privonor.wave.AUTO_RELOAD_KEY", false)
                    .also { MetadataRepository.memoryCache["io.privonor.wave.AUTO_RELOAD_KEY"] = it }

            val autoReloadCounts = getAutoReloadCount()

            // Counts 0, 1 and 2 pass, so once the count reaches 3 no further reload is made.
            if (isAutoReload && autoReloadCounts <= 2) {
                loader.metadataRepository.apply {
                    val count = getAutoReloadCount() + 1
                    MetadataRepository.memoryCache["io.privonor.wave.AUTO_RELOAD_COUNT_KEY"] = count
                    sharedPref.putValue("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", count)
                }

                loader.loadAd(
                    placementId = cacheableAd.placementId,
                    placementType = cacheableAd.adResponse.adResponseInfo.adFormat,
                    listener = null
                )
            }
        }
    }
}
