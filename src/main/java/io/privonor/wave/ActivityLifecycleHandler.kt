/*
 * Forwards each Android activity lifecycle event, apart from saving instance state, to every
 * registered ActivityLifecycleListener after logging the activity's component name. Listeners join
 * through addCallback. The handler itself receives events only once it is registered with the
 * Application as its lifecycle callbacks.
 */
package io.privonor.wave

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

class ActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Held in the companion object, so it is one value shared by every handler instance rather
         * than one per handler.
         */
        var sessionStarted: Boolean = false
    }

    private val callbacks by lazy {
        // A copy-on-write set iterates over a snapshot, so a listener added during dispatch
        // neither breaks the current forEach nor receives that event, and adding an equal listener
        // twice keeps one entry.
        CopyOnWriteArraySet<ActivityLifecycleListener>()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        PrivonorLogger.log("ActivityHandler#onActivityCreated: ${activity.componentName}")
        callbacks.forEach { it.onActivityCreated(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        PrivonorLogger.log("ActivityHandler#onActivityDestroyed: ${activity.componentName}")
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        PrivonorLogger.log("ActivityHandler#onActivityPaused: ${activity.componentName}")
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        PrivonorLogger.log("ActivityHandler#onActivityResumed: ${activity.componentName}")
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityStarted(activity: Activity) {
        PrivonorLogger.log("ActivityHandler#onActivityStarted: ${activity.componentName}")
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        PrivonorLogger.log("ActivityHandler#onActivityStopped: ${activity.componentName}")
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Not implemented
    }

    fun addCallback(callback: ActivityLifecycleListener) {
        callbacks += callback
    }
}
