/*
 * Handles the gRPC reply to a CMP config request. Failure logs, clears presenting and sends an
 * error report. Success records the update time, stores the config version, and, when the response
 * has a TCF config with a URL, fetches that URL through CmpConfigDownloadCallback, which gets a
 * TcfConfigSuccessHandler that later saves the model; every other outcome clears presenting at
 * once.
 */
package io.privonor.wave

import androidx.core.content.edit
import com.squareup.wire.GrpcCall
import java.io.IOException

internal class TcfConfigCallback(
    private val repository: ConsentManager,
) : GrpcCall.Callback<CmpConfigRequest, CmpConfigResponse> {
    override fun onFailure(call: GrpcCall<CmpConfigRequest, CmpConfigResponse>, exception: IOException) {
        WaveLogger.logError("TCFRepository#onFailure: error calling config", exception)
        // Failure clears presenting here; when a config URL is fetched this callback leaves it
        // set for TcfConfigSuccessHandler to clear.
        repository.presenting.set(false)
        sendSentryError(
            sentryReport = repository.sentryReport,
            errorCode = "CMP_CONFIG_REQUEST_FAILED",
            throwable = exception,
        )
    }

    override fun onSuccess(call: GrpcCall<CmpConfigRequest, CmpConfigResponse>, response: CmpConfigResponse) {
        // Written on every success, even when the response has no TCF config.
        repository.preferences.sharedPreferences.edit {
            putLong(
                "io.privonor_LAST_UPDATE_OF_CONFIG",
                System.currentTimeMillis(),
            )
        }

        response.tcf?.let { config ->
            WaveLogger.logInfo("TCFRepository#onSuccess: constructing TCF Model")

            // Built from the config alone; its rawConfig is filled in later by
            // TcfConfigSuccessHandler.
            val tcfModel = TcfModel(
                config,
                null,
                null,
            )

            // The version is saved before any fetch, so it stays stored even if the download fails
            // or the URL is null.
            config.version?.let {
                val version = it.toInt()
                repository.preferences.sharedPreferences.edit {
                    putInt(
                        "io.privonor_CURRENT_CONFIG_VERSION",
                        version,
                    )
                }
            }

            val tcfUrl = config.url

            // Holds the model, so the downloaded text is attached to this same instance.
            val tcfConfigSuccessCallback = TcfConfigSuccessHandler(
                repository,
                tcfModel,
            )

            WaveLogger.logInfo("TCFRepository#getAdditionalConfig: calling url: $tcfUrl")

            // With no URL nothing is fetched and the model is never saved; presenting is
            // cleared.
            if (tcfUrl != null) {
                repository.httpCall.fetch(
                    url = tcfUrl,
                    callback = CmpConfigDownloadCallback(
                        tcfUrl,
                        tcfConfigSuccessCallback,
                        repository,
                    ),
                )
            } else {
                repository.presenting.set(false)
            }
        } ?: run {
            // Only the update time has been stored for this response.
            WaveLogger.logInfo("TCFRepository#onSuccess: no config in response")
            repository.presenting.set(false)
        }
    }
}
