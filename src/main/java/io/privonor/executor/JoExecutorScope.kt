package io.privonor.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Where the SDK's work runs: [io] for network and disk, [cpu] for computation, [ui] on the main
 * thread. Worker threads are daemons, so they never keep the process alive.
 */
class JoExecutorScope {
    private val ioExecutor = Executors.newCachedThreadPool(threads("jo-io"))
    private val cpuExecutor =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), threads("jo-cpu"))
    private val mainHandler = Handler(Looper.getMainLooper())

    fun io(task: () -> Unit) = ioExecutor.execute(task)

    fun cpu(task: () -> Unit) = cpuExecutor.execute(task)

    fun ui(task: () -> Unit) {
        mainHandler.post(task)
    }

    private fun threads(prefix: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { runnable ->
            Thread(runnable, "$prefix-${count.incrementAndGet()}").apply { isDaemon = true }
        }
    }
}
