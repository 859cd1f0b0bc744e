/*
 * Shows one ad placement's state to the UI. On a worker thread it restores the cached ad response,
 * the HTML template and, for VAST ads, the companion ad and the install button icon, then
 * publishes them through LiveData. It turns clicks into either a server-side click request or a
 * URL event for observers. Most of its other behaviour comes from the delegated StateHandler,
 * AdRepository2, AdNotifier and SentryReporter. The delegate references cachedAdRef, adStateRef
 * and pendingAdRef hold the restored values that the getters and processClick read later. The
 * processing flag lets only the first click through until it is cleared.
 */
package io.privonor.wave

import android.app.Application
import android.content.res.Configuration
import android.graphics.Rect
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import okio.ByteString
import org.json.JSONObject
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KClass

internal class AdViewModel(
    app: Application,
    val metadataRepository: AdCacheManager,
    private val sentry: SentryReporter,
    val stateHandler: StateHandler,
    private val adview: AdRepository2,
    private val notify: AdNotifier,
) : AndroidViewModel(app), StateHandler by stateHandler, AdRepository2 by adview, AdNotifier by notify, SentryReporter by sentry, AdActions {

    /**
     * The JvmName gives this getter a JVM name apart from getApplication(), which AndroidViewModel
     * already declares, so the two signatures don't clash.
     */
    @get:JvmName("applicationNow")
    private val application: Application
        get() = getApplication()

    private val placementIdData = MutableLiveData<String>()
    private val vastResponseData = MutableLiveData<CompanionAd>()
    val vastResponse: LiveData<CompanionAd> = vastResponseData

    private val htmlTemplateData = MutableLiveData<AdState>()
    val htmlTemplate: LiveData<AdState> = htmlTemplateData

    private val adResponseData = MutableLiveData<RequestAdResponse>()
    val adResponse: LiveData<RequestAdResponse> = adResponseData

    /**
     * processClick posts here for non-privonor ads, or when no cached response is held, so that
     * observers can open the URL.
     */
    val clickUrlEvent = SingleEventLiveData<String>()
    val clickUrl: LiveData<String> = clickUrlEvent

    private val closeActionData = SingleEventLiveData<AdCloseAction>()
    val closeAction: LiveData<AdCloseAction> = closeActionData

    val installPromptEvent = SingleEventLiveData<String?>()
    val installPrompt: LiveData<String?> = installPromptEvent

    /**
     * processClick posts null here when the server-side click request throws.
     */
    val clickEvent = SingleEventLiveData<String?>()
    val clickUrlLive: LiveData<String?> = clickEvent

    /**
     * restoreCachedState posts here, for VAST ads only, when an icon is found in the memory cache
     * or the preferences.
     */
    private val installButtonIconData = SingleEventLiveData<String>()
    val installButtonIcon: LiveData<String> = installButtonIconData

    /**
     * Lazy, so the display density is read on first access; the eight Rects start empty (all zero)
     * until something fills them.
     */
    val viewMetrics by lazy {
        MraidMetrics(
            application.resources.displayMetrics.density,
            Rect(),
            Rect(),
            Rect(),
            Rect(),
            Rect(),
            Rect(),
            Rect(),
            Rect()
        )
    }

    val viewTracker = TaskScheduler()

    /**
     * Once processClick sets this, later clicks return early; in this class it is cleared only
     * when the server-side click throws.
     */
    private val processing = AtomicBoolean(false)

    /**
     * restoreCachedState posts an AdException here when no cached ad response exists for the
     * placement.
     */
    val errorData = MutableLiveData<Exception>()

    /**
     * The state is reset before the worker task that reads stateHandler.placementId is queued, and
     * the view tracker starts last.
     */
    init {
        this.reset()
        restoreCachedState()
        viewTracker.ensureStarted()
    }

    /**
     * setValue must run on the main thread, unlike the postValue calls used from the worker.
     */
    fun close() {
        closeActionData.setValue(AdCloseAction.CLOSE)
    }

    /**
     * All work runs inside postToWorker, so results go out through postValue. Nothing is restored
     * when placementId is null, and each found value is stored in its adview reference before it
     * is posted.
     */
    fun restoreCachedState() {
        postToWorker {
            val placementId = stateHandler.placementId
            if (placementId != null) {
                // On a cache miss an AdException goes to errorData, but the template and VAST
                // lookups below still run.
                adview.getCachedAd(placementId, stateHandler.getPlacementType())?.let { cacheableAdResponse ->
                    adview.cachedAdRef.set(cacheableAdResponse)
                    // The flag is set to true only when the cached placement is VIDEO_REWARDED,
                    // and cleared otherwise.
                    setProcessing(cacheableAdResponse.adResponse.placement.type == AdFormat.VIDEO_REWARDED)
                    adResponseData.postValue(cacheableAdResponse.adResponse)
                } ?: errorData.postValue(
                    AdException(
                        "FAIL_RETRIEVING_RESPONSE_CACHE",
                        IllegalArgumentException("Unable to get Data From Cache")
                    )
                )

                // Install prompt template: memory cache first, then the stored JSON in the shared preferences
                val installPromptKey = arrayOf(
                    placementId,
                    stateHandler.getPlacementType().toString(),
                    "io.privonor.wave.INSTALL_PROMPT"
                ).joinToString("_")
                // The key is built as
                // "<placementId>_<placementType>_io.privonor.wave.INSTALL_PROMPT". The memory cache
                // is checked first and the shared preferences only on a miss.
                var adState = AdCacheManager.memoryCache[installPromptKey] as? AdState
                // This runs only on a memory-cache miss; a template parsed from the preferences is
                // written back to the memory cache.
                if (adState == null) {
                    adState = try {
                        val preferences = metadataRepository.preferenceStore.getPreferences()
                        // valueType is always String::class here, so the when takes the getString
                        // branch, and a missing key gives null.
                        val valueType: KClass<*> = String::class
                        val json: String? = when (valueType) {
                            String::class -> preferences.getString(installPromptKey, null)
                            Int::class -> preferences.getInt(installPromptKey, -1) as String?
                            Boolean::class -> preferences.getBoolean(installPromptKey, false) as String?
                            Float::class -> preferences.getFloat(installPromptKey, -1.0f) as String?
                            Long::class -> preferences.getLong(installPromptKey, -1L) as String?
                            Set::class -> ConcurrentSkipListSet(
                                preferences.getStringSet(installPromptKey, emptySet())
                            ) as String?
                            else -> throw IllegalArgumentException(
                                "Unsupported type: " + String::class.simpleName
                            )
                        }
                        // A missing or empty string gives null. Otherwise, JSON such as
                        // {"templateUrl":"a","downloadedTemplatePath":"b","params":"c"} becomes
                        // AdState("a","b","c"). A missing field makes getString throw, which the
                        // catch turns into null.
                        if (!json.isNullOrEmpty()) {
                            val jsonObject = JSONObject(json)
                            AdState(
                                jsonObject.getString("templateUrl"),
                                jsonObject.getString("downloadedTemplatePath"),
                                jsonObject.getString("params")
                            ).also { AdCacheManager.memoryCache[installPromptKey] = it }
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        // Any failure, including malformed JSON, is logged as a warning, reported
                        // only once AdServiceLocator is initialized, and yields null so that
                        // restoring goes on.
                        PrivonorLogger.logWarning("tryOptional WARNING", e)
                        if (AdServiceLocator.isInitialized()) {
                            AdServiceLocator.errorTracker.report("TRY_OPTIONAL", e, ReportLevel.WARNING)
                        } else {
                            PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                        }
                        null
                    }
                }
                // The template is stored and published only when one was found.
                adState?.let {
                    adview.adStateRef.set(it)
                    htmlTemplateData.postValue(it)
                }

                // The companion ad and the install button icon are restored only for VAST ads.
                if (stateHandler.adType == AdFormat2.VAST) {
                    adview.getPendingAd(placementId, stateHandler.getPlacementType())?.let { companonAd: CompanionAd ->
                        adview.pendingAdRef.set(companonAd)
                        vastResponseData.postValue(companonAd)
                    }

                    // Install button icon: memory cache first, then the shared preferences
                    val installButtonIconKey = arrayOf(placementId, "INSTALL_BUTTON_ICON").joinToString("_")
                    // Unlike the template, an icon read from the preferences is not put back into
                    // memoryCache, so each miss reads the preferences again.
                    var buttonIcon = AdCacheManager.memoryCache[installButtonIconKey] as? String
                    if (buttonIcon == null) {
                        val preferences = metadataRepository.preferenceStore.getPreferences()
                        val valueType: KClass<*> = String::class
                        buttonIcon = when (valueType) {
                            String::class -> preferences.getString(installButtonIconKey, null)
                            Int::class -> preferences.getInt(installButtonIconKey, -1) as String?
                            Boolean::class -> preferences.getBoolean(installButtonIconKey, false) as String?
                            Float::class -> preferences.getFloat(installButtonIconKey, -1.0f) as String?
                            Long::class -> preferences.getLong(installButtonIconKey, -1L) as String?
                            Set::class -> ConcurrentSkipListSet(
                                preferences.getStringSet(installButtonIconKey, emptySet())
                            ) as String?
                            else -> throw IllegalArgumentException(
                                "Unsupported type: " + String::class.simpleName
                            )
                        }
                    }
                    buttonIcon?.let {
                        installButtonIconData.postValue(it)
                    }
                }
            }
        }
    }

    /**
     * Null until restoreCachedState has set cachedAdRef.
     */
    fun getCacheableAdResponse(): CacheableAdResponse? = cachedAdRef.get()

    /**
     * Null until restoreCachedState has set pendingAdRef for a VAST ad.
     */
    fun getVastAdResponse(): CompanionAd? = pendingAdRef.get()

    /**
     * Does nothing when no cached response is held.
     */
    fun reportImpression() {
        getCacheableAdResponse()?.let { response ->
            metadataRepository.recordImpression(response.placementId, response.requestId, response.adResponse.placement.type)
        }
    }


    /**
     * onProcessing runs on the caller's thread before any other work, and only when the processing
     * flag was clear.
     */
    fun processClick(url: String, onProcessing: () -> Unit = {}) {
        if (processing.get()) return
        processing.set(true)
        onProcessing()
        // isPrivonor is null when no cached response is held, and that case is handled like a
        // non-privonor ad below.
        val isPrivonor = getCacheableAdResponse()?.adResponse?.let { isPrivonorAd(adResponseData = it) }
        // For privonor ads the click goes out server-side on the worker. The ext click_url wins
        // over url: with click_url "x" the request uses "x", and without it the request uses url.
        if (isPrivonor == true) {
            postToWorker {
                val contentClickUrl =
                    getCacheableAdResponse()?.adResponse?.bidResponse?.markup?.privonorExt?.click_url
                        ?: url
                try {
                    writeAdResponse(
                        AdResponseSink(
                            url = contentClickUrl,
                            callback = S2SEventListener(this)
                        ),
                        cachedAdRef.get()?.adResponse
                    )
                } catch (e: Exception) {
                    // The flag is cleared so that later clicks can run again, observers get null,
                    // and the report carries the URL that was used.
                    processing.set(false)
                    clickEvent.postValue(null)
                    reportException(
                        "FAIL_S2S_CLICK",
                        e,
                        getCacheableAdResponse()?.adResponse,
                        mapOf(
                            "privonor.url" to contentClickUrl
                        )
                    )
                }
            }
        }
        // Non-privonor ads, or a missing cached response, hand the URL to observers to open. The
        // processing flag stays set on this path.
        if (isPrivonor == false || isPrivonor == null) {
            clickUrlEvent.postValue(url)
        }
    }

    /**
     * Any orientation other than landscape, including undefined, maps to PORTRAIT. The down and up
     * coordinates come from the delegated getTouchDown and getTouchUp.
     */
    fun buildClickInfo(clickLocation: AdProtocol.EventContext.ClickInfo.AdLoadResult): AdProtocol.EventContext.ClickInfo {
        val orientation = when (application.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
            else -> Orientation.PORTRAIT
        }

        return AdProtocol.EventContext.ClickInfo(
            downLocation = Coordinates(
                x = getTouchDown().x,
                y = getTouchDown().y,
                unknownFields = ByteString.EMPTY
            ),
            upLocation = Coordinates(
                x = getTouchUp().x,
                y = getTouchUp().y,
                unknownFields = ByteString.EMPTY
            ),
            clickLocation = clickLocation,
            pictureOrientation = orientation,
            unknownFields = ByteString.EMPTY
        )
    }

    /**
     * A null s gives an empty URL list and processClick(""). The tracking event is sent before
     * processClick, so it is sent even when the processing flag blocks the click.
     */
    override fun handleClick(s: String?) {
        handleCallback(
            ClickTrackingEvent(
                event = "CLICKTRACKING",
                urls = listOfNotNull(s),

                clickInfo = buildClickInfo(toAdLoadResult(viewState))
            )
        )
        processClick(s ?: "")
    }
}
