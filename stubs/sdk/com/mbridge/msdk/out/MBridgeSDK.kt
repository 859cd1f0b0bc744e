/*
 * MBridgeSDKFactory hands out one shared MBridgeSDK, whose appId, set only by a successful
 * initAsync, is what BidManager needs for a buyer uid; each full-screen handler keeps its own
 * BidAd, which holds one creative from load to show.
 */
package com.mbridge.msdk.out

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import standin.AdScreen

/*
 * STAND-IN for Mintegral's SDK (com.mbridge.msdk, not served): only the members MintegralAdapter and
 * its listeners call. It starts with an app id and key, loads an ad from a won bid's token (the
 * token carries the creative), shows it on a stand-in ad screen and reports load, show, click and
 * close through the listeners it is handed, on the main thread.
 */

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDK = sdk
}

class MBridgeSDK {
    @Volatile
    var appId: String? = null
        private set

    fun getMBConfigurationMap(appId: String?, appKey: String?): Map<String, String> =
        mapOf("appId" to appId.orEmpty(), "appKey" to appKey.orEmpty())

    fun initAsync(configuration: Map<String, String>, context: Context, listener: SDKInitStatusListener?) {
        AdScreen.post {
            val id = configuration["appId"].orEmpty()
            if (id.isBlank() || configuration["appKey"].isNullOrBlank()) {
                listener?.onInitFail("app id and app key are required")
            } else {
                appId = id
                listener?.onInitSuccess()
            }
        }
    }
}

interface SDKInitStatusListener {
    fun onInitSuccess()

    fun onInitFail(error: String?)
}

class MBridgeIds(val placementId: String?, val unitId: String?) {
    override fun toString() = "MBridgeIds(placementId=$placementId, unitId=$unitId)"
}

class RewardInfo(val isCompleteView: Boolean) {
    override fun toString() = "RewardInfo(isCompleteView=$isCompleteView)"
}

/** A bid's ad, loaded from its token, once: [show] uses it up. */
internal class BidAd(private val context: Context) {
    var creative: String? = null

    fun load(token: String?, loaded: () -> Unit, failed: (String) -> Unit) = AdScreen.post {
        creative = token?.takeIf { it.isNotBlank() }
        if (creative == null) failed("no ad in the bid") else loaded()
    }

    fun show(shown: () -> Unit, clicked: () -> Unit, closed: () -> Unit, failed: (String) -> Unit) = AdScreen.post {
        val ad = creative
        creative = null
        if (ad == null) {
            failed("no loaded ad")
        } else {
            AdScreen(context, ad, clicked, closed).show()
            shown()
        }
    }
}

class MBBidRewardVideoHandler(context: Context, placementId: String?, unitId: String?) {
    private val ids = MBridgeIds(placementId, unitId)
    private val ad = BidAd(context)
    private var listener: RewardVideoListener? = null

    val isBidReady: Boolean get() = ad.creative != null

    fun setRewardVideoListener(listener: RewardVideoListener?) {
        this.listener = listener
    }

    fun loadFromBid(token: String?) = ad.load(token, {
        listener?.onLoadSuccess(ids)
        listener?.onVideoLoadSuccess(ids)
    }, { listener?.onVideoLoadFail(ids, it) })

    fun showFromBid() = ad.show({ listener?.onAdShow(ids) }, { listener?.onVideoAdClicked(ids) }, {
        listener?.onVideoComplete(ids)
        listener?.onAdClose(ids, RewardInfo(true))
    }, { listener?.onShowFail(ids, it) })
}

interface RewardVideoListener {
    fun onLoadSuccess(ids: MBridgeIds?)

    fun onVideoLoadSuccess(ids: MBridgeIds?)

    fun onVideoLoadFail(ids: MBridgeIds?, errorMsg: String?)

    fun onAdShow(ids: MBridgeIds?)

    fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?)

    fun onShowFail(ids: MBridgeIds?, errorMsg: String?)

    fun onVideoAdClicked(ids: MBridgeIds?)

    fun onVideoComplete(ids: MBridgeIds?)

    fun onEndcardShow(ids: MBridgeIds?)
}

class BannerSize(val sizeType: Int, val width: Int, val height: Int)

/** A banner: the won bid's creative as a tappable text. */
class MBBannerView(context: Context) : FrameLayout(context) {
    private var ids = MBridgeIds(null, null)
    private var listener: BannerAdListener? = null

    /**
     * The size is ignored here, while Mintegral's banner is laid out by it.
     */
    fun init(size: BannerSize, placementId: String?, unitId: String?) {
        ids = MBridgeIds(placementId, unitId)
    }

    /**
     * Both this and setRefreshTime are ignored here, so no close button or automatic refresh
     * appears, unlike Mintegral's banner.
     */
    fun setAllowShowCloseBtn(allow: Boolean) = Unit

    fun setRefreshTime(seconds: Int) = Unit

    fun setBannerAdListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    fun loadFromBid(payload: String?) = AdScreen.post {
        if (payload.isNullOrBlank()) {
            listener?.onLoadFailed(ids, "no ad in the bid")
        } else {
            removeAllViews()
            addView(TextView(context).apply {
                text = payload
                setOnClickListener { listener?.onClick(ids) }
            })
            listener?.onLoadSuccessed(ids)
        }
    }

    private var impressed = false

    /** The impression: the loaded banner is made visible, once. */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE && childCount > 0 && !impressed) {
            impressed = true
            listener?.onLogImpression(ids)
        }
    }

    fun release() {
        removeAllViews()
        listener = null
    }
}

interface BannerAdListener {
    fun onLoadFailed(ids: MBridgeIds?, error: String?)

    fun onLoadSuccessed(ids: MBridgeIds?)

    fun onLogImpression(ids: MBridgeIds?)

    fun onClick(ids: MBridgeIds?)

    fun onLeaveApp(ids: MBridgeIds?)

    fun showFullScreen(ids: MBridgeIds?)

    fun closeFullScreen(ids: MBridgeIds?)

    fun onCloseBanner(ids: MBridgeIds?)
}
