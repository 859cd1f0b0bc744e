/*
 * Records a completed install-prompt template as an AdState of template URL, the given path and
 * params (empty when null), under a key built from the placement, writing it both to the in-memory
 * cache and to the repository's preferences.
 */
package io.privonor.wave

internal class TemplateCompleteAction(
    private val adData: PrivonorExt.InstallPrompt,
    private val adapter: AdDependencies
): Function2<Placement, String, Unit> {
    override fun invoke(placement: Placement, path: String) {
        val adState =
            AdState(adData.templateUrl, path, adData.params ?: "")
        PrivonorLogger.logMessage("DefaultAdAdapter#onComplete: path: $path")
        val metadataRepository = adapter.metadataRepository
        // For example, placement "home" gives "home_<type>_io.privonor.wave.INSTALL_PROMPT".
        val key = arrayOf(placement.placementId, placement.type.toString(), "io.privonor.wave.INSTALL_PROMPT")
            .joinToString("_")
        MetadataRepository.installPromptCache[key] = adState
        metadataRepository.prefs.putValue(key, adState)
    }
}
