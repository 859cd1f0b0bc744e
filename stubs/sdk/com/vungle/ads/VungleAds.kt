package com.vungle.ads

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import standin.AdScreen

/*
 * STAND-IN for Vungle's (Liftoff Monetize) SDK (com.vungle.ads, not served): only the members
 * VungleAdapter calls. It starts with an app id, gives a bidding token, loads ads from a won bid's
 * markup (it carries the creative), plays them on a stand-in ad screen and reports load, impression,
 * click, reward and end through the listener of each ad, on the main thread.
 */

object VungleAds {
    @Volatile
    private var appId: String? = null

    enum class WrapperFramework { vunglehbs }

    @JvmStatic
    fun setIntegrationName(wrapper: WrapperFramework, version: String) = Unit

    @JvmStatic
    fun init(context: Context, appId: String, listener: InitializationListener) = AdScreen.post {
        if (appId.isBlank()) {
            listener.onError(VungleError(6, "app id is required"))
        } else {
            this.appId = appId
            listener.onSuccess()
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = appId != null

    @JvmStatic
    fun getBiddingToken(context: Context): String? = appId?.let { "vungle-token-$it" }
}

interface InitializationListener {
    fun onSuccess()

    fun onError(vungleError: VungleError)
}

class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage)

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)

    fun onAdStart(baseAd: BaseAd)

    fun onAdImpression(baseAd: BaseAd)

    fun onAdEnd(baseAd: BaseAd)

    fun onAdClicked(baseAd: BaseAd)

    fun onAdLeftApplication(baseAd: BaseAd)

    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)

    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface InterstitialAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

/** An ad of [placementId]: loaded from a bid's markup, played once. */
abstract class BaseAd(val context: Context, val placementId: String) {
    protected var creative: String? = null
    protected abstract val listener: BaseAdListener?

    fun load(markup: String?) = AdScreen.post {
        creative = markup?.takeIf { it.isNotBlank() }
        if (creative == null) {
            listener?.onAdFailedToLoad(this, VungleError(10001, "no ad in the bid markup"))
        } else {
            listener?.onAdLoaded(this)
        }
    }

    fun canPlayAd(): Boolean = creative != null
}

abstract class FullscreenAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    fun play(context: Context?) = AdScreen.post {
        val ad = creative
        creative = null
        if (ad == null || context == null) {
            listener?.onAdFailedToPlay(this, VungleError(10010, "no loaded ad"))
        } else {
            AdScreen(context, ad, { listener?.onAdClicked(this) }, { ended() }).show()
            listener?.onAdStart(this)
            listener?.onAdImpression(this)
        }
    }

    protected open fun ended() {
        listener?.onAdEnd(this)
    }
}

class InterstitialAd(context: Context, placementId: String) : FullscreenAd(context, placementId) {
    var adListener: InterstitialAdListener? = null
    override val listener get() = adListener
}

class RewardedAd(context: Context, placementId: String) : FullscreenAd(context, placementId) {
    var adListener: RewardedAdListener? = null
    override val listener get() = adListener

    override fun ended() {
        adListener?.onAdRewarded(this)
        super.ended()
    }
}

enum class BannerAdSize(val width: Int, val height: Int) {
    BANNER(320, 50),
    VUNGLE_MREC(300, 250),
    BANNER_LEADERBOARD(728, 90),
}

class BannerAd(context: Context, placementId: String, val adSize: BannerAdSize) : BaseAd(context, placementId) {
    var adListener: BannerAdListener? = null
    override val listener get() = adListener

    private var view: RelativeLayout? = null

    /** The loaded banner, the creative as a tappable text (its impression: it is made visible); null until a load. */
    val bannerView: RelativeLayout?
        get() = view ?: creative?.let { ad ->
            object : RelativeLayout(context) {
                private var impressed = false

                override fun setVisibility(visibility: Int) {
                    super.setVisibility(visibility)
                    if (visibility == VISIBLE && !impressed) {
                        impressed = true
                        adListener?.onAdImpression(this@BannerAd)
                    }
                }
            }.apply {
                addView(TextView(context).apply {
                    text = ad
                    setOnClickListener { adListener?.onAdClicked(this@BannerAd) }
                })
            }.also { view = it }
        }

    fun finishAd() {
        creative = null
        view = null
    }
}
