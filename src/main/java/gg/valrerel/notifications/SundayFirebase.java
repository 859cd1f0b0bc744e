/*
 * Sends a verified delivery to Firebase Analytics through reflection, so the library is used when
 * it is on the classpath and skipped otherwise. logDelivered finds the class, gets its instance
 * and calls logEvent with parameters built from the record. Every failure becomes a false return,
 * which the receiver stores as isLogged.
 */
package gg.valrerel.notifications;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * A reflective bridge to Firebase Analytics, which is optional.
 */
final class SundayFirebase {
    private static final String CLASS_NAME =
            "com.google.firebase.analytics.FirebaseAnalytics";
    private static final String EVENT_NAME =
            "local_notification_delivered";

    private SundayFirebase() {
    }

    /**
     * Logs a `local_notification_delivered` event for a verified delivery.
     * Never throws.
     *
     * @return whether the event was sent.
     */
    static boolean logDelivered(Context context, SundayDeliveryRecord record) {
        try {
            Class<?> analyticsClass = Class.forName(CLASS_NAME);
            // getInstance is static, so it is invoked with a null receiver.
            Object analytics = analyticsClass
                    .getMethod("getInstance", Context.class)
                    .invoke(
                            /* obj= */ null,
                            context
                    );
            if (analytics == null) {
                return false;
            }
            Bundle bundle = parameters(record);
            analyticsClass
                    .getMethod("logEvent", String.class, Bundle.class)
                    .invoke(
                            analytics,
                            EVENT_NAME,
                            bundle
                    );
            return true;
        } catch (ClassNotFoundException classNotFound) {
            // A missing class is an expected case, so it is logged at info level rather than as an
            // error.
            Log.i(
                    SundayNotificationKeys.TAG,
                    "Firebase Analytics not present; delivery recorded "
                            + "locally only"
            );
            return false;
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Failed to log the delivery event",
                    throwable
            );
            return false;
        }
    }

    /**
     * The event parameters for a record.
     */
    private static Bundle parameters(SundayDeliveryRecord record) {
        Bundle bundle = new Bundle();
        bundle.putString("notification_key", record.key);
        bundle.putLong("intended_fire_ms", record.intendedFireMs);
        bundle.putLong("observed_ms", record.observedMs);
        // delay_ms is how late the notification appeared relative to its schedule: intended 1,000
        // and observed 61,000 give 60,000.
        bundle.putLong("delay_ms", record.observedMs - record.intendedFireMs);
        // Booleans are sent as 1 or 0 longs; the notification id and inTray are not sent.
        bundle.putLong(
                "notifications_enabled",
                record.notificationsEnabled ? 1L : 0L
        );
        bundle.putLong("channel_importance", record.channelImportance);
        bundle.putLong("attempt", record.attempt);
        bundle.putString("platform", "android");
        return bundle;
    }
}
