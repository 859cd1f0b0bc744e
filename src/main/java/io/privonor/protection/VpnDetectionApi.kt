package io.privonor.protection

import android.content.Context
import io.privonor.protection.core.CollectionStatus
import io.privonor.protection.core.NamedThreadFactory
import io.privonor.protection.core.ReportBuilder
import io.privonor.protection.core.SignalCollector
import io.privonor.protection.core.ThreadDispatcher
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Standalone VPN detection API. The collection runs on a single shared background thread
 * (reused across calls, never shut down) and the outcome is delivered to a [ResultCallback]
 * through [ThreadDispatcher].
 */
object VpnDetectionApi {
    /**
     * Runs are queued and executed one at a time, so a slow detection delays every later call.
     */
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory("vpn-detection"))

    /**
     * Collects the VPN signal and delivers the outcome to [callback]. Safe to call from any thread.
     *
     * Each [collect] call runs its own detection. Cancel the returned future to stop an in-flight
     * detection.
     *
     * @param context  any context (the application context is used when available)
     * @param source   supplies the check configuration; the safe default is used when null
     * @param callback receives a [VpnReportView] built from the collected data, or the error
     * @return a future for the collection. Cancel it ([Future.cancel]) to stop an in-flight
     *         detection; a cancelled task's callback is never invoked.
     */
    @JvmStatic
    fun collect(
        context: Context,
        source: CheckConfigSource?,
        callback: ResultCallback,
    ): Future<*> {
        val appContext = context.applicationContext ?: context
        // Shared by the task and both delivery steps, so a cancel can still drop a result that is
        // already queued on the dispatcher.
        val cancelled = AtomicBoolean(false)
        val task = object : FutureTask<Unit>(
            Runnable { collectAndReport(source, appContext, cancelled, callback) }, Unit
        ) {
            // The flag is set even when the task has already finished and super.cancel returns
            // false, which suppresses any delivery not yet run.
            override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
                cancelled.set(true)
                return super.cancel(mayInterruptIfRunning)
            }
        }
        executor.execute(task)
        return task
    }

    private fun collectAndReport(
        source: CheckConfigSource?,
        appContext: Context,
        cancelled: AtomicBoolean,
        callback: ResultCallback,
    ) {
        try {
            // Falls back to the safe default both when source is null and when it yields null.
            val config = source?.get() ?: CheckConfig.safeDefault()
            val report =
                SignalCollector.collect(appContext, config.logger)
            // Don't build or deliver an outcome once the task was cancelled during collection.
            if (cancelled.get() || Thread.currentThread().isInterrupted) {
                return
            }
            // The second argument is true only for NOT_COLLECTED or NOTHING_OBSERVED.
            val view = VpnReportView(
                ReportBuilder().build(report),
                report.status() == CollectionStatus.NOT_COLLECTED
                    || report.status() == CollectionStatus.NOTHING_OBSERVED,
            )
            // Cancellation can happen between this submit and the dispatch, so deliverView checks
            // the flag again.
            ThreadDispatcher.get().submit { deliverView(cancelled, callback, view) }
        } catch (t: Throwable) {
            // Failures after cancellation, including any raised by an interrupt from cancel(true),
            // are not reported.
            if (!cancelled.get()) {
                // Non-Exception throwables are wrapped so the callback always receives an Exception.
                val error =
                    if (t is Exception) t
                    else RuntimeException(t)
                ThreadDispatcher.get().submit { deliverError(cancelled, callback, error) }
            }
        }
    }

    private fun deliverView(cancelled: AtomicBoolean, callback: ResultCallback, view: VpnReportView) {
        if (!cancelled.get()) {
            callback.onCollected(view)
        }
    }

    private fun deliverError(cancelled: AtomicBoolean, callback: ResultCallback, error: Exception) {
        if (!cancelled.get()) {
            callback.onError(error)
        }
    }

    /** Callback for a VPN detection run. */
    interface ResultCallback {
        fun onCollected(data: VpnReportView)

        fun onError(error: Exception)
    }
}
