/*
 * Activity monitor that passes each observed starting intent to IntentClickHandler on a worker and
 * returns null, so the start goes ahead.
 */
package io.privonor.wave

import android.app.Instrumentation
import android.content.Intent

object ConfigHolder {
    @JvmField
    val monitor: Any = object : Instrumentation.ActivityMonitor() {
        override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
            val host = AdServiceLocator.bridge
            runOnWorker(IntentClickHandler(host, intent))
            return null
        }
    }
}
