/*
 * Runs ActivityHelper.initialize on a worker each time an activity starts, so setup repeats on
 * every start and not only on creation; all other lifecycle callbacks are empty.
 */
package io.privonor.wave

import android.app.Activity

internal class ActivityLifecycleObserver(private val owner: ActivityTracker) : ActivityLifecycleListener {

    override fun onActivityCreated(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        runOnWorker {
            // Any throwable from initialize is caught here and reported to Sentry under one fixed
            // code, so it does not escape the worker.
            runCatching {
                ActivityHelper
                    .initialize(activity)
            }.getOrElse { thrown ->
                runOnWorker {
                    owner.sentryReport.sendSentryError("NATIVE_CODE_EXCEPTION", thrown, null)
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity) { }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivityDestroyed(activity: Activity) { }
}
