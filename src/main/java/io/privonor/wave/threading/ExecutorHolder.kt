/*
 * Holds three executors behind one interface, each created only on first access of its lazy value:
 * two scheduled thread pools for background work and one that posts to the handler of
 * ThreadPools.main. Callers pick a pool and call execute for now or schedule for later.
 */
package io.privonor.wave.threading

import io.privonor.protection.core.NamedThreadFactory
import io.privonor.wave.PrivonorMainExecutor
import io.privonor.wave.ThreadPools
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Runs the SDK's tasks, now or after a delay. */
internal interface PrivonorExecutor {
    fun execute(f: () -> Unit)

    fun schedule(delay: Long, timeUnit: TimeUnit, f: () -> Unit)
}

/** The executors: cpu and io on daemon threads, ui on the main thread. */
internal object ExecutorHolder {
    /**
     * Sized to the processor count at first use, e.g. 8 threads on an 8-core device; io stays at 4
     * whatever the device.
     */
    val cpu = lazy { pool(Runtime.getRuntime().availableProcessors()) }
    val io = lazy { pool(4) }
    val ui = lazy {
        object : PrivonorExecutor {
            /**
             * Requires ThreadPools.main to be a PrivonorMainExecutor, or the cast throws on first
             * use of ui.
             */
            private val handler = (ThreadPools.main as PrivonorMainExecutor).handler

            override fun execute(f: () -> Unit) {
                handler.post(f)
            }

            override fun schedule(delay: Long, timeUnit: TimeUnit, f: () -> Unit) {
                // The delay is converted to milliseconds for the handler, e.g. 2 with SECONDS
                // posts after 2000 ms.
                handler.postDelayed(f, timeUnit.toMillis(delay))
            }
        }
    }

    private fun pool(threads: Int): PrivonorExecutor {
        // Threads of both pools come from the same named factory, so cpu and io threads share one
        // name prefix.
        val service: ScheduledExecutorService = Executors.newScheduledThreadPool(threads, NamedThreadFactory("privonor-executor"))
        return object : PrivonorExecutor {
            override fun execute(f: () -> Unit) = service.execute(f)

            override fun schedule(delay: Long, timeUnit: TimeUnit, f: () -> Unit) {
                service.schedule(f, delay, timeUnit)
            }
        }
    }
}
