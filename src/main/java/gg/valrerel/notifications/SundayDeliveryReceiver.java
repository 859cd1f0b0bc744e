/*
 * Handles a delivery-verification alarm. It reads the id, key, schedule time, consent flag and
 * attempt from the intent extras, then looks for that id among the app's active notifications.
 * When it finds one, it clears the pending record, builds an in-tray SundayDeliveryRecord, sends
 * it to analytics only with consent, and appends it to the local log. When it finds none but the
 * id is still pending, it asks SundayAlarms for the next retry; once retries run out, it drops the
 * pending record and stores a not-in-tray record locally only.
 */
package gg.valrerel.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Runs when a delivery verification alarm fires, and records whether the
 * notification is in the notification tray.
 */
public final class SundayDeliveryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every failure, including ones from analytics or the store, is logged here, so the
        // broadcast never throws.
        try {
            handle(context, intent);
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Delivery verification failed",
                    throwable
            );
        }
    }

    private void handle(Context context, Intent intent) {
        // A missing id extra reads as -1, which the check below rejects, so a broadcast without an
        // id does nothing.
        int id = intent.getIntExtra(SundayNotificationKeys.EXTRA_ID, -1);
        if (id < 0) {
            return;
        }

        String key = intent.getStringExtra(SundayNotificationKeys.EXTRA_KEY);
        long scheduleMs = intent.getLongExtra(SundayNotificationKeys.EXTRA_FIRE_MS, 0);
        boolean isConsent = intent.getBooleanExtra(
                SundayNotificationKeys.EXTRA_CONSENT,
                false
        );
        // The first alarm carries attempt 0; retries carry 1 up to SundayAlarms.MAX_ATTEMPTS.
        int attempt = intent.getIntExtra(SundayNotificationKeys.EXTRA_ATTEMPT, 0);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        if (manager == null) {
            return;
        }

        // Matching is by notification id only, so any active notification of this app with the
        // same id counts as delivered.
        StatusBarNotification delivered = findInTray(manager, id);
        if (delivered == null) {
            onNotFound(context, manager, id, key, scheduleMs, isConsent, attempt);
            return;
        }

        // Observed in the tray: drop the pending record first.
        SundayAlarms.forgetPending(context, id);

        SundayDeliveryRecord record = new SundayDeliveryRecord(
                id,
                key,
                scheduleMs,
                postTimeOf(delivered),
                /* isInTray= */ true,
                areNotificationsEnabled(manager),
                channelImportance(manager, delivered),
                attempt
        );

        // With consent false, && skips the analytics call, and isLogged stays false in the stored
        // line.
        boolean isLogged = isConsent && SundayFirebase.logDelivered(context, record);
        SundayDeliveryStore.append(context, record, isLogged);

        Log.i(
                SundayNotificationKeys.TAG,
                "Delivered '"
                        + key
                        + "' (id "
                        + id
                        + ", attempt "
                        + attempt
                        + ", emitted "
                        + isLogged
                        + ")"
        );
    }

    private void onNotFound(
            Context context,
            NotificationManager manager,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent,
            int attempt
    ) {
        // This check stops a retry chain after cancelAll or forgetPending; without it a cleared id
        // would keep retrying.
        if (!SundayAlarms.hasPending(context, id)) {
            // No longer pending: cancelled, dropped or already recorded.
            return;
        }
        int nextAttempt = attempt + 1;
        // With three retry delays, attempt 0 retries as 1 after 2 minutes, 1 as 2 after 5, and 2
        // as 3 after 15; attempt 3 gives 4, which exceeds the limit and falls through.
        if (nextAttempt <= SundayAlarms.MAX_ATTEMPTS) {
            Log.i(
                    SundayNotificationKeys.TAG,
                    "Not in tray yet: '"
                            + key
                            + "', retry "
                            + nextAttempt
            );
            SundayAlarms.scheduleRetry(
                    context,
                    id,
                    key,
                    scheduleMs,
                    isConsent,
                    nextAttempt
            );
            return;
        }
        // Forgetting first means a later alarm for this id returns early instead of retrying.
        SundayAlarms.forgetPending(context, id);
        // Not delivered is recorded locally only.
        SundayDeliveryRecord lost = new SundayDeliveryRecord(
                id,
                key,
                scheduleMs,
                /* observedMs= */ System.currentTimeMillis(),
                /* isInTray= */ false,
                areNotificationsEnabled(manager),
                SundayDeliveryRecord.CHANNEL_IMPORTANCE_UNKNOWN,
                attempt
        );
        // The observed time is the moment of giving up, and channel importance is unknown because
        // there is no delivered notification to read a channel from.
        SundayDeliveryStore.append(context, lost, /* isLogged= */ false);
        Log.i(
                SundayNotificationKeys.TAG,
                "Not delivered '"
                        + key
                        + "' (id "
                        + id
                        + ") after "
                        + attempt
                        + " retries; notifications enabled: "
                        + areNotificationsEnabled(manager)
        );
    }

    /**
     * The notification's posting time, or the current time when none is
     * reported.
     */
    private static long postTimeOf(StatusBarNotification notification) {
        long postTime = notification.getPostTime();
        // A post time of zero or less falls back to now, so delay_ms is not measured against zero.
        return postTime > 0 ? postTime : System.currentTimeMillis();
    }

    private static StatusBarNotification findInTray(
            NotificationManager manager,
            int id
    ) {
        StatusBarNotification[] active = manager.getActiveNotifications();
        // A null array counts as an empty tray, which leads to a retry rather than a failure.
        if (active == null) {
            return null;
        }
        for (StatusBarNotification notification : active) {
            if (notification != null && notification.getId() == id) {
                return notification;
            }
        }
        return null;
    }

    private static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }

    private static int channelImportance(
            NotificationManager manager,
            StatusBarNotification notification
    ) {
        // Channels exist only from Android 8.0 (API 26), so earlier devices report
        // CHANNEL_IMPORTANCE_UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return SundayDeliveryRecord.CHANNEL_IMPORTANCE_UNKNOWN;
        }
        Notification delivered = notification.getNotification();
        if (delivered == null || delivered.getChannelId() == null) {
            return SundayDeliveryRecord.CHANNEL_IMPORTANCE_UNKNOWN;
        }
        NotificationChannel channel =
                manager.getNotificationChannel(delivered.getChannelId());
        // getNotificationChannel returns null for an id with no channel, and that case also
        // reports unknown.
        if (channel == null) {
            return SundayDeliveryRecord.CHANNEL_IMPORTANCE_UNKNOWN;
        }
        return channel.getImportance();
    }
}
