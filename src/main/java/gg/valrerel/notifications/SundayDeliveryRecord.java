/*
 * Holds one delivery observation as final fields and turns it into one tab-separated line for
 * SundayDeliveryStore; SundayFirebase reads the same fields for its event parameters.
 */
package gg.valrerel.notifications;

/**
 * One delivery observation.
 */
final class SundayDeliveryRecord {
    /**
     * The `channel_importance` value used when there is no channel to
     * report on, such as on pre-Android 8.0 devices.
     */
    static final int CHANNEL_IMPORTANCE_UNKNOWN = -1000;

    /**
     * The notification id.
     */
    final int notificationId;

    /**
     * A null key is stored as an empty string, so serialize never prints null.
     */
    final String key;
    /**
     * The schedule time given to SundayAlarms.schedule, before the one-minute check offset is
     * added.
     */
    final long intendedFireMs;
    /**
     * When the notification was seen in the tray, or, for a not-delivered record, when
     * verification gave up.
     */
    final long observedMs;
    final boolean inTray;
    final boolean notificationsEnabled;
    final int channelImportance;
    final int attempt;

    SundayDeliveryRecord(
            int notificationId,
            String key,
            long intendedFireMs,
            long observedMs,
            boolean inTray,
            boolean notificationsEnabled,
            int channelImportance,
            int attempt
    ) {
        this.notificationId = notificationId;
        this.key = key != null ? key : "";
        this.intendedFireMs = intendedFireMs;
        this.observedMs = observedMs;
        this.inTray = inTray;
        this.notificationsEnabled = notificationsEnabled;
        this.channelImportance = channelImportance;
        this.attempt = attempt;
    }

    /**
     * Serializes the record for the raw delivery log.
     */
    String serialize(boolean isLogged) {
        // The eight fields in constructor order, followed by isLogged, joined by tabs; a record
        // with id 7 and key promo, logged on attempt 0, starts with 7, a tab and promo, and ends
        // with 0, a tab and true.
        return notificationId
                + SundayNotificationKeys.SEPARATOR
                + key
                + SundayNotificationKeys.SEPARATOR
                + intendedFireMs
                + SundayNotificationKeys.SEPARATOR
                + observedMs
                + SundayNotificationKeys.SEPARATOR
                + inTray
                + SundayNotificationKeys.SEPARATOR
                + notificationsEnabled
                + SundayNotificationKeys.SEPARATOR
                + channelImportance
                + SundayNotificationKeys.SEPARATOR
                + attempt
                + SundayNotificationKeys.SEPARATOR
                + isLogged;
    }
}
