/*
 * Runs ErrorReporter against a WaveAdServer started on the Robolectric application and reads the
 * JSON reports that server collects. Each test builds its reporter through reporter(), which
 * starts the server on its first call and wires real repositories over one shared prefs store.
 * waitForReports polls the server's list for up to ten seconds. The last two tests set the
 * server's reportLimit and offForSeconds so that its answer switches reporting off. They then
 * check that the switch-off is stored in prefs and kept or cleared by a later reporter.
 */
package io.privonor.wave

import android.provider.Settings
import gg.valrerel.catescape.servers.WaveAdServer
import okhttp3.OkHttpClient
import okhttp3.Protocol
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorReporterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = ProgrammaticRefPrefs(app)
    /**
     * Assigned by the first reporter() call of each test and shut down after it; later calls reuse
     * it.
     */
    private lateinit var server: WaveAdServer

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun aReportReachesTheErrorEndpointWithItsDevice() {
        val reporter = reporter(WaveAdServer())

        // failure() gives a single frame in io.privonor.wave, which the in_app check below
        // expects.
        reporter.report("LOAD_FAILED", failure("io.privonor.wave.Loader"), Severity.WARNING, mapOf("placement.id" to "home"))

        val report = waitForReports(1).single()
        assertEquals("LOAD_FAILED", report.getJSONObject("message").getString("formatted"))
        assertEquals("warning", report.getString("level"))
        assertEquals("home", report.getJSONObject("tags").getString("placement.id"))
        val contexts = report.getJSONObject("contexts")
        assertEquals("robolectric", contexts.getJSONObject("device").getString("model"))
        assertEquals("Android", contexts.getJSONObject("os").getString("name"))
        val frame = report.getJSONObject("exception").getJSONArray("values").getJSONObject(0)
            .getJSONObject("stacktrace").getJSONArray("frames").getJSONObject(0)
        assertTrue(frame.getBoolean("in_app"))
    }

    @Test
    fun theEndpointsAnswerSwitchesReportingOff() {
        // With reportLimit = 1 both reports still reach the server, and the reporter turns itself
        // off only after them.
        val reporter = reporter(WaveAdServer(reportLimit = 1))

        reporter.report("FIRST", failure("io.privonor.wave.First"))
        waitForReports(1)
        reporter.report("SECOND", failure("io.privonor.wave.Second"))
        waitForReports(2)
        val end = System.currentTimeMillis() + 10_000
        // The switch-off follows the server's answer asynchronously, so isEnabled is polled for up
        // to ten seconds instead of asserted at once.
        while (reporter.isEnabled() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(reporter.isEnabled())

        reporter.report("THIRD", failure("io.privonor.wave.Third"))
        // Gives a third report time to arrive if it were sent; the count must stay at two.
        Thread.sleep(500)
        assertEquals(2, server.errorReports.size)
        // The switch-off is kept for the next start.
        assertFalse(reporter(server).isEnabled())
    }

    @Test
    fun theSwitchOffEndsAtTheNextStartOnceItsTimeoutHasPassed() {
        // reportLimit = 0 makes the first answer switch reporting off, and offForSeconds = 0 gives
        // that switch-off no time to last.
        val reporter = reporter(WaveAdServer(reportLimit = 0, offForSeconds = 0))

        reporter.report("FIRST", failure("io.privonor.wave.First"))
        waitForReports(1)
        val end = System.currentTimeMillis() + 10_000
        while (reporter.isEnabled() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertFalse(reporter.isEnabled())
        assertTrue(hashes().isNotEmpty())
        // Waits past a full second so the stored timeout has passed before the next reporter
        // starts.
        Thread.sleep(1_100)

        val next = reporter(server)
        // The new reporter re-enables and clears the hashes asynchronously; end is still the
        // deadline set before the first poll, so both polls share its ten seconds.
        while ((!next.isEnabled() || hashes().isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(next.isEnabled())
        assertEquals(emptyList<String>(), hashes())
    }

    /**
     * Pref keys under the SENTRY_HASH prefix, present while reporting is switched off.
     */
    private fun hashes() = prefs.prefs.all.keys.filter { it.startsWith("io.privonor.wave.SENTRY_HASH") }

    private fun reporter(server: WaveAdServer): ErrorReporter {
        // Only the first call starts a server; a later call builds a fresh reporter on the same
        // prefs, as a new start of the SDK would.
        if (!::server.isInitialized) this.server = server.start(app)
        // A fixed Android ID and SDK key are stored before the repositories below read them.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        prefs.putValue("io.privonor.wave.sdk.hash", "game-key")
        val users = UserRepository(prefs)
        val devices = DeviceInfoCollector2(app)
        val metadata = MetadataRepository(app, PackageInfoReader(app, prefs), devices, users, prefs, AdapterRegistry())
        // H2_PRIOR_KNOWLEDGE makes OkHttp speak HTTP/2 over cleartext without an upgrade, so the
        // server must accept that.
        val client = OkHttpClient.Builder().protocols(listOf(Protocol.H2_PRIOR_KNOWLEDGE)).build()
        return ErrorReporter(app, metadata, users, devices, HttpCall(app, client), prefs)
    }

    /**
     * One synthetic frame named after className, so the report's stack trace is the same on every
     * run.
     */
    private fun failure(className: String) = IllegalStateException("failed in $className").apply {
        stackTrace = arrayOf(StackTraceElement(className, "run", "Run.kt", 1))
    }

    /**
     * Polls every 20 ms for up to ten seconds, then asserts the exact count, so extra reports fail
     * too; returns a copy of the list.
     */
    private fun waitForReports(count: Int): List<JSONObject> {
        val end = System.currentTimeMillis() + 10_000
        while (server.errorReports.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(count, server.errorReports.size)
        return server.errorReports.toList()
    }
}
