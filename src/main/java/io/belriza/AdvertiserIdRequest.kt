package io.belriza

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.belriza.tasks.DeviceInfoProvider

/** The device's advertiser id, and whether the user limited ad tracking. */
class AdvertiserIdInfo(val advertiserId: String?, val limitAdTracking: Boolean)

/**
 * Asks Google Play services for the advertiser id. Without them (or when they fail) the id is the
 * one that [fallback] gives: the game's tracking id, if it set one.
 */
internal class AdvertiserIdRequest(
    private val context: Context,
    private val tracker: EventTracker,
    private val fallback: AsyncFuture,
    @Suppress("UNUSED_PARAMETER") deviceType: String?,
    @Suppress("UNUSED_PARAMETER") workScheduler: String?,
) : DeviceInfoProvider {
    override suspend fun run(): Any = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        AdvertiserIdInfo(info.id, info.isLimitAdTrackingEnabled)
    } catch (error: Exception) {
        tracker.debug("No advertiser id from Google Play services", LoggerFields().with("exception", error.toString()))
        AdvertiserIdInfo(fallback.await() as String?, false)
    }
}
