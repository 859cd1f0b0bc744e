/*
 * Suspends until the install referrer client reports a result, returning its ReferrerDetails, or
 * null when the response code is not OK or the service disconnects. A supplied bundle skips the
 * query entirely. Each listener callback ends the connection before it resumes the continuation,
 * and a shared AtomicBoolean lets only the first callback resume, since more than one callback can
 * reach it.
 */
package io.belriza

import android.content.Context
import android.os.Bundle
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import io.belriza.internal.DeviceInfoProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class InstallReferrerProvider(private val context: Context, private val bundle: Bundle?, private val logger: EventTracker):
    DeviceInfoProvider {

    override suspend fun fetchReferrer(): ReferrerDetails? {

        // A preset bundle takes the place of the Play Store query
        bundle?.let {
            // ReferrerDetails is built directly from the bundle, so no client is created and no
            // connection is opened.
            return ReferrerDetails(it)
        }

        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        // Prevent multiple resume on continuation
        val atomicCall = AtomicBoolean(false)
        return suspendCoroutine { continuation ->
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    try {
                        val installReferrer: ReferrerDetails? = when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                logger.debug("Able to retrieve Install Referrer")
                                // The referrer is read while the connection is still open, and
                                // endConnection follows only after it.
                                referrerClient.installReferrer
                            }
                            else -> {
                                logger.debug("Fail to retrieve Install Referrer",
                                    LoggerFields().with("responseCode", responseCode))
                                null
                            }
                        }

                        referrerClient.endConnection()

                        if (!atomicCall.getAndSet(true)) {
                            continuation.resume(installReferrer)
                        }
                    } catch (error: Throwable) {
                        // runCatching stops a second failure while closing from escaping the
                        // handler, so the continuation still receives the original error.
                        runCatching { referrerClient.endConnection() }
                        // The error is logged only when this callback wins the guard, so a call
                        // that has already resumed stays silent.
                        if (!atomicCall.getAndSet(true)) {
                            logger.error("Fail to retrieve Install Referrer with error", error)
                            continuation.resumeWithException(error)
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    referrerClient.endConnection()

                    if (!atomicCall.getAndSet(true)) {
                        // A disconnect before any result resolves to null rather than to an
                        // exception.
                        continuation.resume(null)
                    }
                }
            })
        }
    }
}
