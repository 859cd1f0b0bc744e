package io.belriza

import android.os.Looper
import io.belriza.data.EventDatabase
import io.belriza.data.StoredRecord
import io.belriza.internal.DateFormatter
import gg.valrerel.catescape.ProcessCrashHandler
import io.belriza.stubs.AttributionServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.ClassRule
import org.junit.rules.TestRule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Tests of the SDK against the stand-in server, which the SDK's environment setting points at. */
internal abstract class ServerTestSupport {
    companion object {
        @JvmField
        @ClassRule
        val crashHandler: TestRule = ProcessCrashHandler()
    }

    protected val app = RuntimeEnvironment.getApplication()
    protected val server = AttributionServer("token").also { Environment.setBaseUrl(app, it.url()) }

    init {
        // No activity of an earlier test is in front.
        BelriZa.activityTracker = null
    }

    @org.junit.After
    fun stop() {
        SdkInstanceHolder.getInstance()?.close()
        server.close()
    }

    internal fun build(builder: SdkBuilder = BelriZaSdkBuilder(app, "token")) = builder.build() as BelriZaSdkImpl

    /** Waits, up to 10 s, for the condition, while the main thread runs. */
    protected fun await(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) {
                return
            }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        fail("condition not met within 10 s")
    }
}

/** The stored events; asking the database waits for the commands sent before. */
internal fun storedEvents() = runBlocking {
    EventDatabase.get(RuntimeEnvironment.getApplication()).call<List<StoredRecord>>(FlagRequestFactory::createRequest)
        .map { it.toEvent(DateFormatter(), TrackLogger(), PlatformType.ANDROID) }
}
