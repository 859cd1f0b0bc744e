/*
 * Checks VirtualPetTtsBridge against Robolectric's TextToSpeech shadow. The tests fire the
 * engine's init and utterance callbacks by hand and record each callback the bridge passes on as a
 * string in events. The first expects a successful init, German selected, an utterance reported as
 * started and done, an error message with its code, and stop and shutdown reaching the engine. The
 * second expects a failed init to be reported and a later speak to bring no progress callbacks.
 */
package com.talnenor.virtualpet.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VirtualPetTtsBridgeTest {
    private final List<String> events = new ArrayList<>();

    private final VirtualPetTtsBridge.Callback callback = new VirtualPetTtsBridge.Callback() {
        @Override
        public void onStart(String utteranceId) {
            events.add("start " + utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            events.add("done " + utteranceId);
        }

        @Override
        public void onError(String utteranceId, String errorMessage) {
            events.add("error " + utteranceId + " " + errorMessage);
        }
    };

    @Test
    public void speaksWithTheEngineAndReportsProgress() {
        // Without marking Germany available in the shadow, setLanguage would not reach
        // LANG_AVAILABLE.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        VirtualPetTtsBridge bridge = new VirtualPetTtsBridge(
                RuntimeEnvironment.getApplication(), status -> events.add("init " + status), callback);
        // The bridge's constructor created the engine, so the last instance is the bridge's own.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Init is fired by hand; SUCCESS is 0, hence "init 0".
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertTrue(bridge.setLanguage("de-DE") >= TextToSpeech.LANG_AVAILABLE);
        assertEquals(Locale.GERMANY, engine.getCurrentLanguage());
        assertEquals(TextToSpeech.SUCCESS, bridge.speak("Miau", "u1"));
        // Running the main looper delivers start and done for u1 before the error is injected.
        shadowOf(Looper.getMainLooper()).idle();
        engine.getUtteranceProgressListener().onError("u1", TextToSpeech.ERROR_NETWORK);

        // ERROR_NETWORK is -6, which the bridge puts into its error message.
        assertEquals(Arrays.asList("init 0", "start u1", "done u1",
                "error u1 Android TTS utterance failed with code: -6"), events);
        // The bridge speaks with QUEUE_FLUSH, replacing anything queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        bridge.stop();
        bridge.shutdown();
        assertTrue(engine.isStopped());
        assertTrue(engine.isShutdown());
    }

    @Test
    public void failedInitReportsItsStatusAndNoProgress() {
        VirtualPetTtsBridge bridge = new VirtualPetTtsBridge(
                RuntimeEnvironment.getApplication(), status -> events.add("init " + status), callback);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // ERROR is -1, hence "init -1".
        engine.getOnInitListener().onInit(TextToSpeech.ERROR);

        bridge.speak("Miau", "u1");
        shadowOf(Looper.getMainLooper()).idle();

        // Only the init entry: after a failed init, speak brings no start or done.
        assertEquals(Arrays.asList("init -1"), events);
    }
}
