/*
 * Names shared by SundayAlarms, the receiver and the stores, so the alarm intent and the code that
 * reads it agree.
 */
package gg.valrerel.notifications;

/**
 * Shared keys and names for delivery verification.
 */
final class SundayNotificationKeys {
    static final String TAG = "SundayNotifications";

    static final String PENDING_PREFS =
            "gg.valrerel.notifications.pending";
    /**
     * Must match the receiver's fully qualified class name, because alarm intents target it by
     * name.
     */
    static final String RECEIVER_CLASS =
            "gg.valrerel.notifications.SundayDeliveryReceiver";
    /**
     * A tab separates the fields in both pending records and log lines.
     */
    static final String SEPARATOR = "\t";

    static final String ACTION_VERIFY =
            "gg.valrerel.notifications.VERIFY";
    static final String EXTRA_ID = "sunday.nid";
    static final String EXTRA_KEY = "sunday.key";
    static final String EXTRA_FIRE_MS = "sunday.fire_ms";
    static final String EXTRA_CONSENT = "sunday.consent";
    static final String EXTRA_ATTEMPT = "sunday.attempt";

    private SundayNotificationKeys() {
    }
}
