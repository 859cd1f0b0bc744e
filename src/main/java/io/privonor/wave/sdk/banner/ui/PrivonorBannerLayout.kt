/*
 * A FrameLayout that hosts a banner ad for one placement, with the placement id and size read from
 * XML attributes or set through setters. Construction initializes the SDK, reads both values and
 * registers this layout with the shared view handler, and every setter registers again so the
 * handler's holder points at this container and activity. Registration happens only once both the
 * placement id and the size are non-null. load checks both values, registers again and asks the
 * ads controller to load asynchronously. show, startAutoRefresh and stopAutoRefresh act by
 * placement id alone and do nothing while it is null.
 */
package io.privonor.wave.sdk.banner.ui

import android.app.Application
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.privonor.wave.AdException
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.BannerAdHandler
import io.privonor.wave.BannerHolder
import io.privonor.wave.BannerViewHandler
import io.privonor.wave.R
import io.privonor.wave.StartAutoRefreshRunnable
import io.privonor.wave.findActivity
import io.privonor.wave.postToWorker
import io.privonor.wave.sdk.PrivonorBannerConfig
import io.privonor.wave.sdk.PrivonorWave
import io.privonor.wave.sdk.banner.PrivonorBannerAdListener
import io.privonor.wave.sdk.banner.PrivonorBannerSize
import java.lang.ref.WeakReference

class PrivonorBannerLayout : FrameLayout {

    /**
     * Stays null until it is set from XML or by setBannerPlacementId, and while it is null,
     * registration and the show and refresh calls are skipped.
     */
    private var placementId: String? = null
    private var bannerSize: PrivonorBannerSize? = null
    /**
     * load overwrites this only with a non-null listener, so calling load() with no argument
     * leaves the earlier value in place.
     */
    private var adListener: PrivonorBannerAdListener? = null

    /**
     * Lazy, so the service locator is first reached in registerViewHolder, after initLayout has
     * called PrivonorWave.initialize.
     */
    private val viewHandlerLazy by lazy { AdServiceLocator.instance.syncService }
    private val bannerAdHandlerLazy by lazy { AdServiceLocator.instance.adsController }

    private val viewHandler: BannerViewHandler get() = viewHandlerLazy
    private val bannerAdHandler: BannerAdHandler get() = bannerAdHandlerLazy

    constructor(context: Context) : super(context) {
        initLayout(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initLayout(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initLayout(context, attrs, defStyleAttr, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initLayout(context, attrs, defStyleAttr, defStyleRes)
    }

    fun initLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        (context.applicationContext as? Application)?.let {
            // If the application context is not an Application, SDK initialization is skipped.
            PrivonorWave.initialize(it)
        }

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PrivonorBannerLayout, defStyleAttr, defStyleRes)

        try {
            placementId = a.getString(R.styleable.PrivonorBannerLayout_placementId)
            if (a.hasValue(R.styleable.PrivonorBannerLayout_bannerSize)) {
                // bannerSize is assigned only when the attribute is present, so a layout without
                // it stays unregistered until setBannerSize is called.
                bannerSize = PrivonorBannerSize.fromStyleableInt(
                    a.getInt(
                        R.styleable.PrivonorBannerLayout_bannerSize,
                        1
                    )
                )
            }
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            a.recycle()
        }

        // Runs last, because it needs the placement id and size that were just read.
        registerViewHolder()
    }

    // Registers this layout with the view handler, or updates the existing holder for the placement.
    @Synchronized
    private fun registerViewHolder() {
        placementId?.let { plID ->
            bannerSize?.let { size ->
                val placementId = plID
                val view = this
                // May be null, and is passed on as it is to both the holder and registerBanner.
                val activityRef = context.findActivity()

                val holder = BannerHolder(
                    placementId, view, WeakReference(activityRef),
                )
                with(viewHandler) {
                    // The first layout for a placement stores its new holder. Later layouts keep
                    // the existing holder object but replace its container and activity, so the
                    // most recently registered layout wins.
                    if (!banners.containsKey(holder.placementId)) {
                        banners[holder.placementId] = holder
                    } else {
                        banners[holder.placementId]?.let { banner ->
                            banner.container = holder.container
                            banner.activityRef = WeakReference(holder.activityRef.get())
                        }
                    }
                }
                val config = PrivonorBannerConfig(bannerSize = size)
                // Called on both branches, including for a placement that is already known.
                viewHandler.registerBanner(
                    activityRef,
                    placementId,
                    config,
                    this@PrivonorBannerLayout
                )
            }
        }
    }

    /**
     * Gives Java callers a no-argument load().
     */
    @JvmOverloads
    fun load(listener: PrivonorBannerAdListener? = null) {
        if (listener != null) {
            adListener = listener
        }
        val pId = placementId
        val bSize = bannerSize

        if (pId.isNullOrBlank()) {
            // With a null listener these validation failures return silently.
            listener?.onBannerAdLoadFailed(AdException("Please make sure you set placementId in the xml layout or setBannerPlacementId(placementId)"))
            return
        }
        if (bSize == null) {
            listener?.onBannerAdLoadFailed(
                AdException("Please make sure you set bannerSize in the xml layout or setBannerSize(PrivonorBannerSize)")
            )
            return
        }

        // Registers again so the handler targets this view even if another layout took over the
        // placement since construction.
        registerViewHolder()

        val config = PrivonorBannerConfig(bannerSize = bSize)
        // When no activity can be found from the context, nothing is loaded and no callback fires.
        context.findActivity()?.let {
            bannerAdHandler.loadAdAsync(
                activity = it,
                placementId = pId,
                bannerConfig = config,
                listener = listener
            )
        }
    }

    fun setBannerPlacementId(bannerPlacementId: String) {
        this.placementId = bannerPlacementId
        registerViewHolder()
    }

    fun setBannerSize(bannerSize: PrivonorBannerSize) {
        this.bannerSize = bannerSize
        registerViewHolder()
    }

    fun show() {
        placementId?.let {
            bannerAdHandler.showBanner(it)
        }
    }

    fun startAutoRefresh() {
        placementId?.let {
            val handler = bannerAdHandler
            // The placement is marked not loaded before the refresh runnable is posted to a
            // worker.
            viewHandler.setLoaded(it, false)
            postToWorker(StartAutoRefreshRunnable(handler, it))
        }
    }

    fun stopAutoRefresh() {
        placementId?.let {
            // Stopping is done through hideBanner for the placement.
            bannerAdHandler.hideBanner(it)
        }
    }
}
