/*
 * Robolectric tests that build the SDK against the shared test server and check crash reporting
 * across two starts, ad impressions from ad SDK hooks and forwardAdImpression, short links, and
 * the integrity secret and sent flag in the event database. Each test builds through build(),
 * waits with await() while the main looper runs, and reads the outcome from the lines gameLogger
 * records or from storedEvents(). The crash test depends on its order: one start stores the crash,
 * the instance is closed, and only a later start publishes it as a metric.
 */
package io.belriza

import android.app.Activity
import com.adcolony.sdk.AdColonyInterstitialActivity
import com.ironsource.mediationsdk.IronSource
import io.belriza.data.EventDatabase
import io.belriza.util.ResolvedFuture
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Crash reports, the ad SDKs' hooks, short links and the integrity bookkeeping. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.belriza"])
internal class SdkPartsTest : ServerTestSupport() {
    /** What the SDK told the game's logger: "level message", and "metric name" for metrics. */
    private val logged = CopyOnWriteArrayList<String>()
    /**
     * Delegates every Logger member to a TrackLogger and overrides only info, error and
     * publishMetric, so only those three reach `logged`; tests compare whole lines, so these
     * formats must stay as they are.
     */
    private val gameLogger = object : Logger by TrackLogger() {
        override fun info(message: String, vararg fields: LoggerFieldsBuilder) {
            logged += "info $message"
        }

        override fun error(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder) {
            logged += "error $message"
        }

        override fun publishMetric(metric: Metric, value: Double, vararg dimensions: LoggerFieldsBuilder) {
            // Dimensions are joined after the metric with the default ", " separator; the crash
            // test waits for "metric crash {type=NORMAL_CRASH}", which is this format with one
            // dimension.
            logged += "metric $metric " + dimensions.joinToString { it.fields.toString() }
        }
    }

    @Test
    fun anUncaughtCrashIsStoredHandedOnAndReportedAtTheNextStart() {
        val handedOn = CopyOnWriteArrayList<Pair<Thread, Throwable>>()
        // The JVM's handler is shared by every test class (another sandbox's ads SDK may have set it): it is
        // given back, and what other tests' threads hand it meanwhile is not this test's.
        val processHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Installed before the build, so the handler the SDK installs finds this one and, as the
        // assertion below shows, passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> handedOn += thread to error }
        try {
            build(BelriZaSdkBuilder(app, "token").setLogger(gameLogger).setInstallUncaughtExceptionHandler(true))
            // This start's own report of earlier crashes is done before the crash happens.
            await { app.getSharedPreferences("belriza-crash-report", 0).contains("KEY_PREVIOUSLY_REPORT_TIMESTAMP") }
            // Throwing on a fresh thread runs the default handler chain; join makes handling
            // finish before the checks.
            val crashing = Thread { throw IllegalStateException("the cat fell off the roof") }.apply { start() }
            crashing.join()
            // Exactly one error, the one thrown, must have been passed on for this thread.
            assertEquals(listOf("the cat fell off the roof"), handedOn.filter { it.first === crashing }.map { it.second.message })
            // No crash metric in the same run: stored crashes are reported only at a later start.
            assertFalse(logged.any { it.startsWith("metric crash") })
            SdkInstanceHolder.getInstance().close()
            // A crash stored without its trace can't be read back; the others are still reported.
            val stored = app.getSharedPreferences("belriza-crash-report", 0)
            // Reads the list the crash handler stored and appends an entry that has only a
            // CRASH_TYPE.
            val crashes = JSONArray(stored.getString("KEY_UNCAUGHT_EXCEPTION_LIST", null)).put(JSONObject().put("CRASH_TYPE", "NORMAL_CRASH"))
            // commit writes synchronously, so the second start reads the edited list.
            stored.edit().putString("KEY_UNCAUGHT_EXCEPTION_LIST", crashes.toString()).commit()

            build(BelriZaSdkBuilder(app, "token").setLogger(gameLogger))
            // The metric comes from the crash thrown above; the unreadable entry must not hold it
            // back.
            await { logged.any { it == "metric crash {type=NORMAL_CRASH}" } }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(processHandler)
        }
    }

    /**
     * Only some hooks succeed here: the waited lines show AdColony and AppLovin MAX hooked and
     * Unity failing, and the stored impressions come from the AdColony hook and
     * forwardAdImpression.
     */
    @Test
    fun theAdSdksThatArePresentReportImpressionsAndTheOthersAreSkipped() {
        val sdk = build(BelriZaSdkBuilder(app, "token").setLogger(gameLogger))
        await {
            listOf("info Completed integration with AdColony", "error Failed to setup Unity integration", "info Completed integration with AppLovin MAX")
                .all { it in logged }
        }

        // Creating an AdColony interstitial activity is what the AdColony hook records, as a
        // fullscreen impression under sdk adColony.
        Robolectric.buildActivity(AdColonyInterstitialActivity::class.java).create()
        assertTrue(sdk.forwardAdImpression(AdImpression(AdFormat.Rewarded, "ironsource").setPlacement("level_end").setRevenue(Money(0.015, "USD"))))
        // Negative revenue is refused: false is returned and nothing is stored, so only two
        // impressions are found below.
        assertFalse(sdk.forwardAdImpression(AdImpression(AdFormat.Banner, "ironsource").setRevenue(Money(-1.0, "USD"))))

        // Order follows the calls; the forwarded impression's revenue becomes value and its
        // currency the unit.
        val impressions = storedEvents().filter { it.name == "jt_ad_impression" }
        assertEquals(listOf("adColony", "ironsource"), impressions.map { it.dimensions["jt_ad_sdk"] })
        assertEquals(listOf("fullscreen", "rewarded"), impressions.map { it.dimensions["jt_ad_format"] })
        assertEquals(0.015, impressions[1].value, 0.0)
        assertEquals("USD", impressions[1].unit)
    }

    @Test
    fun anIronSourceImpressionReachesTheHookAndIsPublishedWithItsRevenue() {
        build(BelriZaSdkBuilder(app, "token").setLogger(gameLogger).setEnableIronSourceIntegration(true, "player-1"))
        // The user id given to the builder is set on IronSource once the integration is set up, so
        // this marks when the hook is ready.
        await { IronSource.userId == "player-1" }

        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Showing an interstitial with placement, network and revenue makes the hook publish one
        // impression carrying them as dimensions and value.
        IronSource.showInterstitial(game, "level_end", "unityads", 0.02, "https://advertiser.example/cat-toys")
        await { storedEvents().any { it.name == "jt_ad_impression" } }

        val impression = storedEvents().single { it.name == "jt_ad_impression" }
        assertEquals(mapOf("jt_ad_format" to "interstitial", "jt_ad_sdk" to "ironsource", "jt_ad_network" to "unityads", "jt_ad_placement" to "level_end"),
            impression.dimensions.filterKeys { it in setOf("jt_ad_format", "jt_ad_sdk", "jt_ad_network", "jt_ad_placement") })
        assertEquals(0.02, impression.value, 0.0)
        assertEquals("USD", impression.unit)
    }

    @Test
    fun theShortLinkNamesTheUserAndChannelAndFallsBackToTheLongLink() {
        val asked = CopyOnWriteArrayList<String>()
        // The shortener records every long URL it is asked to shorten and answers with a fixed
        // short link.
        val sdk = build(
            BelriZaSdkBuilder(app, "token").setCustomUserId("cat-lover-7")
                .setUrlShortener { url -> asked += url; CompletableFuture.completedFuture("https://cat.link/1") },
        )
        assertEquals("https://cat.link/1", sdk.createShortLink("summer sale").get())
        // Long link: server base + "/android/" + package + "/" + custom user id, then the channel
        // form-encoded, so "summer sale" becomes channel=summer+sale.
        val long = server.url() + "/android/gg.valrerel.catescape/cat-lover-7?channel=summer+sale"
        assertEquals(listOf(long), asked)

        // A failing shortener does not fail the task: run() returns the long link.
        val failing = UrlShortener { CompletableFuture.failedFuture(IllegalStateException("no shortener")) }
        val task = ShortLinkTask(app, Environment(app), TrackLogger(), failing, io.belriza.future.ResolvedFuture("cat-lover-7"), "summer sale")
        assertEquals(long, runBlocking { task.run() })
        val empty = UrlShortener { ResolvedFuture("") }
        // An empty short link also falls back to the long link, and a null channel leaves the
        // query off.
        assertEquals(long.substringBefore('?'), runBlocking { ShortLinkTask(app, Environment(app), TrackLogger(), empty, io.belriza.future.ResolvedFuture("cat-lover-7"), null).run() })
    }

    @Test
    fun theIntegrityBookkeepingKeepsTheSecretAndTheSentFlag() = runBlocking {
        val database = EventDatabase.get(app)
        assertNull(database.call<String?>(GetIntegritySecretRequestFactory::createRequest))
        assertFalse(database.call<Boolean>(IsIntegrityTokenSentRequestFactory::createRequest))
        database.call<Unit>(SetIntegritySecretRequestFactory("s3cret")::createRequest)
        // BooleanRequestFactory(true) is what sets the sent flag, as the read below shows.
        database.call<Unit>(BooleanRequestFactory(true)::createRequest)
        assertEquals("s3cret", database.call<String?>(GetIntegritySecretRequestFactory::createRequest))
        assertTrue(database.call<Boolean>(IsIntegrityTokenSentRequestFactory::createRequest))
        database.close()
    }
}
