package gg.valrerel.catescape.servers

import android.content.Context
import com.squareup.wire.ProtoAdapter
import io.privonor.wave.api.config.service.v1.Config
import io.privonor.wave.api.config.service.v1.ConfigRequest
import io.privonor.wave.api.config.service.v1.TCF
import java.util.Collections
import okhttp3.Headers.Companion.headersOf
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.GzipSource
import okio.buffer
import org.json.JSONObject

/**
 * STAND-IN for the ads SDK's server (io.privonor.wave), which is not rebuilt: a plain server on this
 * machine that speaks the SDK's protocols and answers from what it receives.
 *
 * - gRPC over HTTP/2 without TLS, with the SDK's Wire messages: the config service
 *   (`/config.service.v1.ConfigService/RequestConfig`) answers a request that carries an app key
 *   (`x-privonor-sdk-hash`) with the config in the first preferred language, and refuses one without
 *   (UNAUTHENTICATED).
 * - The error endpoint (`/frontend-error/v0/sentry/stacktraces/<hash>`): takes each report, and
 *   switches reporting off (`Enabled: false` for [offForSeconds]) once it has taken more than
 *   [reportLimit].
 *
 * - The full-screen ads' services and files: see [WaveAdInventory] ([ads]).
 *
 * [start] points the SDK at it through the host setting of io.privonor (`local:<url>`).
 */
class WaveAdServer(private val reportLimit: Int = 100, private val offForSeconds: Long = 3600) {
    private val server = MockWebServer()

    /** What the config service was asked, in order. */
    val configRequests: MutableList<ConfigRequest> = Collections.synchronizedList(mutableListOf())

    /** The configs it answered with, in order. */
    val configAnswers: MutableList<Config> = Collections.synchronizedList(mutableListOf())

    /** The app key each config request carried (null when it carried none). */
    val appKeys: MutableList<String?> = Collections.synchronizedList(mutableListOf())

    /** The error reports taken, as JSON, in order. */
    val errorReports: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())

    val url: String
        get() = server.url("/").toString()

    /** The ads it has, and what their services and files received. */
    val ads = WaveAdInventory(this)

    /** Starts on an ephemeral port of 127.0.0.1 and makes it the SDK's host. */
    fun start(context: Context): WaveAdServer {
        server.protocols = listOf(Protocol.H2_PRIOR_KNOWLEDGE)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        context.getSharedPreferences("io.privonor.debug.environment", Context.MODE_PRIVATE).edit()
            .putString("environment", "local:$url").commit()
        return this
    }

    fun shutdown() {
        server.shutdown()
        ads.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path.orEmpty()
        return when {
            path == "/config.service.v1.ConfigService/RequestConfig" -> config(request)
            path.startsWith("/frontend-error/v0/sentry/stacktraces/") -> errorReport(request)
            else -> ads.answer(request) ?: MockResponse().setResponseCode(404)
        }
    }

    private fun config(request: RecordedRequest): MockResponse {
        val configRequest = ConfigRequest.ADAPTER.decode(grpcMessage(request))
        val appKey = request.getHeader("x-privonor-sdk-hash")
        configRequests += configRequest
        appKeys += appKey
        if (appKey.isNullOrEmpty()) {
            return grpcStatus(16, "the app key is missing")
        }
        val languageTag = configRequest.preferred_languages.firstOrNull() ?: "en"
        val language = languageTag.substringBefore('-')
        val country = languageTag.substringAfter('-', "").ifEmpty { null }
        val version = configRequest.tcf_config_version ?: 1
        val config = Config(
            tcf = TCF(
                version = version.toString(),
                gdprApplies = true,
                cmpSdkVersion = 1,
                consentLanguage = language.uppercase(),
                publisherCountryCode = country,
                purposeOneTreatment = false,
                language = language,
            ),
        )
        configAnswers += config
        return grpcAnswer(Config.ADAPTER, config)
    }

    private fun errorReport(request: RecordedRequest): MockResponse {
        val count = synchronized(errorReports) {
            errorReports += JSONObject(request.body.readUtf8())
            errorReports.size
        }
        val enabled = count <= reportLimit
        return MockResponse().setHeader("content-type", "application/json")
            .setBody(JSONObject().put("Enabled", enabled).put("Timeout", if (enabled) 60 else offForSeconds).toString())
    }

    /** The one message of a unary gRPC request: a 5-byte frame header, then the bytes, gzipped when flagged. */
    internal fun grpcMessage(request: RecordedRequest): ByteArray {
        val body = request.body
        val compressed = body.readByte().toInt() == 1
        val length = body.readInt().toLong()
        val message = Buffer().apply { write(body, length) }
        return if (compressed) GzipSource(message).buffer().readByteArray() else message.readByteArray()
    }

    internal fun <M : Any> grpcAnswer(adapter: ProtoAdapter<M>, message: M): MockResponse {
        val bytes = adapter.encode(message)
        val frame = Buffer().writeByte(0).writeInt(bytes.size).write(bytes)
        return MockResponse().setHeader("content-type", "application/grpc").setBody(frame)
            .setTrailers(headersOf("grpc-status", "0"))
    }

    companion object {
        private var shared: WaveAdServer? = null

        /**
         * One server for the whole process, as the SDK's locator is: every test that starts the SDK
         * uses it, so the locator's clients, built once, always reach it.
         */
        @Synchronized
        fun shared(context: Context): WaveAdServer = shared ?: WaveAdServer().start(context).also { shared = it }
    }

    /** A failed call: gRPC's trailers-only answer, the status in the headers and no body. */
    internal fun grpcStatus(status: Int, message: String): MockResponse =
        MockResponse().setHeader("content-type", "application/grpc")
            .setHeader("grpc-status", status.toString()).setHeader("grpc-message", message)
}
