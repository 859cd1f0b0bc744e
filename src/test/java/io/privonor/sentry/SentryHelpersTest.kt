/*
 * Exercises three helpers without a server. AnrTraceParser turns a thread dump into threads with
 * frames. BaseSentryDataProvider reads app and device data from the Robolectric application.
 * SDKInfo splits a version string into numbers. The provider is an anonymous subclass whose
 * abstract getters all return empty or null, so only its built-in device reads are tested.
 */
package io.privonor.sentry

import android.content.Intent
import android.os.BatteryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SentryHelpersTest {
    @Test
    fun parsesAnAnrDumpIntoThreadsAndFrames() {
        // The first frame line comes before any thread header, so it belongs to no thread and is
        // dropped. The lock line inside main is not counted as a frame.
        val trace = AnrTraceParser.parse(
            """
            at dropped.Before.header(Before.java:1)
            "worker" prio=5 tid=12 Waiting
              at java.lang.Object.wait(Native method)
            "main" prio=5 tid=1 Blocked
              - waiting to lock <0x0a> held by thread 12
              at io.privonor.wave.AdLoader.load(AdLoader.kt:42)
              at android.os.Handler.dispatchMessage(Handler.java:106)
            """.trimIndent()
        )
        // Ids come from each header's tid= value, and threads keep their order in the dump.
        assertEquals(listOf("worker" to 12, "main" to 1), trace.threads.map { it.name to it.id })
        val main = trace.mainThread!!
        // The dump lists load above dispatchMessage, but the parsed list is reversed and starts
        // with the outermost call.
        assertEquals(listOf("dispatchMessage", "load"), main.frames.map { it.function })
        // From AdLoader.kt:42, the file name fills both file fields and 42 becomes the line. The
        // last flag is true here but false for the java.lang.Object frame below.
        assertEquals(
            SentryStacktrace.StackFrame("load", "io.privonor.wave.AdLoader", "AdLoader.kt", "AdLoader.kt", 42, true),
            main.frames.last(),
        )
        // A "Native method" location has no line number, so the line is 0 and that text fills both
        // file fields.
        assertEquals(
            SentryStacktrace.StackFrame("wait", "java.lang.Object", "Native method", "Native method", 0, false),
            trace.threads[0].frames.single(),
        )
        // A dump whose only thread is not named main still gives that thread as mainThread.
        assertEquals("worker", AnrTraceParser.parse("\"worker\" tid=3\n").mainThread?.name)
        // Text with no thread header gives an empty thread list and a null main thread.
        assertEquals(AnrTraceParser.ParsedAnrTrace(emptyList(), null), AnrTraceParser.parse("no threads"))
    }

    @Test
    fun givesTheDeviceDataAndParsesVersions() {
        val app = RuntimeEnvironment.getApplication()
        val provider = object : BaseSentryDataProvider(app) {
            override fun getProguardUUID() = ""
            override fun getRelease() = null
            override fun getVersionName() = null
            override fun getSdkName() = ""
            override fun getLogger() = ""
            override fun getServerName() = ""
            override fun getUserId() = null
            override fun getEnvironment() = ""
            override fun getAppBuild() = null
            override fun getBuildType() = ""
        }
        assertEquals("gg.valrerel.catescape" to "26.10.0", provider.getAppId() to provider.getAppVersion())
        // No battery broadcast has been sent yet, so the level is null rather than a number.
        assertNull(provider.getDeviceBatteryLevel())
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 3)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        // Level 2 of scale 3 is 66.7 %, which comes back as 66, so the fraction is cut off, not
        // rounded.
        assertEquals(66, provider.getDeviceBatteryLevel())
        // A FULL battery status counts as charging.
        assertEquals(true, provider.isDeviceCharging())
        assertTrue(provider.getDeviceStorageSize()!! >= provider.getDeviceFreeStorage()!!)

        val sdk = SDKInfo("4.12.3-beta")
        // The "-beta" suffix after the patch number is dropped, leaving 4, 12 and 3.
        assertEquals(listOf(4, 12, 3), listOf(sdk.getMajorVersion(), sdk.getMinorVersion(), sdk.getPatchVersion()))
        // With only two parts, the patch getter throws instead of returning a default.
        assertTrue(runCatching { SDKInfo("4.12").getPatchVersion() }.isFailure)
    }
}
