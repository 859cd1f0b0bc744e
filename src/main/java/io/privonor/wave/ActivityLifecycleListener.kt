package io.privonor.wave

import android.app.Activity

/**
 * An activity lifecycle event as ActivityLifecycleHandler forwards it. Each has a no-op default, so
 * a listener overrides only the events it needs.
 */
interface ActivityLifecycleListener {
    fun onActivityCreated(activity: Activity) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityResumed(activity: Activity) {}

    fun onActivityPaused(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}

    fun onActivitySaveInstanceState(activity: Activity) {}

    fun onActivityDestroyed(activity: Activity) {}
}
