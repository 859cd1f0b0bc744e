/*
 * Memoizes one advertiser-ID future: the first call submits an AdvertiserIdRequest through the SDK
 * and stores the returned future, and every later call returns that stored future and ignores its
 * arguments.
 */
package io.belriza

import android.content.Context

class AdvertiserIdFutureCache() {
    private var cachedAdvertiserIdFuture: AsyncFuture? = null

    /**
     * Synchronized so that concurrent first callers cannot each submit a request.
     */
    @Synchronized
    fun getOrCreateAdvertiserIdFuture(
        context: Context,
        logger: EventTracker,
        advertiserIdFuture: AsyncFuture,
        deviceType: String?,
        sdk: BaseBelriZaSdk,
        workScheduler: String?
    ): AsyncFuture {
        return cachedAdvertiserIdFuture
            ?: sdk.executeAsFuture(
                AdvertiserIdRequest(
                    context,
                    logger,
                    advertiserIdFuture,
                    deviceType,
                    workScheduler
                )
            ).run {
                cachedAdvertiserIdFuture = this
                this
            }
    }
}
