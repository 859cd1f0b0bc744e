package io.privonor.wave

import android.os.Handler
import android.os.Looper
import io.privonor.protection.core.NamedThreadFactory
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's threads: the main thread, workers for short jobs and background threads for callbacks.
 * Worker and background threads are daemons, so they never keep the process alive.
 */
internal object ThreadPools {
    val main: Executor = PrivonorMainExecutor(Handler(Looper.getMainLooper()))

    val worker: ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory("privonor-worker"))

    val background: ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory("privonor-background"))
}

/**
 * Runs tasks on the main thread through [handler].
 */
internal class PrivonorMainExecutor(val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

internal fun postToWorker(f: () -> Unit) = runOnWorker(f)

@JvmName("postThisToWorker")
internal fun (() -> Unit).postToWorker() = runOnWorker(this)

@JvmName("runThisOnWorker")
internal fun (() -> Unit).runOnWorker() = runOnWorker(this)

internal fun runOnWorkerThread(f: () -> Unit) = runOnWorker(f)

internal fun runTask(f: () -> Unit) = runInBackground(f)
