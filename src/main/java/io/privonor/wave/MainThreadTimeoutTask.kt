package io.privonor.wave

import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

internal class MainThreadTimeoutTask(
        private val task: () -> Unit,
        private val timeoutValue: Long,
        private val timeUnit: TimeUnit,
        private val onTimeout: () -> Unit
) : () -> Unit {

    override fun invoke() {
        runWithTimeout()
    }

    private fun runWithTimeout() {
        // The cast throws if ThreadPools.mainExecutor is not an PrivonorMainExecutor.
        val mainExecutor = ThreadPools.mainExecutor as PrivonorMainExecutor
        // Post the task to the main thread and wait for it at most the given time
        val futureTask = FutureTask(Runnable(task), "null")
        mainExecutor.handler.post(futureTask)
        MainThreadFuture(futureTask).get(timeoutValue, timeUnit)

        // Runs only if the task has not finished within the wait above.
        if (!futureTask.isDone) runInBackground { onTimeout() }
    }
}
