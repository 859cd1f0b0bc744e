/*
 * Robolectric tests of the uploads to the test server: event batches sent on flush and deleted on
 * success, kept and unmarked on failure, a flush when the network returns, and remote config rules
 * that drop metrics, log lines and events before upload. stored counts the records in the event
 * database, all or only unmarked ones, and uploaded collects one string field from the JSON arrays
 * of every request a path received.
 */
package io.belriza

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import io.belriza.data.AttributionResponse
import io.belriza.data.EventDatabase
import io.belriza.data.StoredRecord
import io.belriza.storage.Command
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The uploads through the stand-in server: events, metrics and log lines, and the remote config's rules. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.belriza"])
internal class UploadTest : ServerTestSupport() {
    /**
     * unMarkedOnly true counts only unmarked records; after a failed upload its record is counted
     * here again.
     */
    private fun stored(unMarkedOnly: Boolean) = runBlocking {
        EventDatabase.get(app).call<List<StoredRecord>> { Command.GetAllEvent(unMarkedOnly, it) }.size
    }

    private fun names(body: JSONObject, key: String, field: String) =
        body.getJSONArray(key).let { array -> (0 until array.length()).map { array.getJSONObject(it).getString(field) } }

    private fun uploaded(path: String, key: String, field: String) = server.received(path).flatMap { names(it.body, key, field) }

    @Test
    fun aFlushUploadsTheBatchUnderTheAttributedUserAndDeletesIt() {
        val sdk = build()
        // get() blocks until attribution is done, so the event below is sent under the attributed
        // uuid.
        val attribution = sdk.attribution.get() as AttributionResponse
        sdk.trackEvent(Event("jt_level_start", mapOf("jt_level_name" to "rooftops")))
        sdk.flush()

        // Waits for both the upload and the emptied store, since deletion follows a successful
        // upload.
        await { server.received("/events").isNotEmpty() && stored(false) == 0 }
        val upload = server.received("/events").single()
        assertEquals(listOf("jt_level_start"), names(upload.body, "events", "name"))
        assertEquals(attribution.uuid.toString(), upload.userId)
        assertEquals(attribution.uuid.toString(), upload.body.getJSONObject("user").getString("userId"))
    }

    @Test
    fun aFailedUploadUnmarksTheBatchForTheNextRound() {
        // The next /events request answers 500, so the first flush fails.
        server.failNext("/events", 500)
        val sdk = build()
        sdk.attribution.get()
        sdk.trackEvent(Event("jt_menu_open"))
        sdk.flush()
        // After the failure the event is still stored and unmarked again, ready for the next
        // flush.
        await { server.received("/events").size == 1 && stored(true) == 1 }

        sdk.flush()
        await { server.received("/events").size == 2 && stored(false) == 0 }
    }

    @Test
    fun theNetworkComingBackFlushes() {
        val sdk = build()
        sdk.attribution.get()
        sdk.trackEvent(Event("jt_menu_open"))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Losing the network first, then regaining one with INTERNET, makes the SDK flush on its
        // own; no flush() is called here.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) }

        await { server.received("/events").isNotEmpty() }
    }

    @Test
    fun metricsAndLogLinesAreUploadedUnderTheRemoteConfigsRules() {
        val rule = { name: String, drop: Boolean, dimensions: JSONObject ->
            JSONObject().put("rule", name).put("drop", drop).put("dimensions", dimensions)
        }
        // Rules per kind: log lines named secret dropped and debug lines at 0 %, LevelLoad with
        // level 1 dropped and any other LevelLoad kept, and jt_debug events dropped.
        server.setSdkConfig(
            JSONObject()
                .put("log", JSONObject().put("rules", JSONArray().put(rule("secret", true, JSONObject())))
                    .put("logPercentage", JSONObject().put("debug", 0.0)))
                .put("metric", JSONObject().put("rules", JSONArray()
                    .put(rule("LevelLoad", true, JSONObject().put("level", "1")))
                    .put(rule("LevelLoad", false, JSONObject()))))
                .put("event", JSONObject().put("rules", JSONArray().put(rule("jt_debug", true, JSONObject())))),
        )
        val sdk = build()
        sdk.attribution.get()
        sdk.publishMetric(Metric("LevelLoad"), 120.0, LoggerFields().with("level", "1"))
        sdk.publishMetric(Metric("LevelLoad"), 80.0, LoggerFields().with("level", "2"))
        sdk.info("hello")
        sdk.info("secret")
        sdk.debug("noise")
        sdk.trackEvent(Event("jt_debug"))
        sdk.flush()

        await { "hello" in uploaded("/messages", "messages", "message") && "LevelLoad" in uploaded("/metrics", "metrics", "metric") }
        val loads = server.received("/metrics").flatMap { request ->
            request.body.getJSONArray("metrics").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
        }.filter { it.getString("metric") == "LevelLoad" }
        // Rules are tried in order: level 1 matches the first rule and is dropped, level 2 fails
        // its dimension and falls to the keep rule.
        assertEquals(listOf("2"), loads.map { it.getJSONObject("dimensions").getString("level") })
        assertFalse(uploaded("/messages", "messages", "message").any { it == "secret" || it == "noise" })
        // jt_debug was the only event, so once it is dropped no /events request is made at all.
        assertTrue(server.received("/events").isEmpty())
        // decide gives null when no rule matches: the one rule needs level 1 and the dimensions
        // are empty.
        assertNull(RecordLogger.decide(listOf(Rule(rule("LevelLoad", true, JSONObject().put("level", "1")))), "LevelLoad", emptyMap()))
    }
}
