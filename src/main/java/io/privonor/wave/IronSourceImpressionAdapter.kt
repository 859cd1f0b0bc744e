/*
 * Reports ironSource impressions to an ImpressionCallback and, when isActive holds, detects ad
 * closes through the ironSource logger. registerListeners adds the impression listener on every
 * call but adds the close-detecting IronSourceLogAdapter only when active. isValid applies a
 * two-minute age limit, which an active instance lifts for full-screen formats. isActive rests on
 * a value read lazily once, so its result stays fixed for the life of the instance.
 */
package io.privonor.wave

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager

class IronSourceImpressionAdapter :
    ConsentDataStore(appCompatibilityClassName = "com.ironsource.mediationsdk.IronSource") {

    /**
     * Matched case-insensitively as substrings of CALLBACK-tagged messages by isCloseCallback.
     */
    private val closeCallbackNames = listOf(
        "onAdClosed",
        "onInterstitialAdClosed",
        "onRewardedVideoAdClosed",
    )
    /**
     * Taken on first read only, so every later isActive check compares the same value against the
     * fixed constant.
     */
    private val cutoffTimestamp = lazy(TimeUtils::nowMillis)

    private val isActive: Boolean
        get() {
            return cutoffTimestamp.value >= 1701176713448L
        }

    override fun registerListeners(callback: ImpressionCallback) {
        IronSource.addImpressionDataListener {
            runOnWorker {
                // Checked in order, so an ad unit containing both "rewarded_video" and
                // "interstitial" counts as rewarded; a null or unmatched ad unit gives a null
                // placementType, yet the impression is still reported.
                val format = when {
                    it.adUnit?.contains("rewarded_video", ignoreCase = true) == true -> {
                        AdFormat.VIDEO_REWARDED
                    }

                    it.adUnit?.contains("interstitial", ignoreCase = true) == true -> {
                        AdFormat.VIDEO_INTERSTITIAL
                    }

                    it.adUnit?.contains("banner", ignoreCase = true) == true -> {
                        AdFormat.BANNER
                    }

                    else -> {
                        null
                    }
                }
                callback.onImpression(
                    ImpressionData(
                        cpm = it.revenue.toString(),
                        auctionId = it.auctionId,
                        dsp = it.adNetwork,
                        placementId = it.placement,
                        placementType = format,
                    ),
                )
            }
        }

        // An inactive instance reports impressions but never reports closes.
        if (!isActive) {
            return
        }
        IronSourceLoggerManager.getLogger().addLogger(
            IronSourceLogAdapter(this) {
                callback.onClose()
            },
        )
    }

    override fun isValid(impressionData: ImpressionData): Boolean {
        return when (impressionData.placementType) {
            AdFormat.VIDEO_REWARDED,
            AdFormat.VIDEO_INTERSTITIAL,
            -> {
                // Example: an interstitial impression 3 minutes old is valid only when active; a
                // banner of that age is rejected, while one 90 seconds old passes, since 90000 ms
                // is under 120000 ms.
                isActive || System.currentTimeMillis() - impressionData.time < 2 * 60 * 1000 // 2 mins
            }

            else -> {
                System.currentTimeMillis() - impressionData.time < 2 * 60 * 1000 // 2 mins
            }
        }
    }

    fun isCloseCallback(tag: IronSourceLogger.IronSourceTag, message: String): Boolean {
        return tag == IronSourceLogger.IronSourceTag.CALLBACK && closeCallbackNames.any {
            message.contains(
                it,
                ignoreCase = true,
            )
        }
    }
}
