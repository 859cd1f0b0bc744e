/*
 * Wraps an Android TextToSpeech engine behind a small API and reports utterance progress to a
 * caller-supplied Callback. The constructor creates the engine. When initialization reports
 * SUCCESS, the init lambda attaches the progress listener, and then passes the status to the
 * optional init listener. The setters, speak, stop and shutdown delegate straight to the engine.
 * shutdown releases it.
 */
package com.talnenor.virtualpet.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Unity-free wrapper around Android OS TextToSpeech for the VirtualPet TTS component.
 */
public final class VirtualPetTtsBridge {
    public interface Callback {
        void onStart(String utteranceId);

        void onDone(String utteranceId);

        void onError(String utteranceId, String errorMessage);
    }

    private final TextToSpeech textToSpeech;
    private final Callback callback;
    /**
     * Forwards engine progress events to the callback, and a null callback drops them. Both
     * onError overloads are implemented; the coded one appends the numeric error code to the
     * message text.
     */
    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Callback currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onStart(utteranceId);
            }
        }

        @Override
        public void onDone(String utteranceId) {
            Callback currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onDone(utteranceId);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onError(String utteranceId) {
            Callback currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onError(utteranceId, "Android TTS utterance failed.");
            }
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            Callback currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onError(utteranceId, "Android TTS utterance failed with code: " + errorCode);
            }
        }
    };

    /**
     * Creates the native engine. The progress listener is attached once initialization succeeds,
     * then the optional init listener is notified with the status.
     */
    public VirtualPetTtsBridge(Context context, TextToSpeech.OnInitListener initListener, Callback callback) {
        this.callback = callback;
        // The init lambda is built before the final field is assigned, so it reaches the engine
        // through this one-slot array, which the same statement fills.
        final TextToSpeech[] holder = new TextToSpeech[1];
        textToSpeech = holder[0] = new TextToSpeech(context, status -> {
            // If initialization fails, no progress listener is attached and no Callback events
            // arrive, but the init listener still receives the failure status.
            if (status == TextToSpeech.SUCCESS) {
                holder[0].setOnUtteranceProgressListener(progressListener);
            }
            if (initListener != null) {
                initListener.onInit(status);
            }
        });
    }

    public void setPitch(float pitch) {
        textToSpeech.setPitch(pitch);
    }

    public void setSpeechRate(float rate) {
        textToSpeech.setSpeechRate(rate);
    }

    public int setLanguage(String languageTag) {
        // Returns the engine's availability code for the locale parsed from a BCP 47 tag such as
        // "en-US".
        return textToSpeech.setLanguage(Locale.forLanguageTag(languageTag));
    }

    /** Speaks one utterance, replacing anything already queued. */
    public int speak(String text, String utteranceId) {
        // QUEUE_FLUSH drops pending utterances. The utteranceId passed here is the id the Callback
        // methods later receive.
        return textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), utteranceId);
    }

    public int stop() {
        return textToSpeech.stop();
    }

    public void shutdown() {
        textToSpeech.shutdown();
    }
}
