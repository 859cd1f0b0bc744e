package gg.valrerel.catescape.servers

import android.content.Context
import com.squareup.wire.ProtoAdapter
import io.privonor.Environment
import io.privonor.HostProvider
import io.privonor.wave.api.config.service.v1.Config
import io.privonor.wave.api.config.service.v1.ConfigRequest
import io.privonor.wave.api.config.service.v1.TCF
import java.util.concurrent.CopyOnWriteArrayList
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
 * - The consent config (`/cmp/tcf-config.json`) that the config's TCF section names: the IAB vendor
 *   list, the other partners and the additional-consent providers that the consent screens show.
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
    val configRequests: MutableList<ConfigRequest> = CopyOnWriteArrayList()

    /** The configs it answered with, in order. */
    val configAnswers: MutableList<Config> = CopyOnWriteArrayList()

    /** The app key each config request carried (null when it carried none). */
    val appKeys: MutableList<String?> = CopyOnWriteArrayList()

    /** The error reports taken, as JSON, in order. */
    val errorReports: MutableList<JSONObject> = CopyOnWriteArrayList()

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
        HostProvider(context).setEnvironment(Environment.Local(url))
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
            path == "/cmp/tcf-config.json" -> MockResponse().setHeader("content-type", "application/json").setBody(TCF_CONFIG)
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
                url = "${url}cmp/tcf-config.json",
                version = version.toString(),
                gdprApplies = true,
                cmpSdkVersion = 1,
                consentLanguage = language.uppercase(),
                publisherCountryCode = country,
                purposeOneTreatment = false,
                language = language,
                publisherPrivacyPolicyUrl = "https://catescape.example/privacy",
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

        /** The publisher's consent config: a small vendor list, one other partner, one AC provider. */
        const val TCF_CONFIG = """{
  "privacyTemplate": "We and our {partners-number} [partners](https://catescape.example/partners) store and access information on your device for:{list-of-purposes-and-special-features}Read our [privacy policy]({publisher-pp-url}).",
  "gvl": {
    "gvlSpecificationVersion": 3, "vendorListVersion": 48, "tcfPolicyVersion": 5, "lastUpdated": "2024-05-02T16:00:00Z",
    "purposes": {
      "1": {"id": 1, "name": "Store and/or access information on a device", "description": "Cookies and device identifiers may be stored or read.", "illustrations": []},
      "2": {"id": 2, "name": "Use limited data to select advertising", "description": "Ads may be chosen from limited data.", "illustrations": ["A game shows an ad for a puzzle game near a puzzle level."]},
      "3": {"id": 3, "name": "Create profiles for personalised advertising", "description": "Your interests may be kept in a profile.", "illustrations": ["You play cat games, so your profile says you like cats."]},
      "4": {"id": 4, "name": "Use profiles to select personalised advertising", "description": "Ads may be chosen from your profile.", "illustrations": ["You see an ad for cat food."]}
    },
    "specialPurposes": {"1": {"id": 1, "name": "Ensure security, prevent and detect fraud, and fix errors", "description": "Data may be used to keep the service safe.", "illustrations": []}},
    "features": {"1": {"id": 1, "name": "Match and combine data from other data sources", "description": "Data may be combined with other data.", "illustrations": []}},
    "specialFeatures": {"1": {"id": 1, "name": "Use precise geolocation data", "description": "Your precise location may be used.", "illustrations": []}},
    "stacks": {},
    "dataCategories": {
      "1": {"id": 1, "name": "IP addresses", "description": "The address of your device on the internet."},
      "2": {"id": 2, "name": "Device characteristics", "description": "The model and settings of your device."}
    },
    "vendors": {
      "1": {"id": 1, "name": "Adnet One", "purposes": [1, 3, 4], "legIntPurposes": [2], "specialPurposes": [1], "features": [1], "specialFeatures": [1],
        "usesCookies": true, "cookieRefresh": false, "usesNonCookieAccess": true, "dataRetention": {"stdRetention": 365, "purposes": {"1": 30}},
        "urls": [{"langId": "en", "privacy": "https://adnet-one.example/privacy", "legIntClaim": "https://adnet-one.example/legitimate-interest"}], "dataDeclaration": [1, 2]},
      "2": {"id": 2, "name": "Bidder Two", "purposes": [1, 2], "legIntPurposes": [], "specialPurposes": [1], "features": [], "specialFeatures": [],
        "usesCookies": false, "cookieRefresh": false, "usesNonCookieAccess": true, "urls": [{"langId": "en", "privacy": "https://bidder-two.example/privacy"}], "dataDeclaration": [2]},
      "4": {"id": 4, "name": "Counter Four", "purposes": [1], "legIntPurposes": [2], "specialPurposes": [], "features": [], "specialFeatures": [],
        "usesCookies": true, "cookieRefresh": true, "usesNonCookieAccess": false, "urls": [{"langId": "en", "privacy": "https://counter-four.example/privacy"}], "dataDeclaration": [1]}
    }
  },
  "vendorConsents": {"11": {"id": 11, "label": "Cat Analytics", "description": "Play statistics.", "enabled": false, "policyUrl": "https://cat-analytics.example/privacy"}},
  "consentEntries": {"89": {"id": 89, "label": "Exchange 89", "description": "An ad exchange.", "enabled": false}}
}"""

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
