/*
 * Checks SundayAlarms and SundayDeliveryStore under Robolectric. Scheduling sets one AlarmManager
 * alarm per notification id, and firing it checks whether that notification is shown, then writes
 * a tab-separated line to the delivery log in the app's files directory. A missing notification is
 * checked again on later alarms before it is logged. Tests read alarms through ShadowAlarmManager
 * and move the looper clock to an alarm's time before firing it. They read the log file directly
 * and check pending records through hasPending.
 */
package gg.valrerel.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The code reads the device's clock, which Robolectric keeps (ShadowSystem).
@Config(instrumentedPackages = "gg.valrerel.notifications")
public class SundayAlarmsTest {
    /**
     * One minute in milliseconds, the unit of alarm trigger times.
     */
    private static final long MINUTE = 60_000;

    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        // The "game" channel's IMPORTANCE_HIGH is what the delivery record stores for a shown
        // notification.
        notifications.createNotificationChannel(
                new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_HIGH));
    }

    @Test
    public void deliveredNotificationIsRecordedWhenItsAlarmFires() throws Exception {
        long due = ShadowSystem.currentTimeMillis() + 60 * MINUTE;
        SundayAlarms.schedule(app, 7, "daily_reward", due, true);
        // The check alarm fires one minute after the due time: for due = now + 60 min it is set at
        // now + 61 min.
        assertEquals(due + MINUTE, onlyAlarm().triggerAtTime);

        // Notification 7 is posted before the alarm fires, so the check finds it shown.
        notifications.notify(7, new Notification.Builder(app, "game")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        fire(onlyAlarm());

        // Fields checked by index: 0 id, 1 key, 2 due time, 4 shown flag, 6 importance.
        String[] fields = logLines().get(0).split("\t");
        assertEquals("7", fields[0]);
        assertEquals("daily_reward", fields[1]);
        assertEquals(Long.toString(due), fields[2]);
        assertEquals("true", fields[4]);
        assertEquals(Integer.toString(NotificationManager.IMPORTANCE_HIGH), fields[6]);
        // With consent but without Firebase Analytics the event is not sent.
        assertEquals("false", fields[8]);
        // A delivered check clears the pending record and leaves no retry alarm.
        assertFalse(SundayAlarms.hasPending(app, 7));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void missingNotificationIsRetriedThreeTimesThenRecordedAsLost() throws Exception {
        // Due now and never posted, so every check misses the notification.
        SundayAlarms.schedule(app, 8, "come_back", ShadowSystem.currentTimeMillis(), false);
        fire(onlyAlarm());
        // Retries follow each failed check after 2, 5 and then 15 minutes, measured from when it
        // fired. fire() has just moved the clock to that moment, so currentTimeMillis + delay
        // matches. Nothing is logged until the last retry fails.
        for (long delay : new long[] {2 * MINUTE, 5 * MINUTE, 15 * MINUTE}) {
            ScheduledAlarm retry = onlyAlarm();
            assertEquals(ShadowSystem.currentTimeMillis() + delay, retry.triggerAtTime);
            assertTrue(logLines().isEmpty());
            fire(retry);
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        String[] fields = logLines().get(0).split("\t");
        assertEquals("false", fields[4]);
        // With the notification never found, the importance field holds -1000 and field 7 holds
        // the 3 retries made.
        assertEquals("-1000", fields[6]);
        assertEquals("3", fields[7]);
        assertFalse(SundayAlarms.hasPending(app, 8));
    }

    @Test
    public void cancelAllStopsAlarmsAndRetries() throws Exception {
        // Two pending ids, 3 due now and 40 due a minute later.
        SundayAlarms.schedule(app, 3, "a", ShadowSystem.currentTimeMillis(), false);
        SundayAlarms.schedule(app, 40, "b", ShadowSystem.currentTimeMillis() + MINUTE, false);
        // Keeps the earliest alarm so its intent can be replayed after cancelAll.
        ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();

        SundayAlarms.cancelAll(app);

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(SundayAlarms.hasPending(app, 40));
        // An alarm already under way finds no pending record: no retry and no record.
        app.sendBroadcast(shadowOf(first.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // An empty log confirms the replayed broadcast ran no delivery check.
        assertTrue(logLines().isEmpty());
    }

    @Test
    public void rebootSetsStillDueChecksAgainAndDropsOverdueOnes() {
        long now = ShadowSystem.currentTimeMillis();
        SundayAlarms.schedule(app, 1, "later", now + 60 * MINUTE, true);
        // One notification is due in an hour, and the other was due two minutes ago.
        SundayAlarms.schedule(app, 2, "overdue", now - 2 * MINUTE, true);
        // Cancels every alarm but keeps the stored pending records. It iterates over a copy
        // because cancel changes the scheduled list.
        for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            alarms.cancel(alarm.operation);
        }

        // BOOT_COMPLETED is sent only to this package, and its receiver rebuilds alarms from the
        // pending records.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ScheduledAlarm alarm = onlyAlarm();
        // The still-due record gets its alarm back at due + 1 min, now + 61 min. The overdue one
        // gets none and its record is cleared.
        assertEquals(now + 61 * MINUTE, alarm.triggerAtTime);
        // The alarm's intent carries the notification id under "sunday.nid".
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("sunday.nid", -1));
        assertTrue(SundayAlarms.hasPending(app, 1));
        assertFalse(SundayAlarms.hasPending(app, 2));
    }

    @Test
    public void deliveryLogKeepsTheLatest200Records() throws Exception {
        // 203 records, ids 0 to 202, against a cap of 200: the three oldest (0, 1, 2) are dropped,
        // so the file starts at id 3.
        for (int id = 0; id < 203; id++) {
            SundayDeliveryStore.append(app, new SundayDeliveryRecord(id, "k", 0, 0, true, true, 0, 0), false);
        }
        List<String> lines = logLines();
        assertEquals(200, lines.size());
        assertTrue(lines.get(0).startsWith("3\t"));
        assertTrue(lines.get(199).startsWith("202\t"));
    }

    /**
     * Fails unless exactly one alarm is scheduled, then returns it.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** Moves the clock to the alarm's time and fires it. */
    private void fire(ScheduledAlarm alarm) {
        // Math.max keeps the idle time at zero or more when the alarm is already due or past.
        shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - ShadowSystem.currentTimeMillis())));
        shadowOf(alarms).fireAlarm(alarm);
        // Runs the broadcast's receiver and any work it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> logLines() throws Exception {
        // A log file that does not exist reads as no lines, so tests can assert emptiness before
        // anything is written.
        File log = new File(app.getFilesDir(), SundayDeliveryStore.FILE_NAME);
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }
}
