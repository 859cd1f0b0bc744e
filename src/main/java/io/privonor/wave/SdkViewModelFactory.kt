/*
 * Builds the SDK's ViewModels for BottomSheetActivity from a SavedStateHandle, initializing the
 * service locator from the activity's application first if needed. For AdViewModel, the
 * "adViewType" entry in the handle picks both the state handler and the repository. SIGNAL pairs
 * AdStateViewModel with AdManager, and VIDEO_AD pairs VideoAdStateViewModel with
 * VideoAdController, both built from the same locator services. TcfViewModel gets the application
 * and install tracker, and any other requested class throws.
 */
package io.privonor.wave

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class SdkViewModelFactory(
    private val activity: BottomSheetActivity,
    defaultArgs: Bundle? = null
): AbstractSavedStateViewModelFactory(activity, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        val serviceLocator = AdServiceLocator.instance

        // If the service locator is not initialized, initialize it using the context from the Activity.
        if (!serviceLocator.isInitialized) {
            serviceLocator.initialize(activity.application)
        }

        val viewModel = when {
            // isAssignableFrom also matches a request for a supertype of AdViewModel, so such a
            // request is answered with an AdViewModel.
            modelClass.isAssignableFrom(AdViewModel::class.java) -> {
                // A missing "adViewType" yields null and throws "Missing Ad"; an unknown name
                // makes valueOf throw before the when is reached.
                val viewController = when (handle.get<String>("adViewType")?.let { AdFormat2.valueOf(it) }) {
                    AdFormat2.SIGNAL -> AdStateViewModel(handle)
                    AdFormat2.VIDEO_AD -> VideoAdStateViewModel(handle)
                    else -> throw IllegalArgumentException("Missing Ad")
                }
                // Reads the same handle entry again, so the repository always matches the state
                // handler chosen above.
                val viewRepository = when (handle.get<String>("adViewType")?.let { AdFormat2.valueOf(it) }) {
                    AdFormat2.SIGNAL ->
                        AdManager(
                            serviceLocator.eventRepository,
                            serviceLocator.purchaseManager,
                            serviceLocator.eventTracker,
                            serviceLocator.s2sTracker,
                            serviceLocator.deviceInfo,
                        )

                    AdFormat2.VIDEO_AD ->
                        VideoAdController(
                            serviceLocator.eventRepository,
                            serviceLocator.purchaseManager,
                            serviceLocator.eventTracker,
                            serviceLocator.s2sTracker,
                            serviceLocator.deviceInfo,
                        )

                    else -> throw IllegalArgumentException("Missing Ad")
                }
                // Each AdViewModel gets its own AdNotifier built on the locator's deviceInfo.
                AdViewModel(
                    app = serviceLocator.applicationContext,
                    metadataRepository = serviceLocator.eventRepository,
                    sentry = serviceLocator.trackerClient,
                    stateHandler = viewController,
                    adview = viewRepository,
                    notify = AdNotifier(serviceLocator.deviceInfo)
                ) as T
            }
            modelClass.isAssignableFrom(TcfViewModel::class.java) -> {
                TcfViewModel(
                    activity.application,
                    serviceLocator.installTracker,
                ) as T
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
        return viewModel
    }
}
