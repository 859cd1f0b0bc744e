package io.privonor.wave.sdk

import android.app.Application
import android.content.Context
import io.privonor.wave.AdFormat
import io.privonor.wave.AdapterInfo
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.MetadataRepository
import io.privonor.wave.SdkStartTask
import io.privonor.wave.runOnWorker
import io.privonor.wave.sdk.adapter.PrivonorAdaptersType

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

    /**
     * Loads the ad of [placementId], an interstitial or rewarded placement ([format]), and caches
     * it; [listener] hears when it is ready or why it is not. One load a placement runs at a time.
     */
    @JvmStatic
    fun loadAd(placementId: String, format: AdFormat, listener: PrivonorAdListener?) {
        AdServiceLocator.bannerManager.loadAd(placementId, format, listener)
    }

    /**
     * Shows the loaded ad of [placementId] full screen, after the consent screen when the user has
     * not answered it. [listener] hears a failure, the ad's expiry, and the reward of a rewarded ad.
     */
    @JvmStatic
    fun showAd(context: Context, placementId: String, format: AdFormat, listener: PrivonorAdShowListener?) {
        AdServiceLocator.bannerManager.showAdAfterConsent(context, placementId, listener, format)
    }

    /**
     * Whether an ad that expires before it is shown is loaded again, at most three times in a row
     * (off by default).
     */
    @JvmStatic
    fun setAutoReload(enabled: Boolean) {
        MetadataRepository.memoryCache["io.privonor.wave.AUTO_RELOAD_KEY"] = enabled
        AdServiceLocator.contextStore.putValue("io.privonor.wave.AUTO_RELOAD_KEY", enabled)
    }

    /**
     * Starts the mediation adapter of [type] with the app's settings at its network ([adapterInfo]:
     * MetaAdapterInfo, MintegralAdapterInfo, PangleAdapterInfo or VungleAdapterInfo): the network's
     * SDK starts, and from then on ad requests carry its bidding token. [listener] hears the end.
     */
    @JvmStatic
    fun initializeAdapter(type: PrivonorAdaptersType, adapterInfo: AdapterInfo, listener: PrivonorAdapterListener?) {
        AdServiceLocator.lifecycleObserver.adapterMap[type] = adapterInfo
        AdServiceLocator.lifecycleObserver.loadAdapter(type, listener)
    }

    /** io.belriza's IntegrationManager finds it by its name. */
    @JvmStatic
    fun addAdImpressionDataListener(listener: PrivonorImpressionDataListener) {
        AdServiceLocator.deviceInfo.impressionListeners.add(listener)
    }
}
