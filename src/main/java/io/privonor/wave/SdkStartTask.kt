package io.privonor.wave

import io.privonor.wave.api.config.service.v1.ConfigRequest
import io.privonor.wave.sdk.PrivonorInitializationListener
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK's start, on a worker: stores the app key, follows activity lifecycle events, clears the
 * caches of another SDK version and old media (once a process), then requests the SDK config.
 * The listener hears the result on the main thread.
 */
internal class SdkStartTask(
    private val appKey: String?,
    private val listener: PrivonorInitializationListener?,
) : () -> Unit {
    override fun invoke() {
        val locator = AdServiceLocator
        try {
            appKey?.let { locator.contextStore.putValue("io.privonor.wave.sdk.hash", it) }
            if (started.compareAndSet(false, true)) {
                locator.applicationContext.registerActivityLifecycleCallbacks(locator.activityLifecycleHandler)
                locator.eventRepository.handleNewSdkVersion()
                locator.eventRepository.cleanMediaCache()
                locator.bridge.registerNetworks()
            }
            val call = locator.configGrpcService.requestConfig()
            val config = call.executeBlocking(ConfigRequest(preferred_languages = listOf(Locale.getDefault().toLanguageTag())))
            PrivonorLogger.logMessage("PrivonorWave#initialize: config received: $config")
            // Its consent section: the consent config it names is downloaded and stored.
            TcfConfigCallback(locator.installTracker).onSuccess(call, config)
            listener?.let { runOnMainThread(InitializationCompletedCallback(it)) }
        } catch (e: Exception) {
            PrivonorLogger.logError("PrivonorWave#initialize: the SDK could not start", e)
            if (locator.isInitialized()) {
                locator.errorReporter().report("SDK_INITIALIZATION_FAILED", e)
            }
            val exception = AdException("Unable to initialize the SDK: ${e.message}", e, "SDK_INITIALIZATION_FAILED")
            listener?.let { runOnMainThread { it.onInitializationFailed(exception) } }
        }
    }

    private companion object {
        val started = AtomicBoolean()
    }
}
