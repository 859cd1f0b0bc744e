package io.privonor.wave

import android.graphics.PointF
import androidx.lifecycle.SavedStateHandle

/**
 * The state of one ad screen: which ad it shows (placement, format, MRAID or VAST), the state it is
 * in, the video's progress and the points of the last touch. It lives in the screen's
 * SavedStateHandle, which the screen's intent fills.
 */
interface StateHandler {
    val placementId: String?
    val adType: AdViewType?
    val viewState: ViewState
    val viewType: ViewType?
    val touchDown: PointF
    val touchUp: PointF

    /** The video's length in seconds. */
    val videoDuration: Long

    fun getPlacementType(): AdFormat
    fun reset()
    fun setViewState(state: ViewState)
    fun currentState(): ViewState = viewState

    /** The video has played to [positionMs]. */
    fun updateProgress(positionMs: Int)

    /** The video's position, in milliseconds. */
    fun timestamp(): Long

    /** Whether the video has played to its end. */
    fun isFinished(): Boolean
    fun setFinished()

    /**
     * Whether the ad's show earns a reward (a rewarded placement). Nothing reads it, so nothing
     * keeps it: the reward follows the placement's format when the screen's timer reaches the
     * media's duration (onFinalVideoProgress).
     */
    fun setProcessing(rewarded: Boolean) {}
}

/** The StateHandler of the ad screen, over its SavedStateHandle. */
class AdStateViewModel(private val handle: SavedStateHandle) : StateHandler {
    override val placementId: String? get() = handle.get<String>("Privonor_Ad_Placement_Id")
    override val adType: AdViewType? get() = handle.get<String>("adViewType")?.let { AdViewType.valueOf(it) }
    override val viewState: ViewState get() = handle.get<ViewState>(VIEW_STATE) ?: MainViewState(mainViewType)
    override val viewType: ViewType? get() = (viewState as? MainViewState)?.viewType
    override val touchDown = PointF()
    override val touchUp = PointF()
    override val videoDuration: Long
        get() = AdServiceLocator.eventRepository.getCachedAd(placementId.orEmpty(), getPlacementType())
            ?.vastModel?.mediaFile?.durationMillis?.div(1000L) ?: 0L

    override fun getPlacementType(): AdFormat =
        AdFormat.valueOf(handle.get<String>("Privonor_Ad_Placement_Type") ?: AdFormat.VIDEO_INTERSTITIAL.name)

    override fun reset() {
        handle.remove<ViewState>(VIEW_STATE)
        handle[POSITION] = 0L
        handle[FINISHED] = false
        touchDown.set(0f, 0f)
        touchUp.set(0f, 0f)
    }

    override fun setViewState(state: ViewState) {
        handle[VIEW_STATE] = state
    }

    override fun updateProgress(positionMs: Int) {
        handle[POSITION] = positionMs.toLong()
    }

    override fun timestamp(): Long = handle.get<Long>(POSITION) ?: 0L

    override fun isFinished(): Boolean = handle.get<Boolean>(FINISHED) == true

    override fun setFinished() {
        handle[FINISHED] = true
    }

    private companion object {
        const val VIEW_STATE = "io.privonor.wave.VIEW_STATE"
        const val POSITION = "io.privonor.wave.VIDEO_POSITION"
        const val FINISHED = "io.privonor.wave.VIDEO_FINISHED"
    }
}

/** The view of the screen's main state: the video for a VAST ad, else the MRAID page. */
internal val StateHandler.mainViewType: ViewType get() = if (adType == AdViewType.VAST) ViewType.VAST else ViewType.MRAID

// The state under the call forms of its users.
fun StateHandler.getTouchDown(): PointF = touchDown
fun StateHandler.getTouchUp(): PointF = touchUp

typealias VideoAdStateViewModel = AdStateViewModel

/** The repository of the VAST screen: the ad screen's one repository, which also holds companions. */
internal typealias VideoAdController = AdManager

/** What the ad screen tells the show listeners. */
interface AdNotifier {
    fun isPrivonorAd(adResponseData: AdResponse): Boolean

    /** The ad is on screen. */
    fun notifyAdLoaded(adResponse: AdResponse)

    /** A rewarded ad was watched to its end: its show listener earns the placement's reward. */
    fun notifyReward(adResponse: AdResponse)
}

fun AdNotifier(notifyRepository: NotifyRepository): AdNotifier = object : AdNotifier {
    override fun isPrivonorAd(adResponseData: AdResponse) = adResponseData.isPrivonorAd()

    override fun notifyAdLoaded(adResponse: AdResponse) = notifyRepository.dispatchAdResponse(adResponse)

    override fun notifyReward(adResponse: AdResponse) = notifyRepository.notifyReward(adResponse.placement.reward?.amount)
}

/** What a user does on the ad screen: a click, with the URL it leads to. */
interface AdActions {
    fun handleClick(s: String?)
}

/** How the ad screen ends. */
enum class AdCloseAction {
    CLOSE,
}
