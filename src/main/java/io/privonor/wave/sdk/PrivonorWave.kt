package io.privonor.wave.sdk

import android.app.Application
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.SdkStartTask
import io.privonor.wave.runOnWorker

/**
 * The ads SDK's public start.
 */
object PrivonorWave {
    /**
     * Starts the SDK with the app's [appKey]: the SDK's services are built, activity lifecycle
     * events are followed, and the SDK's config is requested. [listener] hears on the main thread
     * whether the start succeeded. A later call keeps the key already given when its own is null.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        application: Application,
        appKey: String? = null,
        listener: PrivonorInitializationListener? = null,
    ) {
        AdServiceLocator.initialize(application)
        runOnWorker(SdkStartTask(appKey, listener))
    }

    /*
     * Comes with the holder of the show listeners, AdShowController (NotifyRepository), which the
     * full-screen ads bring in. io.belriza's IntegrationManager finds it by its name.

    @JvmStatic
    fun addAdImpressionDataListener(listener: PrivonorImpressionDataListener) {
        AdServiceLocator.deviceInfo.impressionListeners.add(listener)
    }
     */
}
