/*
 * Starts an ad inspection task on a worker, handing it the shared AdStateTracker, each time an
 * activity resumes; every other lifecycle callback does nothing.
 */
package io.privonor.wave

import android.app.Activity

internal class ActivityTrackerCallbacks(private val tracker: AdStateTracker) : ActivityLifecycleListener {
    override fun onActivityResumed(activity: Activity) {
        runOnWorker(task = AdInspectionTask(tracker, activity))
    }

    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityCreated(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
