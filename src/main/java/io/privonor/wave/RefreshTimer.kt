package io.privonor.wave

import android.os.Handler
import android.os.Looper

/**
 * A banner's countdown to its next ad, on the main thread: once [intervalMillis] have run,
 * [callback] hears the placement. A pause keeps the time already run ([elapsedTime]), and start()
 * goes on from there; once the countdown ran out ([isTriggered]), start() runs a whole interval.
 */
class RefreshTimer(
    val placementId: String,
    private val intervalMillis: Long,
    @Volatile var callback: Listener,
) : Handler(Looper.getMainLooper()) {

    fun interface Listener {
        fun onRefresh(placementId: String)
    }

    @Volatile
    var isTriggered = false

    @Volatile
    var startTime = 0L

    @Volatile
    var elapsedTime = 0L

    val tickRunnable = Runnable {
        isTriggered = true
        elapsedTime = 0L
        callback.onRefresh(placementId)
    }

    @Synchronized
    fun start() {
        removeCallbacks(tickRunnable)
        isTriggered = false
        startTime = System.currentTimeMillis() - elapsedTime
        postDelayed(tickRunnable, (intervalMillis - elapsedTime).coerceAtLeast(0))
    }
}
