/*
 * Receives the downloaded TCF config text, which may be null, and finishes the config update: it
 * clears presenting, attaches the text to the model, saves the model as JSON and then raises the
 * flag for the updated consent screen.
 */
package io.privonor.wave

import androidx.core.content.edit

class TcfConfigSuccessHandler(
    private val repository: ConsentManager,
    private val tcfModel: TcfModel,
) : (String?) -> Unit {
    override fun invoke(tcfConfig: String?) {
        repository.presenting.set(false)
        WaveLogger.logInfo("TCFRepository#onSuccess: receive tcfConfig but isNull? ${tcfConfig == null}")
        tcfModel.rawConfig = tcfConfig
        // A serialization or save failure is logged and, once ServiceRegistry is initialized,
        // reported as a warning; it does not stop the flag below from being set.
        try {
            repository.preferences.sharedPreferences.edit {
                putString("io.privonor_TCF_MODEL", tcfModel.toJsonString())
            }
        } catch (e: Exception) {
            WaveLogger.logWarning("tryOptional WARNING", e)
            if (ServiceRegistry.isInitialized()) {
                ServiceRegistry.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
            } else {
                WaveLogger.logDeveloperHint("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
        repository.preferences.sharedPreferences.edit {
            putBoolean(
                "io.privonor_NEED_TO_SHOW_UPDATED_CONSENT_SCREEN",
                true,
            )
        }
    }
}
