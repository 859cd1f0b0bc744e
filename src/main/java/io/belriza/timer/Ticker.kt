package io.belriza.timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The `Ticker` class is responsible for scheduling and managing tasks that
 * are to be executed at regular intervals.
 */
class Ticker {
    // Job to represent the periodic task
    private var job: Job? = null

    /**
     * Start the ticking task with a given interval.
     *
     * @param interval The time interval in milliseconds.
     * @param onTick The task to be executed at each tick.
     */
    fun start(interval: Long, onTick: suspend (timePassed: Long) -> Unit) {
        // Stop the previous ticking task if it exists
        job?.cancel()

        // Initialize a new CoroutineScope with IO dispatcher
        val scope = CoroutineScope(Dispatchers.IO)

        // Launch the periodic task as a coroutine
        job = scope.launch {
            // Each start launches a new job, so restarting resets the count to 0.
            var timePassed = 0L
            // The first tick comes one interval after start: with 1000 ms, onTick sees 1000, 2000,
            // 3000.
            while (isActive) {
                // Delay execution by the specified interval
                delay(interval)

                // Increment time passed and execute the provided task
                timePassed += interval
                // The next delay starts only after onTick returns, so a slow task stretches real
                // time beyond timePassed.
                onTick.invoke(timePassed)
            }
        }
    }

    /**
     * Stop the ticking task.
     */
    fun stop() {
        // Cancel the periodic task
        job?.cancel()
    }
}
