package io.belriza

import android.content.Context
import io.belriza.data.StoredRecord
import io.belriza.storage.Command
import io.belriza.ticker.CoroutineTicker
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import io.belriza.data.Event as StoredEvent

/** Asks the upload loop for a round of uploads. */
internal object FlushEvent

/**
 * The SDK's upload loop. Each [FlushEvent] on [channel] (from the ticker, every [TICK_MS]; from a
 * flush, after [flushDelay]) uploads what waits in the database, a marked batch at a time: the
 * events (SessionUploader, under the user's id that the attribution gave), then the metrics and
 * the log lines. A batch that the server took is deleted; one that failed is unmarked, to go with
 * a later round.
 */
internal class PublishEventQueue(private val sdk: BelriZaSdkImpl, private val scope: CoroutineScope) {
    val flushDelay = 1_000L
    val channel = Channel<Any>(Channel.CONFLATED)
    private val ticker = CoroutineTicker()
    private val database = sdk.database

    fun start() {
        scope.launch(CancellationHandler(CoroutineExceptionHandler, this)) {
            for (flush in channel) {
                uploadEvents()
                uploadRecords(Environment.Route.METRICS, "metrics", IntRequestFactory(BATCH_SIZE)::createRequest,
                    { DeleteMetricsByIdRequestFactory(it)::createRequest }, { UnMarkMetricRequestFactory(it)::createRequest })
                uploadRecords(Environment.Route.MESSAGES, "messages", { Command.GetNextBatchAndMarkMessage(BATCH_SIZE, it) },
                    { ListAltRequestFactory(it)::createRequest }, { UnMarkMessageRequestFactory(it)::createRequest })
            }
        }
        ticker.start(TICK_MS) { channel.send(FlushEvent) }
    }

    fun stop() {
        ticker.stop()
        channel.close()
    }

    fun log(message: String, error: Throwable) = sdk.logger.error(message, error)

    private suspend fun uploadEvents() {
        val batch = sdk.eventStore.loadEvents(BATCH_SIZE)
        if (batch.isEmpty()) {
            return
        }
        try {
            SessionUploader(
                sdk.context, sdk, batch, sdk.advertiserIdFuture(), sdk.userUuidFuture(), sdk.identity.trackingId,
                sdk.identity.trackingProvider, BundleVersionListener { sdk.appVersion.code.toInt() }, sdk.transport,
            ).upload()
            sdk.eventStore.deleteEvents(batch)
            sdk.logger.debug("Events uploaded", LoggerFields().with("count", batch.size))
        } catch (error: Throwable) {
            sdk.eventStore.archiveEvents(batch)
            sdk.logger.warn("Events upload failed", error)
        }
    }

    /** Uploads a batch of metrics or log lines as {installId, <key>: [records]}; it logs nothing, so as to make no new lines itself. */
    private suspend fun uploadRecords(
        route: Environment.Route,
        key: String,
        next: (Channel<*>) -> Command,
        delete: (List<*>) -> (Channel<*>) -> Command,
        unMark: (List<*>) -> (Channel<*>) -> Command,
    ) {
        val batch = database.call<List<StoredRecord>>(next)
        if (batch.isEmpty()) {
            return
        }
        val ids = batch.map { it.id }
        val installId = database.installId()
        try {
            awaitPromise { promise ->
                sdk.transport.post(sdk.context, route, JsonPayload2 {
                    JSONObject().put("installId", installId.toString()).put(key, JSONArray(batch.map { JSONObject(it.payload) }))
                }, null, null, promise)
            }
            database.call<Unit>(delete(ids))
        } catch (error: Throwable) {
            database.call<Unit>(unMark(ids))
        }
    }

    companion object {
        const val BATCH_SIZE = 100
        const val TICK_MS = 30_000L

        /** The body of an event upload (EventBatchPayload) for these stored events. */
        fun create(
            events: List<*>,
            context: Context,
            appInfo: AppInfoProvider,
            advertiserId: String?,
            token: String?,
            trackingProvider: String,
            userId: UUID,
            installId: UUID,
            bundleVersion: Int,
        ): EventBatchPayload {
            val version = appInfo.getAppVersion(context)
            return EventBatchPayload(
                AppVersionInfo(version.name, version.major, version.minor),
                BaseBelriZaSdk.currentSdkVersion().let { SdkVersionInfo(it.major, it.minor) },
                bundleVersion,
                IdentifiersJson(
                    appInfo.getAndroidId(context), advertiserId, token, trackingProvider, appInfo.getCountry(context),
                    appInfo.getLocale(context), userId, installId,
                ),
                ClientInfoJson(appInfo.getConnectionType(context), VersionInfoJson(appInfo.osVersion, appInfo.osApiLevel), Date()),
                events.map { it as StoredEvent }.map {
                    EventRecord2(it.id, it.name, JSONObject(it.dimensions), it.value, it.unit, null, it.sessionId, it.happenedAt)
                },
            )
        }
    }
}
