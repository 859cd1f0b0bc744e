/*
 * Drives EventTimeTracker with a clock the test sets by hand. now is a field each test advances,
 * and stopEvent returns elapsed milliseconds when an end event matches a started level, or -1.0
 * otherwise. onStart and onStop bracket the counted time. A second tracker built with tracker()
 * reads the timers the first one left.
 */
package io.belriza

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Level timing: jt_level_start to jt_level_finish or jt_level_fail of the same level, in the foreground only. */
@RunWith(RobolectricTestRunner::class)
class EventTimeTrackerTest {
    /**
     * Starts at 1 000 000 ms, and each test advances it by hand.
     */
    private var now = 1_000_000L
    private val clock = object : EventTimeTracker.TimeSource {
        override fun now() = now
    }
    private val tracker = tracker()

    /**
     * Calls onStart at creation, so every tracker starts in the foreground.
     */
    private fun tracker() = EventTimeTracker(RuntimeEnvironment.getApplication(), clock).apply { onStart() }

    private fun level(name: String, level: String) = Event(name, mapOf("jt_level_name" to level, "score" to "3"))

    @Test
    fun aLevelEndsWithTheTimeSinceItsStart() {
        // rooftops starts at t0 and alley at t0 + 5 s. Start events return -1.0.
        assertEquals(-1.0, tracker.stopEvent(level("jt_level_start", "rooftops")), 0.0)
        now += 5_000
        assertEquals(-1.0, tracker.stopEvent(level("jt_level_start", "alley")), 0.0)
        now += 10_000
        // garden was never started, so its finish measures nothing.
        assertEquals(-1.0, tracker.stopEvent(level("jt_level_finish", "garden")), 0.0)
        // rooftops: 5 000 + 10 000 = 15 000 ms. A fail ends a level just as a finish does.
        assertEquals(15_000.0, tracker.stopEvent(level("jt_level_fail", "rooftops")), 0.0)
        // A stopped timer is gone; events that start or end nothing measure nothing.
        assertEquals(-1.0, tracker.stopEvent(level("jt_level_finish", "rooftops")), 0.0)
        assertEquals(-1.0, tracker.stopEvent(level("jt_menu_open", "alley")), 0.0)
        // alley started 10 s ago, while rooftops was timed.
        assertEquals(10_000.0, tracker.stopEvent(level("jt_level_finish", "alley")), 0.0)
    }

    @Test
    fun timeInTheBackgroundDoesNotCount() {
        tracker.stopEvent(level("jt_level_start", "rooftops"))
        now += 4_000
        tracker.onStop()
        // A second onStop changes nothing, and 4 000 ms are counted so far.
        tracker.onStop()
        now += 60_000
        // A new tracker, as after a restart, finds the timer in the preferences.
        val restarted = tracker()
        restarted.onStart()
        now += 1_000
        // 4 s before the stop plus 1 s after the restart make 5 000 ms, and the 60 s in the
        // background add nothing.
        assertEquals(5_000.0, restarted.stopEvent(level("jt_level_finish", "rooftops")), 0.0)
    }

    @Test
    fun aRestartedLevelCountsFromItsNewStartAndOldTimersExpire() {
        tracker.stopEvent(level("jt_level_start", "rooftops"))
        now += 7_000
        // Starting rooftops again resets its timer, so the finish measures the last 2 s.
        tracker.stopEvent(level("jt_level_start", "rooftops"))
        now += 2_000
        assertEquals(2_000.0, tracker.stopEvent(level("jt_level_finish", "rooftops")), 0.0)

        tracker.stopEvent(level("jt_level_start", "alley"))
        tracker.onStop()
        // After more than thirty days stopped, the alley timer has expired.
        now += EventTimeTracker.THIRTY_DAYS + 1
        tracker.onStart()
        assertEquals(-1.0, tracker.stopEvent(level("jt_level_finish", "alley")), 0.0)
    }
}
