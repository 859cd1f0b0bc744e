package io.privonor.wave

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The class to schedule or to invoke actions after certain period
 */
internal class TaskScheduler {
    /**
     * Internal scheduler for executing tasks at fixed intervals.
     */
    private lateinit var scheduler: ScheduledThreadPoolExecutor

    /**
     * Flag indicating whether the scheduler is currently running.
     */
    private var running: Boolean = false

    /**
     * Elapsed milliseconds counted by the ticks.
     */
    @Volatile
    private var elapsedMillis: Long = 0L

    /**
     * List of scheduled tasks managed by the scheduler.
     */
    val tasks: MutableList<ScheduledTask> = CopyOnWriteArrayList()

    /** The time the ticks have counted, in milliseconds: where a new task's delay starts. */
    val elapsed: Long get() = elapsedMillis

    /**
     * Controls whether the scheduler should process tasks.
     */
    private var active: Boolean = true

    /** Whether the ad is in view: the ticks count only then (see [active]). */
    var visible: Boolean
        get() = active
        set(value) {
            active = value
        }

    /**
     * Stops the scheduler and clears all tasks.
     */
    fun stop() {
        // scheduler is lateinit, so calling stop before any start throws. elapsedMillis is not
        // reset, so after a restart the clock continues from where it was.
        scheduler.shutdownNow()
        running = false
        active = true
        tasks.clear()
    }

    /**
     * Starts the scheduler instance and ticks the tasks every 100ms
     */
    fun start() {
        // Each start creates a new executor. Use ensureStarted to avoid a second one while
        // running.
        scheduler = ScheduledThreadPoolExecutor(1)

        scheduler.scheduleAtFixedRate(
            {
                // each tick is handled in the background and advances the elapsed time by 100ms
                runInBackground {
                    if (active) synchronized(this@TaskScheduler) {
                        // Time advances by a fixed 100 per tick, not by measured time. Each tick
                        // is handed to runInBackground, so real spacing may drift.
                        elapsedMillis += 100L

                        for (task in tasks) {
                            // A task is due once triggerTime + delayMillis <= elapsed. For
                            // example, trigger 200 and delay 300 first runs when elapsed reaches
                            // 500. Tasks are never removed here, so due tasks are run again on
                            // every tick.
                            if (task.triggerTime + task.delayMillis <= elapsedMillis) {
                                task.run(elapsedMillis)
                            }
                        }
                    }
                }
            },
            100, 100, TimeUnit.MILLISECONDS
        )
        running = true
    }

    /**
     * Starts the scheduler if it is not running yet
     */
    fun ensureStarted() {
        if (!running) start()
    }

    /**
     * Sealed class representing a scheduled task, supporting one-shot or repeating execution.
     *
     * @property triggerTime Time at which the task is scheduled to trigger.
     * @property delayMillis Delay before task execution in milliseconds.
     */
    sealed class ScheduledTask(
        val triggerTime: Long,
        val delayMillis: Long
    ) {
        /**
         * Executes the scheduled task.
         *
         * @param elapsed Time in milliseconds since scheduler start.
         */
        abstract fun run(elapsed: Long)

        /**
         * One-shot scheduled task implementation.
         *
         * @property block Code block to execute once.
         */
        class OneShotTask(
            private val block: () -> Unit,
            triggerTime: Long,
            delayMillis: Long
        ) : ScheduledTask(triggerTime, delayMillis) {
            private var fired = false

            override fun run(elapsed: Long) {
                if (!fired) {
                    // fired is set before block runs, so a block that throws is not retried on
                    // later ticks.
                    fired = true
                    block()
                }
            }
        }

        /**
         * Repeating scheduled task implementation.
         *
         * @property block Callback invoked on each run with the time passed since the trigger time.
         */
        class RepeatingTask(
            private val block: (delay: Long) -> Unit,
            triggerTime: Long,
            delayMillis: Long
        ) : ScheduledTask(triggerTime, delayMillis) {
            override fun run(elapsed: Long) {
                // Passes the time since triggerTime, which includes the delay. For example,
                // trigger 200 at elapsed 600 gives 400.
                block((elapsed - triggerTime))
            }
        }
    }
}
