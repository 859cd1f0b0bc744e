/*
 * Runs the SDK as the app and game start it. launch() sets up the initializer provider and an
 * activity, build() creates the one instance SdkInstanceHolder keeps, and @After closes it so each
 * test begins without a running SDK. The class rule gives the JVM's crash handler back after the
 * class. Tests cover instance reuse, state that EventDatabase keeps across a close, tracked events
 * with sessions and level time, user-id checks, inactivity sessions and what the start writes to
 * the database.
 */
package io.belriza

import android.app.Activity
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import gg.valrerel.catescape.ProcessCrashHandler
import io.belriza.data.EventDatabase
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

/** The SDK's jobs, each as the app and the game start them. */
@RunWith(RobolectricTestRunner::class)
// The SDK then reads Robolectric's clock.
@Config(instrumentedPackages = ["io.belriza"])
class BelriZaSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The level dimension shared by the start and finish events, so their times can be matched.
     */
    private val level = mapOf("jt_level_name" to "rooftops")

    companion object {
        // @JvmField on the companion val makes it a public static field, which JUnit needs for a
        // @ClassRule.
        @JvmField
        @ClassRule
        val crashHandler: TestRule = ProcessCrashHandler()
    }

    @After
    fun closeSdk() {
        // ?. allows for no instance being held when the test ends.
        SdkInstanceHolder.getInstance()?.close()
    }

    /** The app's launch, with the game's activity in front. */
    private fun launch() = Robolectric.setupContentProvider(InitializerContentProvider::class.java)
        .let { Robolectric.buildActivity(Activity::class.java).setup() }

    /**
     * Casts to BelriZaSdkImpl to reach futures such as installId and userId.
     */
    private fun build(builder: BelriZaSdkBuilder = BelriZaSdkBuilder(app, "token")) = builder.build() as BelriZaSdkImpl

    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    @Test
    fun theLaunchRegistersTheActivityTracker() {
        val game = launch()
        // The launch alone registers the activity tracker, so the tracker's current activity is
        // the launched one.
        assertSame(game.get(), BelriZa.activityTracker.currentActivity)
    }

    @Test
    fun buildStartsOneSdkThatTheExistingBuilderReturns() {
        val sdk = build()
        assertSame(sdk, SdkInstanceHolder.getInstance())
        // An existing builder returns the running instance even with another token. After close it
        // builds a new one.
        assertSame(sdk, ExistingBelriZaSdkBuilder(app, "other").build())
        sdk.close()
        assertNotSame(sdk, ExistingBelriZaSdkBuilder(app, "token").build())
    }

    @Test
    fun theDatabaseKeepsTheSdkStateAcrossRestarts() {
        val first = build()
        first.setCustomUserId("cat-lover-7")
        val installId = first.installId.get()
        // The custom user id and install id are stored, so the second build reads them back.
        first.close()

        val second = build()
        assertEquals("cat-lover-7", second.userId.get())
        assertEquals(installId, second.installId.get())
    }

    @Test
    fun trackedEventsAreStoredWithTheirSessionAndLevelTime() {
        launch()
        val sdk = build()
        sdk.trackEvent(Event("jt_level_start", level))
        // 30 s of looper time between level start and finish makes the finish's value 30 000 ms.
        idle(Duration.ofSeconds(30))
        sdk.trackEvent(Event("jt_level_finish", level))
        // "Level Finished!" breaks the key rules (uppercase, space, '!') and is not stored.
        sdk.trackEvent(Event("Level Finished!"))

        val events = storedEvents()
        assertEquals(listOf("jt_level_start", "jt_level_finish"), events.map { it.name })
        assertEquals(30_000.0, events[1].value, 0.0)
        assertEquals(level, events[1].dimensions)
        assertNotNull(events[0].sessionId)
        assertEquals(events[0].sessionId, events[1].sessionId)
    }

    @Test
    fun userIdsAreCheckedBeforeTheyAreKept() {
        val sdk = build(BelriZaSdkBuilder(app, "token").setCustomUserId("first") as BelriZaSdkBuilder)
        assertEquals("first", sdk.userId.get())
        // An empty id, a non-ASCII id and a Firebase id under eight characters are each ignored,
        // leaving "first".
        sdk.setCustomUserId("")
        sdk.setCustomUserId("kätzchen")
        sdk.setFirebaseAppInstanceId("short")
        assertEquals("first", sdk.userId.get())
        sdk.setCustomUserId("second")
        assertEquals("second", sdk.userId.get())
    }

    @Test
    fun aPauseLongerThanTheInactivityTimeFrameStartsANewSession() {
        val game = launch()
        // With a 60 s window, a 59 s pause keeps the session and a 61 s pause starts a new one.
        val sdk = build(BelriZaSdkBuilder(app, "token").setInactivityTimeFrame(60_000) as BelriZaSdkBuilder)
        sdk.trackEvent(Event("a"))
        game.pause()
        idle(Duration.ofSeconds(59))
        game.resume()
        sdk.trackEvent(Event("b"))
        game.pause()
        idle(Duration.ofSeconds(61))
        game.resume()
        sdk.trackEvent(Event("c"))

        val sessions = storedEvents().map { it.sessionId }
        assertEquals(sessions[0], sessions[1])
        assertNotEquals(sessions[1], sessions[2])
    }

    @Test
    fun theStartKeepsTheAppVersionAndTheLastOpen() {
        launch()
        build()
        // The looper clock has not moved since build, so this equals the time the start recorded.
        val opened = ShadowSystem.currentTimeMillis()
        val database = EventDatabase.get(app)
        val stored = runBlocking {
            // The request carries 26.11.0 / 647, yet the call returns 26.10.0 / 646, the version
            // the start stored.
            database.call<ApplicationVersion?>(VersionRequestFactory(ApplicationVersion("26.11.0", 647))::createRequest)
        }
        assertEquals(ApplicationVersion("26.10.0", 646), stored)
        // Opens the database file read-only to read last_open_ms from the state table directly.
        // use closes it afterwards.
        val state = SQLiteDatabase.openDatabase(app.getDatabasePath(EventDatabase.NAME).path, null, SQLiteDatabase.OPEN_READONLY)
        state.use { assertEquals(opened, DatabaseUtils.longForQuery(it, "SELECT last_open_ms FROM state", null)) }
    }
}
