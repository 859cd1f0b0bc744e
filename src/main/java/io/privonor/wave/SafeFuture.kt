/*
 * Wraps a Future so that get never throws its checked failures: interruption and execution errors,
 * plus timeouts in the timed get, are logged and the result is null. cancel, isCancelled and
 * isDone pass straight to the wrapped future. The timed get also reports failing causes and
 * timeouts through the session manager when AdServiceLocator is initialized.
 */
package io.privonor.wave

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class SafeFuture<T>(private val delegate: Future<T>) : Future<T> {
    override fun cancel(mayInterruptIfRunning: Boolean) = delegate.cancel(mayInterruptIfRunning)

    override fun isCancelled() = delegate.isCancelled

    override fun isDone() = delegate.isDone

    /**
     * Returns null on interrupt or when the task failed; the interrupt flag is set again so code
     * up the stack can still see it.
     */
    override fun get(): T? {
        var returnObject: T? = null
        try {
            returnObject = delegate.get()
        } catch (e: InterruptedException) {
            PrivonorLogger.logWarning("future.get() Interrupted on Thread " + Thread.currentThread().name)
            // reset status
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            PrivonorLogger.logError("error on execution", e)
        }
        return returnObject
    }

    override fun get(timeout: Long, unit: TimeUnit): T? {
        var returnObject: T? = null
        try {
            returnObject = delegate.get(timeout, unit)
        } catch (e: InterruptedException) {
            PrivonorLogger.logWarning("future.get() Interrupted on Thread  " + Thread.currentThread().name)
            // reset status
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            PrivonorLogger.logError("error on execution", e)
            e.cause?.let { th ->
                // only if a frame of the privonor package occurs in the cause chain
                val mustSend = th.stackTrace.firstOrNull { it.className.startsWith("io.privonor") }?.let { true } ?: th.cause?.let { th.cause?.stackTrace?.firstOrNull { it.className.startsWith("io.privonor") }?.let { true } ?: th.cause?.cause?.let { PrivonorExceptionDetector.isCausedByPrivonorException(it) } } ?: false
                if (mustSend) {
                    if (AdServiceLocator.isInitialized) {
                        AdServiceLocator.sessionManager.sendSentryError("UNCAUGHT_EXCEPTION", th, level = Severity.FATAL)
                    } else {
                        PrivonorLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
                    }
                }
            }
        } catch (e: TimeoutException) {
            // Timeouts are reported with the default severity, unlike the fatal level used for
            // execution errors.
            PrivonorLogger.logError("error on timeout", e)
            PrivonorLogger.logWarning("future.get() Timeout on Thread " + Thread.currentThread().name)
            if (AdServiceLocator.isInitialized) {
                AdServiceLocator.sessionManager.sendSentryError("ERROR_THREAD_TIMEOUT", AdException("future.get() Timeout on Thread " + Thread.currentThread().name, e))
            } else {
                PrivonorLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
        return returnObject
    }
}
