/*
 * Fetches an IP claim token as a suspend provider. It waits for the advertiser ID, then turns the
 * callback-based requestIpClaim into a coroutine. The inner callback parses the JSON reply into
 * ClientAuthInfo, logs the elapsed time as the protocol's metric tagged with the connection type,
 * and resumes with the token or with the error.
 */
package io.belriza

import android.content.Context
import io.belriza.provider.DeviceInfoProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class IpClaimFetcher(
    private val context: Context,
    private val advertiserIdFuture: AsyncFuture,
    private val httpClient: HttpTransport,
    private val logger: Logger,
    private val protocol: IpProtocol
) : DeviceInfoProvider<String?> {

    override suspend fun fetch(): String {
        val connType = AppInfoProvider.getInstance().getConnectionType(context)
        // Taken before awaiting the advertiser ID, so the logged elapsed time includes that wait
        // as well as the request.
        val requestStartedAt = System.currentTimeMillis()
        // The cast throws ClassCastException if the future yields anything other than
        // AdvertiserIdInfo.
        val advertiserId = (advertiserIdFuture.await() as AdvertiserIdInfo).advertiserId

        return suspendCoroutine { cont ->
            val isComplete = AtomicBoolean()
            httpClient.requestIpClaim(
                context,
                logger,
                protocol,
                advertiserId,
                IpClaimCallback(
                    requestStartedAt,
                    connType,
                    isComplete,
                    cont
                )
            )
        }
    }

    inner class IpClaimCallback(
        private val startedAt: Long,
        private val connType: ConnectionType,
        private val isCompleted: AtomicBoolean,
        private val callbackOutput: Continuation<String>
    ) : Promise {
        override fun resolve(data: Any?) {
            handleResponse(data as JSONObject)
        }

        fun handleResponse(response: JSONObject) {
            try {
                val clientAuthInfo = ClientAuthInfo(response)
                val elapsedTime = System.currentTimeMillis() - startedAt
                logger.publishMetric(protocol.metric, elapsedTime.toDouble(), LoggerFields().with("Network", connType.toString()))
                logger.debug("Got IP claim", LoggerFields().with("ip", clientAuthInfo.ip).with("type",
                    clientAuthInfo.type))
                // Resuming a continuation twice throws, so getAndSet lets only the first of
                // resolve, reject or a failed parse complete it. Later outcomes are dropped.
                if (!isCompleted.getAndSet(true)) {
                    callbackOutput.resume(clientAuthInfo.token)
                }
            } catch (jsonException: Throwable) {
                if (!isCompleted.getAndSet(true)) {
                    callbackOutput.resumeWithException(jsonException)
                }
            }
        }

        override fun reject(exception: Throwable) {
            if (!isCompleted.getAndSet(true)) {
                callbackOutput.resumeWithException(exception)
            }
        }
    }
}
