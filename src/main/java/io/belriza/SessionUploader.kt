/*
 * Gathers advertiser, user and install ids plus app info, builds a session payload from the queued
 * events and sends it through the HTTP transport. upload suspends until the transport calls back.
 * It resumes with the same event list on success, or throws the rejection's exception.
 */
package io.belriza

import android.content.Context
import io.belriza.util.Clock
import io.belriza.util.DeviceInfoProvider
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

internal class SessionUploader(
        private val context: Context,
        private val logger: EventTracker,
        private val events: List<*>,
        private val advertiserId: AsyncFuture,
        private val userIdFuture: AsyncFuture,
        private val token: String?,
        private val trackingProvider: String,
        private val bundleVersionListener: BundleVersionListener,
        private val httpClient: HttpTransport)
    : DeviceInfoProvider {

    override suspend fun upload(): List<*>? {
        // Both futures are cast after awaiting; a result of another type throws
        // ClassCastException.
        val advertiserIdInfo = advertiserId.await() as AdvertiserIdInfo
        val advertiserId = advertiserIdInfo.advertiserId
        val userId = userIdFuture.await() as UUID
        val installId = Clock.getInstallId(context)
        val appInfo: AppInfoProvider = AppInfoProvider.getInstance()
        val sessionData = PublishEventQueue.create(events, context, appInfo,
                advertiserId, token, trackingProvider, userId, installId,
                bundleVersionListener.getBundleVersion())

        // isDone lets only the first of resolve or reject resume the continuation, since resuming
        // it twice throws IllegalStateException.
        return suspendCoroutine { cont ->
            val isDone = AtomicBoolean(false)
            httpClient.send(context, logger, sessionData, advertiserId, userId.toString(),
            installId.toString(), object : Promise {
                override fun resolve(result: Any) {
                    onResponse(result as JSONObject)
                }

                override fun reject(exception: Throwable) {
                    if (!isDone.getAndSet(true)) {
                        cont.resumeWithException(exception)
                    }
                }

                fun onResponse(response: JSONObject) {
                    if (!isDone.getAndSet(true)) {
                        // The continuation receives the events that were sent, not the contents of
                        // the response.
                        cont.resume(events)
                    }
                }
            })
        }
    }
}
