package io.privonor.executor

import android.os.Handler
import android.os.Looper
import io.privonor.protection.core.NamedThreadFactory
import java.util.concurrent.Executors

/**
 * Where the SDK's work runs: [io] for network and disk, [cpu] for computation, [ui] on the main
 * thread. Worker threads are daemons, so they never keep the process alive.
 */
class JoExecutorScope {
    private val ioExecutor = Executors.newCachedThreadPool(NamedThreadFactory("jo-io"))
    private val cpuExecutor =
        Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), NamedThreadFactory("jo-cpu"))
    private val mainHandler = Handler(Looper.getMainLooper())

    fun io(task: () -> Unit) = ioExecutor.execute(task)

    fun cpu(task: () -> Unit) = cpuExecutor.execute(task)

    fun ui(task: () -> Unit) {
        mainHandler.post(task)
    }
}
