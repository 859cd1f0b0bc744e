package io.privonor.wave

import io.privonor.wave.domain.PrivonorResults
import io.privonor.wave.sdk.PrivonorAdImpression
import io.privonor.wave.sdk.PrivonorImpressionDataListener
import io.privonor.wave.sdk.PrivonorLoadAdObserver

// The small tasks and types of the full-screen ads' load and show.

/** What an ad adapter offers besides loading and showing. */
interface AdAdapter {
    /** Prepares a cached ad ahead of its show; true when the adapter took it. */
    fun preloadAd(cacheableAd: CacheableAdResponse): Boolean = false
}

/** The settings an adapter starts with: its app id at its network. */
interface AdRequestType {
    val appId: String
}

/** The adapter of a provider that takes part in no bidding: it neither loads nor shows. */
internal class NoOpAdapter : AdController<AdapterInfo>() {
    override fun checkReady(): Boolean = false
}

/** Tells the show callbacks that a cached ad is about to be shown. */
internal class CachedAdAction(
    private val cacheableAd: CacheableAdResponse?,
    private val owner: AdManager2,
) : () -> Unit {
    override fun invoke() {
        cacheableAd?.let { owner.adStateNotifier.notifyAdShow(it) }
    }
}

/** Hands the end of a load to its observer. */
internal class LoadResultAction(
    private val observer: PrivonorLoadAdObserver,
    private val result: PrivonorResults<String>,
) : () -> Unit {
    override fun invoke() = observer.onComplete(result)
}

/** A billed impression: its tracking parameters and the revenue the bid named. */
class SuccessfulImpression(val trackingParameters: TrackingParameters, val revenue: Double?)

/** Hands one impression to one impression-data listener. */
internal class ImpressionDispatchTask(
    private val listener: PrivonorImpressionDataListener,
    private val impression: PrivonorAdImpression,
) : () -> Unit {
    override fun invoke() = listener.onImpression(impression)
}

/** A show failed: its format's listener hears why, then [done] runs. */
internal class AdShowFailedTask(
    private val type: AdFormat,
    private val owner: AdShowController,
    private val placementId: String?,
    private val exception: Exception,
    private val done: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        PrivonorLogger.logMessage("AdShowFailed: placement $placementId ($type): ${exception.message}")
        owner.listenerFor(type)?.onError(exception)
        done()
    }
}

/** An ad started showing. */
internal class AdResponseLoadedTask(
    private val adResponse: AdResponse,
    private val owner: AdShowController,
) : () -> Unit {
    override fun invoke() {
        PrivonorLogger.logMessage("Ad shown: placement ${adResponse.placement.id} (${adResponse.placement.format})")
    }
}

/**
 * An ad's show is over. Its format's show listener stays: the adapters hand on the close's reward
 * after the close, and the next show sets its own listener.
 */
internal class AdResponseReadyTask(
    private val adResponse: AdResponse,
    private val owner: AdShowController,
) : () -> Unit {
    override fun invoke() {
        PrivonorLogger.logMessage("Ad closed: placement ${adResponse.placement.id} (${adResponse.placement.format})")
    }
}

/** The wrapper that the SDK reports (its name and version) changed. */
internal class WrapperChangeTask(
    private val old: Pair<String, String>,
    private val new: Pair<String, String>,
    private val info: WrapperInfo,
) : () -> Unit {
    override fun invoke() {
        PrivonorLogger.logMessage("Wrapper: ${old.first} ${old.second} -> ${new.first} ${new.second}")
    }
}
