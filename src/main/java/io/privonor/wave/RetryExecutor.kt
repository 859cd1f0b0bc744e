/*
 * Runs a blocking call with up to three retries, either on a worker thread with the outcome passed
 * to the model's callback, or directly on the calling thread.
 */
package io.privonor.wave

import java.util.concurrent.TimeUnit

class RetryExecutor {

    /**
     * The callback receives the response or the final exception, and it runs on the worker thread
     * rather than the caller's.
     */
    fun <S : Any, R : Any> executeWithRetry(retryModel: InspectCall<S, R>) {
        runOnWorkerThread {
            try {
                val response = runWithRetries(retryModel)
                retryModel.callback.invoke(response, null)
            } catch (exception: Exception) {
                retryModel.callback.invoke(null, exception)
            }
        }
    }

    /** Runs the call on this thread with the same retries; its failure is thrown. */
    fun <S : Any, R : Any> runWithRetries(retryModel: InspectCall<S, R>): R {
        return try {
            retryModel.callProvider.invoke().executeBlocking(retryModel.request)
        } catch (exception: Exception) {
            // retryCount lives on the model and is increased in place, so the cap holds across the
            // recursion. Starting from 0, a failing retryable call runs four times, sleeping for
            // the backoff of attempts 0, 1 and 2 in between.
            if (retryModel.retryCount < 3 && retryModel.shouldRetry(exception)) {
                val nextDelay = BackoffCalculator.nextDelay(
                    attempt = retryModel.retryCount,
                    base = retryModel.baseDelay
                )
                // The sleep blocks the current thread, which is the worker thread when called from
                // executeWithRetry.
                TimeUnit.MILLISECONDS.sleep(nextDelay)
                retryModel.retryCount += 1
                runWithRetries(retryModel)
            } else {
                throw exception
            }
        }
    }
}
