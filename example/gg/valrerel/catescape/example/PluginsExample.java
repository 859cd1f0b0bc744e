/*
 * Drives the game's three plug-ins under Robolectric and prints what each reports. The
 * notification part schedules delivery checks through SundayAlarms, posts one of them, then moves
 * the device's clock from alarm to alarm until none is left. It then acts out a reboot by
 * cancelling every alarm and sending the boot broadcast. The speech parts build the plug-in, then
 * play the device's side by hand through Robolectric's shadows: engine start-up, results, errors
 * and support answers. All time passes through the main looper's idleFor, which both runs posted
 * work and moves the clock that System.currentTimeMillis() reads here.
 */
package gg.valrerel.catescape.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognitionSupport;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.talnenor.virtualpet.tts.VirtualPetTtsBridge;
import com.talnenor.virtualpetintegration.stt.VirtualPetSpeechRecognizer;

import gg.valrerel.notifications.SundayAlarms;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The game's calls to its plug-ins: notification checks, text-to-speech, speech recognition. */
final class PluginsExample {
    private PluginsExample() {
    }

    static void notifications(Application app) throws Exception {
        System.out.println("== notification delivery checks");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(
                new NotificationChannel("game", "Game", NotificationManager.IMPORTANCE_DEFAULT));
        // One hour ahead of Robolectric's clock, so the idle of exactly one hour below lands on
        // the due time.
        long due = System.currentTimeMillis() + Duration.ofHours(1).toMillis();
        // Both checks share id-independent settings and the due time; they differ only in the
        // final boolean, passed as it stands.
        SundayAlarms.schedule(app, 7, "daily_reward", due, true);
        SundayAlarms.schedule(app, 8, "come_back", due, false);
        printAlarms(app);
        // The game posts notification 7 when it is due; notification 8 never reaches the tray.
        idle(Duration.ofHours(1));
        // Uses the "game" channel created above; the notification is posted after the clock has
        // reached the due time.
        notifications.notify(7, new Notification.Builder(app, "game")
                .setContentTitle("Your daily reward is ready")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .build());
        // Each alarm fires in turn, as the device's clock reaches it.
        while (fireNextAlarm(app)) {
            // Printed after each firing, so any alarm that a firing leaves scheduled shows up with
            // its attempt extra before it fires in turn.
            printAlarms(app);
        }
        // Reads the log file the checks write into the app's files directory; Files.readAllBytes
        // throws if the file does not exist.
        printLog(app);

        System.out.println("-- a reboot with one check still due and one overdue");
        // Relative to the clock as it stands after the alarms above fired: one check lies two
        // hours ahead, the other two hours in the past.
        SundayAlarms.schedule(app, 9, "new_level", System.currentTimeMillis() + Duration.ofHours(2).toMillis(), true);
        SundayAlarms.schedule(app, 10, "old_news", System.currentTimeMillis() - Duration.ofHours(2).toMillis(), true);
        // The reboot loses every alarm.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // Cancelling by each alarm's PendingIntent leaves the alarm manager empty, which is all
        // the reboot needs here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        // setPackage limits the broadcast to this app's receivers; idle(ZERO) then runs their
        // posted work without moving the clock.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(Duration.ZERO);
        printAlarms(app);
        // The second printAlarms shows what cancelAll leaves scheduled.
        SundayAlarms.cancelAll(app);
        System.out.println("after cancelAll:");
        printAlarms(app);
    }

    static void textToSpeech(Application app) {
        System.out.println("== text-to-speech");
        // Without this the shadow engine treats en-US as unavailable, and setLanguage("en-US")
        // below would report that.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        VirtualPetTtsBridge bridge = new VirtualPetTtsBridge(app,
                status -> System.out.println("onInit(" + status + ")"),
                new VirtualPetTtsBridge.Callback() {
                    @Override
                    public void onStart(String utteranceId) {
                        System.out.println("onStart(" + utteranceId + ")");
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        System.out.println("onDone(" + utteranceId + ")");
                    }

                    @Override
                    public void onError(String utteranceId, String errorMessage) {
                        System.out.println("onError(" + utteranceId + ", " + errorMessage + ")");
                    }
                });
        // The device's speech engine finishes starting.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The listener is the one the bridge gave the engine, so calling it with SUCCESS completes
        // the bridge's start-up before pitch, rate and language are set.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        bridge.setPitch(1.2f);
        bridge.setSpeechRate(0.9f);
        System.out.println("setLanguage(en-US) = " + bridge.setLanguage("en-US"));
        System.out.println("speak = " + bridge.speak("Meow! Let's escape!", "phrase-1"));
        // Runs callbacks posted to the main thread, so phrase-1's callbacks print before phrase-2
        // is spoken.
        idle(Duration.ZERO);
        System.out.println("speak = " + bridge.speak("Where is my fish?", "phrase-2"));
        idle(Duration.ZERO);
        // The shadow's record of every text handed to the engine, in order.
        System.out.println("spoken: " + shadowOf(engine).getSpokenTextList());
        System.out.println("stop = " + bridge.stop());
        bridge.shutdown();
        System.out.println("shut down: " + shadowOf(engine).isShutdown());
    }

    static void speechRecognition(Application app) {
        System.out.println("== speech recognition");
        // The device has a recognition service, with on-device models.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.recognizer";
        service.serviceInfo.name = "com.example.recognizer.Service";
        // A query for RecognitionService.SERVICE_INTERFACE now finds this service, so the device
        // appears to have a recognizer.
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);

        VirtualPetSpeechRecognizer recognizer = new VirtualPetSpeechRecognizer(app, "PetEars");
        recognizer.start(1, "en-US", true);
        idle(Duration.ZERO);
        // Fetched after start(1, ...) and an idle, so the SpeechRecognizer it shadows has been
        // created by then.
        ShadowSpeechRecognizer engine = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        engine.triggerOnReadyForSpeech(new Bundle());
        engine.triggerOnPartialResults(results("hello"));
        engine.triggerOnEndOfSpeech();
        Bundle finalResults = results("hello kitty", "yellow kitty");
        // Scores align with the hypotheses by index: 0.8765 for "hello kitty", 0.4 for "yellow
        // kitty".
        finalResults.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.8765f, 0.4f});
        engine.triggerOnResults(finalResults);

        System.out.println("-- offline language missing, then a busy recognizer");
        recognizer.start(2, "de-DE", true);
        idle(Duration.ZERO);
        engine.triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE);
        idle(Duration.ZERO);
        engine.triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        // Moves the clock 300 ms; the latest recognizer is fetched again after it, since the
        // results must reach whichever SpeechRecognizer is newest now.
        idle(Duration.ofMillis(300));
        engine = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        engine.triggerOnResults(results("hallo Katze"));

        recognizer.start(3, "en-US", false);
        idle(Duration.ZERO);
        engine.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recognizer.start(4, "en-US", false);
        // stop and cancel follow start(4, ...) with no idle between them, so they run before any
        // work that start posted.
        recognizer.stop();
        recognizer.cancel();
        idle(Duration.ZERO);

        recognizer.queryRecognitionSupport("en-US");
        idle(Duration.ZERO);
        // Answers the support query on the newest recognizer: en-US installed on the device, en-US
        // and de-DE supported.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerSupportResult(
                new RecognitionSupport.Builder()
                        .setInstalledOnDeviceLanguages(Arrays.asList("en-US"))
                        .setSupportedOnDeviceLanguages(Arrays.asList("en-US", "de-DE"))
                        .build());
        idle(Duration.ZERO);
        // A static call, so it reports state the plug-in keeps across instances, here after the
        // answer above.
        System.out.println("getRecognitionSupportSummary() = "
                + VirtualPetSpeechRecognizer.getRecognitionSupportSummary());
        // Without on-device recognition the download is refused; with it, the request goes to the device.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        recognizer.triggerModelDownload("de-DE");
        idle(Duration.ZERO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        recognizer.triggerModelDownload("de-DE");
        idle(Duration.ZERO);
        // The idle after destroy runs whatever destroy posts to the main thread.
        recognizer.destroy();
        idle(Duration.ZERO);
    }

    /**
     * The hypotheses go into an ArrayList under RESULTS_RECOGNITION in the order given.
     */
    private static Bundle results(String... hypotheses) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(hypotheses)));
        return bundle;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns false when nothing is scheduled. Otherwise it moves the clock to the earliest
     * alarm's trigger time, then fires it; Math.max keeps an overdue alarm at zero, e.g. one due
     * 1000 ms ago idles for 0 ms.
     */
    private static boolean fireNextAlarm(Application app) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            return false;
        }
        idle(Duration.ofMillis(Math.max(0, next.triggerAtTime - System.currentTimeMillis())));
        System.out.println("at " + System.currentTimeMillis() + " the alarm for id "
                + shadowOf(next.operation).getSavedIntent().getIntExtra("sunday.nid", -1) + " fires");
        alarms.fireAlarm(next);
        idle(Duration.ZERO);
        return true;
    }

    private static void printAlarms(Application app) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm's intent is read from its PendingIntent; -1 marks a missing extra.
            System.out.println("  alarm at " + alarm.triggerAtTime + " for id " + intent.getIntExtra("sunday.nid", -1)
                    + " attempt " + intent.getIntExtra("sunday.attempt", -1));
        }
    }

    private static void printLog(Application app) throws Exception {
        File log = new File(app.getFilesDir(), "notification_delivery.log");
        System.out.println(log.getName() + ":");
        System.out.print(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }
}
