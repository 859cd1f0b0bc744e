package gg.valrerel.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the alarms that verify local-notification delivery.
 *
 * <p>
 * When a local notification is scheduled, an alarm is set to fire
 * {@link #FIRE_OFFSET_MS} after the notification is due, and checks whether
 * the notification is in the tray.
 */
public final class SundayAlarms {
    /**
     * How long after a notification is due to check whether it arrived.
     */
    private static final long FIRE_OFFSET_MS = 60_000;

    /**
     * Retry delays, and so the total number of retries, for a notification not
     * yet in the tray.
     */
    private static final long[] RETRY_DELAYS_MS = {
            2 * 60 * 1000L, // 2m: attempt 1
            5 * 60 * 1000L, // 5m: attempt 2
            15 * 60 * 1000L, // 15m: attempt 3
    };

    /**
     * The maximum number of retries for a notification not yet in the tray.
     */
    static final int MAX_ATTEMPTS = RETRY_DELAYS_MS.length;

    /**
     * The base of the PendingIntent request codes; each notification id is
     * added to it.
     */
    private static final int REQUEST_CODE_BASE = 1560281088;

    /**
     * The number of low notification ids that {@link #cancelAll(Context)}
     * always sweeps, whether or not they are in the pending store.
     */
    private static final int SWEPT_ID_COUNT = 32;

    private SundayAlarms() {
    }

    /**
     * Schedules delivery verification for a notification.
     *
     * <p>
     * The schedule is also written to a durable store, because alarms do not
     * survive a reboot.
     *
     * <p>Any failure is logged and swallowed.
     *
     * @param context    any context.
     * @param id         the notification id.
     * @param key        the notification key.
     * @param scheduleMs the wallclock millisecond the notification is due.
     * @param isConsent  whether the analytics event may be logged.
     */
    public static void schedule(
            Context context,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent
    ) {
        try {
            // Checks one minute after the due time, e.g. due 1,000,000 gives 1,060,000.
            long triggerAt = scheduleMs + FIRE_OFFSET_MS;
            setAlarm(
                    context,
                    id,
                    key,
                    scheduleMs,
                    isConsent,
                    /* attempt= */ 0,
                    triggerAt
            );
            // Recorded only after the alarm call returns, so a throw leaves no pending record.
            rememberPending(context, id, key, scheduleMs, isConsent);
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Failed to schedule delivery verification",
                    throwable
            );
        }
    }

    /**
     * Cancels all verification alarms and clears the pending store.
     *
     * <p>The first {@link #SWEPT_ID_COUNT} ids are always swept, as are any
     * other ids found in the pending store.
     */
    public static void cancelAll(Context context) {
        try {
            SharedPreferences prefs = pendingPrefs(context);
            // A copy, so the ids stay readable after the store is cleared below.
            Set<String> recordedIds = new HashSet<>(prefs.getAll().keySet());
            // Ids 0 to 31 are cancelled even with no record for them.
            for (int id = 0; id < SWEPT_ID_COUNT; id++) {
                cancel(context, id);
            }
            for (String recordedId : recordedIds) {
                int id;
                try {
                    id = Integer.parseInt(recordedId);
                } catch (NumberFormatException e) {
                    Log.e(SundayNotificationKeys.TAG, "Unparseable pending id: " + recordedId, e);
                    continue;
                }
                // Ids in the swept range were already cancelled above.
                if (id < 0 || id >= SWEPT_ID_COUNT) {
                    cancel(context, id);
                }
            }
            // Cleared only after every cancel, and commit writes before returning.
            prefs.edit().clear().commit();
        } catch (Throwable throwable) {
            Log.e(
                    SundayNotificationKeys.TAG,
                    "Failed to cancel delivery verification",
                    throwable
            );
        }
    }

    /**
     * Schedules the next retry for a notification not yet seen in the tray.
     */
    static void scheduleRetry(
            Context context,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent,
            int attempt
    ) {
        // attempt must be at least 1, or the index below is -1 and throws. Above MAX_ATTEMPTS
        // nothing is set.
        if (attempt > MAX_ATTEMPTS) {
            return;
        }
        // Measured from now, not from the due time, e.g. attempt 2 fires five minutes after this
        // call.
        long triggerAt = System.currentTimeMillis() + RETRY_DELAYS_MS[attempt - 1];
        setAlarm(
                context,
                id,
                key,
                scheduleMs,
                isConsent,
                attempt,
                triggerAt
        );
    }

    private static void setAlarm(
            Context context,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent,
            int attempt,
            long triggerAt
    ) {
        AlarmManager manager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm service nothing is set, but schedule still records the pending entry.
        if (manager == null) {
            return;
        }
        // The request code depends only on id, so this replaces any alarm already set for that id
        // and updates its extras.
        PendingIntent pendingIntent = buildPendingIntent(
                context,
                id,
                key,
                scheduleMs,
                isConsent,
                attempt,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // RTC_WAKEUP uses wall-clock time, and this call may fire while the device is idle.
        manager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                pendingIntent
        );
    }

    /**
     * Cancels the verification alarm for a notification id, whether or not
     * one is active.
     */
    private static void cancel(Context context, int id) {
        // PendingIntent matching ignores extras, so these values still find the alarm for this id.
        // NO_CREATE returns null when none exists.
        PendingIntent pendingIntent = buildPendingIntent(
                context,
                id,
                /* key= */ null,
                /* scheduleMs= */ 0L,
                /* isConsent= */ false,
                /* attempt= */ 0,
                PendingIntent.FLAG_NO_CREATE
        );
        if (pendingIntent == null) {
            return;
        }
        AlarmManager manager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent);
        }
        // Cancelling the PendingIntent too makes later NO_CREATE lookups for this id return null.
        pendingIntent.cancel();
    }

    private static PendingIntent buildPendingIntent(
            Context context,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent,
            int attempt,
            int flags
    ) {
        Intent intent = new Intent();
        intent.setClassName(
                context.getPackageName(),
                SundayNotificationKeys.RECEIVER_CLASS
        );
        intent.setAction(SundayNotificationKeys.ACTION_VERIFY);
        intent.putExtra(SundayNotificationKeys.EXTRA_ID, id);
        intent.putExtra(SundayNotificationKeys.EXTRA_KEY, key);
        intent.putExtra(SundayNotificationKeys.EXTRA_FIRE_MS, scheduleMs);
        intent.putExtra(SundayNotificationKeys.EXTRA_CONSENT, isConsent);
        intent.putExtra(SundayNotificationKeys.EXTRA_ATTEMPT, attempt);
        // One request code per id, e.g. id 5 gives REQUEST_CODE_BASE + 5.
        return PendingIntent.getBroadcast(
                context,
                REQUEST_CODE_BASE + id,
                intent,
                flags | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private static void rememberPending(
            Context context,
            int id,
            String key,
            long scheduleMs,
            boolean isConsent
    ) {
        // Stored as key, time and consent, tab-separated. A key containing a tab gives more than
        // three parts, and reschedulePending skips it.
        String record = key
                + SundayNotificationKeys.SEPARATOR + scheduleMs
                + SundayNotificationKeys.SEPARATOR + isConsent;
        pendingPrefs(context)
                .edit()
                .putString(Integer.toString(id), record)
                .commit();
    }

    /**
     * Reschedules the pending verification alarms that are still due in the
     * future, with their original schedule times; overdue ones are dropped.
     */
    static void reschedulePending(Context context) {
        SharedPreferences prefs = pendingPrefs(context);
        Set<String> recordedIds = new HashSet<>(prefs.getAll().keySet());
        long now = System.currentTimeMillis();
        for (String recordedId : recordedIds) {
            String record = prefs.getString(recordedId, null);
            if (record == null) {
                continue;
            }
            // split takes a regex, and a tab has no special meaning there.
            String[] parts = record.split(SundayNotificationKeys.SEPARATOR);
            if (parts.length != 3) {
                continue;
            }
            // A time that is not numeric throws NumberFormatException to the caller.
            long scheduleMs = Long.parseLong(parts[1]);
            long triggerAt = scheduleMs + FIRE_OFFSET_MS;
            // Compared with trigger time, not due time. The dropped record also ends any retries.
            if (triggerAt <= now) {
                // Already overdue: drop it.
                prefs.edit().remove(recordedId).commit();
                continue;
            }
            // Rescheduling starts again at attempt 0, so all retries are available.
            setAlarm(
                    context,
                    Integer.parseInt(recordedId),
                    parts[0],
                    scheduleMs,
                    Boolean.parseBoolean(parts[2]),
                    /* attempt= */ 0,
                    triggerAt
            );
        }
    }

    static boolean hasPending(Context context, int id) {
        return pendingPrefs(context).contains(Integer.toString(id));
    }

    static void forgetPending(Context context, int id) {
        pendingPrefs(context)
                .edit()
                .remove(Integer.toString(id))
                .commit();
    }

    private static SharedPreferences pendingPrefs(Context context) {
        return context.getSharedPreferences(
                SundayNotificationKeys.PENDING_PREFS,
                Context.MODE_PRIVATE
        );
    }
}
