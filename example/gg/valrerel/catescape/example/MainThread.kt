package gg.valrerel.catescape.example

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/*
 * How the examples wait for the SDKs: in rounds of the main thread's posted work, each followed by
 * 20 ms for the SDKs' other threads. The rounds are counted, not timed: GameExample instruments this
 * package, so System.currentTimeMillis() here reads Robolectric's clock, which stands still while
 * the main looper idles, and a deadline on it would never pass.
 */

/** The rounds of ten seconds, the longest an example waits. */
internal const val WAIT_ROUNDS = 500

/** Runs the main thread's posted work once. */
internal fun runPosted() {
    shadowOf(Looper.getMainLooper()).idle()
}

/** One round: the main thread's posted work, then 20 ms for the SDKs' other threads. */
private fun round() {
    runPosted()
    Thread.sleep(20)
}

/** Runs the main thread's posted work for half a second. */
internal fun idle() = repeat(25) { round() }

/**
 * Runs the main thread's posted work until [done], for at most ten seconds. With [firstRound], one
 * round runs before [done] is first asked.
 */
internal fun waitFor(firstRound: Boolean = false, done: () -> Boolean) {
    if (firstRound) round()
    var rounds = 0
    while (!done() && rounds++ < WAIT_ROUNDS) {
        round()
    }
}
