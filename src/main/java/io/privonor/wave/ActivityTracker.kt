package io.privonor.wave

import android.app.Activity
import android.app.Instrumentation

/**
 * Follows the app's activities for the clicks on the ads of the networks that mediate beside the
 * SDK: on each activity start [ActivityLifecycleObserver] hands the activity to [ActivityHelper].
 */
class ActivityTracker(activityHandler: ActivityLifecycleHandler, val sentryReport: SentryReport) {
    init {
        activityHandler.addCallback(ActivityLifecycleObserver(this))
    }
}

/**
 * Hooks the activity starts of the app: the activity monitor that [SharedConfig] gives
 * (`ConfigHolder.monitor`) goes, once, into the Instrumentation that the activity's starts go
 * through, which is the process's.
 */
internal object ActivityHelper {
    private var hooked: Instrumentation? = null

    @Synchronized
    fun initialize(activity: Activity) {
        val field = Activity::class.java.getDeclaredField("mInstrumentation").apply { isAccessible = true }
        val instrumentation = field.get(activity) as Instrumentation
        if (hooked !== instrumentation) {
            instrumentation.addMonitor(SharedConfig.configValue as Instrumentation.ActivityMonitor)
            hooked = instrumentation
        }
    }
}
