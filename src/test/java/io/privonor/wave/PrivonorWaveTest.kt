package io.privonor.wave

import android.app.Activity
import android.provider.Settings
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.sdk.PrivonorInitializationListener
import io.privonor.wave.sdk.PrivonorWave
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The public start against the stand-in server. The SDK's locator lives for the whole process, as
 * in an app, so the tests share it and the process's one server.
 */
@RunWith(RobolectricTestRunner::class)
class PrivonorWaveTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        server = WaveAdServer.shared(app)
    }

    @Test
    fun initializeStartsTheSdkFollowsActivitiesAndReportsCrashes() {
        assertEquals("completed", initialize("game-key"))
        assertEquals("game-key", server.appKeys.last())
        assertEquals(listOf("en-US"), server.configRequests.last().preferred_languages)

        val resumed = mutableListOf<Activity>()
        AdServiceLocator.activityLifecycleHandler.addCallback(object : ActivityLifecycleListener {
            override fun onActivityResumed(activity: Activity) {
                resumed += activity
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK follows the app it was started with: an earlier test's Application when an
        // earlier test of this sandbox started it, whose activity events are dispatched by hand.
        val sdkApp = AdServiceLocator.applicationContext
        if (sdkApp !== app) ReflectionHelpers.callInstanceMethod<Unit>(sdkApp, "dispatchActivityResumed", ClassParameter.from(Activity::class.java, activity))
        assertEquals(listOf(activity), resumed)

        // An uncaught exception with a frame of the SDK is reported as fatal; any other is not.
        assertSame(CrashReporter, Thread.getDefaultUncaughtExceptionHandler())
        val sdkCrash = IllegalStateException("sdk crash").apply {
            stackTrace = arrayOf(StackTraceElement("io.privonor.wave.Crashing", "run", "Crashing.kt", 7))
        }
        val appCrash = IllegalStateException("app crash").apply {
            stackTrace = arrayOf(StackTraceElement("gg.valrerel.Game", "run", "Game.kt", 3))
        }
        val processHandler = CrashReporter.previousHandler
        CrashReporter.previousHandler = null
        CrashReporter.uncaughtException(Thread.currentThread(), appCrash)
        CrashReporter.uncaughtException(Thread.currentThread(), sdkCrash)
        CrashReporter.previousHandler = processHandler
        // Other tests' threads may have crashed into the same server: this test's crash is found by its message.
        val crash = waitFor {
            server.errorReports.firstOrNull {
                it.getJSONObject("message").getString("formatted") == "UNCAUGHT_EXCEPTION" &&
                    it.getJSONObject("exception").getJSONArray("values").getJSONObject(0).optString("value") == "sdk crash"
            }
        }
        assertEquals("fatal", crash.getString("level"))
        assertTrue(server.errorReports.none { it.toString().contains("app crash") })
    }

    @Test
    fun aRefusedConfigRequestFailsTheStart() {
        AdServiceLocator.initialize(app)
        AdServiceLocator.contextStore.removeKey("io.privonor.wave.sdk.hash")

        val result = initialize(null)

        assertTrue(result, result.startsWith("failed: Unable to initialize the SDK"))
        assertNull(server.appKeys.last())
    }

    @Test
    fun aFailedLookupOfTheAppsVersionIsReportedAndGivesNoVersion() {
        AdServiceLocator.initialize(app)
        AdServiceLocator.errorReporter()
        // The failure's report is tagged with the app's version, which is looked up again.
        shadowOf(app.packageManager).removePackage(app.packageName)

        assertEquals("", AdServiceLocator.notifier.versionName)
        waitFor {
            server.errorReports.find {
                it.getJSONObject("message").getString("formatted") == "TRY_OPTIONAL" &&
                    it.getJSONObject("exception").getJSONArray("values").getJSONObject(0).optString("type").endsWith("NameNotFoundException")
            }
        }
    }

    private fun initialize(appKey: String?): String {
        var result: String? = null
        PrivonorWave.initialize(app, appKey, object : PrivonorInitializationListener {
            override fun onInitializationCompleted() {
                result = "completed"
            }

            override fun onInitializationFailed(exception: AdException) {
                result = "failed: " + exception.message
            }
        })
        return waitFor { result }
    }

    private lateinit var server: WaveAdServer
}
