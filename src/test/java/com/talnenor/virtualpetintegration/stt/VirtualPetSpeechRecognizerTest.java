/*
 * Checks under Robolectric how VirtualPetSpeechRecognizer turns speech-engine callbacks into
 * messages for a Unity object named "Pet". Each test starts a session or query, runs the main
 * looper so the recognizer's work happens, and drives the newest ShadowSpeechRecognizer by
 * triggering its callbacks. It then compares the static UnityPlayer.sentMessages, flattened by
 * messages() into "method payload" strings. Payloads begin with the session id passed to start, or
 * 0 for the support query and model downloads. setUp registers a resolvable RecognitionService
 * entry, and one test removes it.
 */
package com.talnenor.virtualpetintegration.stt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognitionSupport;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualPetSpeechRecognizerTest {
    private Application app;
    private VirtualPetSpeechRecognizer recognizer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A package-manager entry for the RecognitionService intent lets the recognizer find a
        // recognition service. reportsMinusOneWithoutARecognitionService removes it again by this
        // package name.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.example.recognizer";
        service.serviceInfo.name = "com.example.recognizer.Service";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        // sentMessages is static, so it is cleared before each test and messages() sees only this
        // test's output.
        UnityPlayer.sentMessages.clear();
        // Every message goes to the object named "Pet", which messages() asserts for each one.
        recognizer = new VirtualPetSpeechRecognizer(app, "Pet");
    }

    @Test
    public void sessionSendsReadyPartialDiagnosticsAndFinal() {
        // Session 5 tags every message of this run. The third argument asks for offline
        // recognition, as the PREFER_OFFLINE check below shows.
        recognizer.start(5, "en-US", true);
        // Runs the pending main-looper work, so the recognizer has been created and started before
        // engine() takes the latest one.
        idle(Duration.ZERO);
        ShadowSpeechRecognizer engine = engine();
        Intent intent = engine.getLastRecognizerIntent();
        assertEquals("en-US", intent.getStringExtra("android.speech.extra.LANGUAGE"));
        assertTrue(intent.getBooleanExtra("android.speech.extra.PREFER_OFFLINE", false));

        engine.triggerOnReadyForSpeech(new Bundle());
        engine.triggerOnPartialResults(results("hel"));
        Bundle results = results("hello", "yellow");
        // The diagnostics payload prints each score with three decimals, so 0.8765f becomes 0.877
        // and 0.4f becomes 0.400. The locale alternatives follow two ';' separators, and the field
        // between them is empty for this bundle.
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.8765f, 0.4f});
        results.putStringArrayList("top_locale_alternatives", new ArrayList<>(Arrays.asList("en-GB")));
        engine.triggerOnResults(results);
        // This error comes after the final result and produces no OnError: the expected list ends
        // with OnFinal.
        engine.triggerOnError(SpeechRecognizer.ERROR_CLIENT);

        // OnReady has an empty payload after the id. OnFinal carries only the first hypothesis,
        // "hello", not "yellow".
        assertEquals(Arrays.asList("OnReady 5|", "OnPartial 5|hel", "OnResultDiagnostics 5|0.877,0.400;;en-GB",
                "OnFinal 5|hello"), messages());
    }

    @Test
    public void switchesEngineOnceOnLanguageOrNetworkErrors() {
        // A first language error restarts recognition on a new engine without the offline
        // preference. A second one is reported, so the switch happens once per session.
        recognizer.start(1, "de-DE", true);
        idle(Duration.ZERO);
        engine().triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED);
        idle(Duration.ZERO);
        assertFalse(engine().getLastRecognizerIntent().hasExtra("android.speech.extra.PREFER_OFFLINE"));
        engine().triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED);
        // Only the second error reaches Unity, tagged with session 1 and carrying the code given
        // to triggerOnError.
        assertEquals(Arrays.asList("OnError 1|12"), messages());

        // This session starts online, so a network error switches to an offline-preferring engine,
        // the reverse of the case above.
        recognizer.start(2, "de-DE", false);
        idle(Duration.ZERO);
        engine().triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle(Duration.ZERO);
        assertTrue(engine().getLastRecognizerIntent().getBooleanExtra("android.speech.extra.PREFER_OFFLINE", false));
        // The switch itself sends nothing: the one message is still session 1's error.
        assertEquals(1, messages().size());
    }

    @Test
    public void retriesATransientStartErrorOnceOnANewRecognizer() {
        recognizer.start(3, "en-US", true);
        idle(Duration.ZERO);
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A busy error destroys the current recognizer at once, before any looper time passes.
        engine().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        assertTrue(shadowOf(first).isDestroyed());
        // 300 ms of looper time is enough for the retry to create a new recognizer.
        idle(Duration.ofMillis(300));
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // A second busy error on the replacement is reported rather than retried, so the retry
        // happens once.
        engine().triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
        assertEquals(Arrays.asList("OnError 3|8"), messages());
    }

    @Test
    public void reportsMinusOneWithoutARecognitionService() {
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(RecognitionService.SERVICE_INTERFACE), "com.example.recognizer");
        // With no service resolved, start reports -1 instead of an engine error code.
        recognizer.start(4, "en-US", true);
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("OnError 4|-1"), messages());
    }

    @Test
    public void supportQueryReportsAndKeepsTheSummary() {
        // Queries carry id 0 in their messages.
        recognizer.queryRecognitionSupport("fr-FR");
        idle(Duration.ZERO);
        // The summary lists each RecognitionSupport list in a fixed order, comma-joined. Lists not
        // set print empty, so here only online has values.
        engine().triggerSupportResult(new RecognitionSupport.Builder()
                .setOnlineLanguages(Arrays.asList("fr-FR", "en-US")).build());
        idle(Duration.ZERO);
        String summary = "language=fr-FR;installed=;pending=;supported=;online=fr-FR,en-US";
        assertEquals(Arrays.asList("OnRecognitionSupport 0|" + summary), messages());
        // The same summary string is also kept statically and returned by
        // getRecognitionSupportSummary.
        assertEquals(summary, VirtualPetSpeechRecognizer.getRecognitionSupportSummary());
    }

    @Test
    public void modelDownloadIsRequestedAtMostThreeTimesALanguage() {
        // With on-device recognition unavailable, each download request is answered with the
        // status "unavailable".
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        // Four requests for one language yield three messages: the fourth gets no answer.
        for (int call = 0; call < 4; call++) {
            recognizer.triggerModelDownload("it-IT");
            idle(Duration.ZERO);
        }
        assertEquals(3, messages().size());
        assertEquals("OnModelDownload 0|it-IT;unavailable;0", messages().get(0));
    }

    /**
     * Shadow of the newest SpeechRecognizer, so after a switch or retry it refers to the
     * replacement.
     */
    private static ShadowSpeechRecognizer engine() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Packs hypotheses under RESULTS_RECOGNITION, the key the recognizer reads results from.
     */
    private static Bundle results(String... hypotheses) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(hypotheses)));
        return bundle;
    }

    /**
     * Advances the main looper's clock by the duration and runs tasks due by then. Duration.ZERO
     * runs only what is already due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Flattens each sent {object, method, payload} into "method payload" and fails at once if any
     * message went to an object other than "Pet".
     */
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            assertEquals("Pet", message[0]);
            messages.add(message[1] + " " + message[2]);
        }
        return messages;
    }
}
