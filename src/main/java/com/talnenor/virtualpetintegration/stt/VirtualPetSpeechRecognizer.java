/*
 * Drives Android speech recognition for Unity and reports to the Unity object through
 * UnitySendMessage as "sessionId|value". start, stop, cancel and destroy post their work to the
 * main looper, where the session fields are changed. start resets the per-session flags and calls
 * startInternal, which creates the recognizer on first use and builds the listening intent. The
 * shared listener turns callbacks into OnReady, OnPartial, OnResultDiagnostics, OnFinal, OnEnd and
 * OnError messages. It can restart a session once in the other engine mode and once after
 * recreating the recognizer. Static helpers query language support and request on-device model
 * downloads, tracking requests in process-wide collections shared by all instances.
 */
package com.talnenor.virtualpetintegration.stt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.ModelDownloadListener;
import android.speech.RecognitionListener;
import android.speech.RecognitionPart;
import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Unity-free wrapper around Android speech recognition for the VirtualPet STT
 * component. Each start() opens one recognition session identified by a session
 * id; results, errors and diagnostics are forwarded to the Unity object as
 * "sessionId|value" messages. This class owns recognizer startup, engine
 * fallback, one transient-error retry, diagnostics, and cleanup.
 */
public final class VirtualPetSpeechRecognizer {
	private static final String TAG = "VirtualPetStt";
	/**
	 * Wait before the single transient-error retry restarts listening.
	 */
	private static final long RECOVERY_RETRY_DELAY_MS = 300L;
	/**
	 * Cap on download requests per language per process, counted by spendDownloadAttempt; failed
	 * requests do not give an attempt back.
	 */
	private static final int MAX_MODEL_DOWNLOAD_ATTEMPTS = 3;
	/**
	 * How long destroyAfterDispatch keeps the pre-34 download recognizer alive after its request
	 * before destroying it.
	 */
	private static final long MODEL_DOWNLOAD_DISPATCH_GRACE_MS = 5_000L;
	/** Last getRecognitionSupportSummary result, or "" before any query. */
	private static volatile String recognitionSupportSummary = "";
	/** Languages with a model download already requested in this process. */
	private static final Set<String> modelDownloadsRequested =
			Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Attempts spent per language. Entries only grow, so the cap holds for the life of the
	 * process.
	 */
	private static final Map<String, Integer> modelDownloadAttempts =
			Collections.synchronizedMap(new HashMap<String, Integer>());
	private final Context context;
	private final String unityObject;
	private final Handler mainHandler;

	/**
	 * Created lazily by startInternal and reused across sessions; destroyed and nulled after a
	 * final ERROR_CLIENT, before the transient retry, and in destroy().
	 */
	private SpeechRecognizer recognizer;
	/**
	 * Prefixed to every session message by send. The delayed retry compares it to detect a newer
	 * start().
	 */
	private int currentSessionId;
	/**
	 * True from start until a final result, a final error, cancel or destroy. Results, partials
	 * and errors arriving while it is false are dropped.
	 */
	private boolean sessionActive;
	/**
	 * Set by stop(). It blocks both the engine fallback and the transient retry, so a stopped
	 * session is not restarted.
	 */
	private boolean stopRequested;
	/**
	 * Once speech has begun, client or busy errors are reported instead of retried.
	 */
	private boolean speechBegun;
	/**
	 * recoveryRetryUsed and engineFallbackUsed each allow at most one restart per session; start()
	 * clears both.
	 */
	private boolean recoveryRetryUsed;
	private boolean preferOffline = true;
	/**
	 * Engine mode of the current attempt. onError reads it to pick the fallback direction, and the
	 * transient retry reuses it.
	 */
	private boolean usingOffline = true;
	private boolean engineFallbackUsed;
	/**
	 * Written on the caller's thread by start() and read later on the main looper by
	 * startInternal, including on retries.
	 */
	private String languageTag;

	/** Last getRecognitionSupportSummary result, or "" before any query. */
	public static String getRecognitionSupportSummary() {
		return recognitionSupportSummary;
	}

	/**
	 * Starts one recognition-support query on the main looper and reports the
	 * outcome asynchronously to OnRecognitionSupport as "0|<summary>".
	 */
	public void queryRecognitionSupport(final String languageTag) {
		// The support query API requires API 33 (TIRAMISU). Below that, nothing is posted and no
		// OnRecognitionSupport message is sent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			Log.d(TAG, "recognition support query unavailable (apiLevel=" + Build.VERSION.SDK_INT + ")");
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				SupportQuery.run(context, VirtualPetSpeechRecognizer.this, languageTag);
			}
		});
	}

	/**
	 * Called on the main executor by SupportQuery. A null summary becomes "", and the cached value
	 * is replaced before Unity is told, using session id 0.
	 */
	void onSupportSummary(String summary) {
		recognitionSupportSummary = summary == null ? "" : summary;
		Log.d(TAG, "recognition support: " + recognitionSupportSummary);
		// Any Throwable from UnitySendMessage is swallowed, so this callback never propagates it.
		try {
			UnityPlayer.UnitySendMessage(unityObject, "OnRecognitionSupport",
					"0|" + recognitionSupportSummary);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Requests an on-device model download for the language on the main looper.
	 * A language is requested at most once until a request fails, and at most
	 * MAX_MODEL_DOWNLOAD_ATTEMPTS times per process. Progress and results are
	 * reported asynchronously through OnModelDownload (see onModelDownload).
	 */
	public void triggerModelDownload(final String languageTag) {
		if (languageTag == null || languageTag.length() == 0) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			Log.d(TAG, "model download unavailable (apiLevel=" + Build.VERSION.SDK_INT + ")");
			return;
		}
		// add returns false while a request for the language is outstanding. Failed statuses
		// remove the tag in onModelDownload. A language whose attempts are exhausted stays in the
		// set, so later calls stop here without touching the counter.
		if (!modelDownloadsRequested.add(languageTag)) {
			Log.d(TAG, "model download already requested this process: " + languageTag);
			return;
		}
		if (!spendDownloadAttempt(languageTag)) {
			Log.d(TAG, "model download attempts exhausted this process: " + languageTag);
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ModelDownload.run(context, VirtualPetSpeechRecognizer.this, languageTag);
			}
		});
	}

	/**
	 * Check and increment happen under the map's lock. With a cap of 3, calls one to three store
	 * 1, 2 and 3 and return true; the fourth computes 4, stores nothing and returns false.
	 */
	private static boolean spendDownloadAttempt(String languageTag) {
		synchronized (modelDownloadAttempts) {
			Integer previousAttempts = modelDownloadAttempts.get(languageTag);
			int currentAttempts = previousAttempts == null ? 0 : previousAttempts.intValue();
			int nextAttemptCount = currentAttempts + 1;
			if (nextAttemptCount > MAX_MODEL_DOWNLOAD_ATTEMPTS) {
				return false;
			}
			modelDownloadAttempts.put(languageTag, nextAttemptCount);
		}
		return true;
	}

	/**
	 * Terminal failures that free the language for another request. "scheduled", "success",
	 * "progress" and "requested" keep it marked.
	 */
	private static boolean isFailedDownload(String status) {
		return "error".equals(status)
				|| "exception".equals(status)
				|| "unavailable".equals(status);
	}

	/**
	 * Payload is "0|tag;status;value", e.g. "0|en-US;progress;40". The value is a percent, an
	 * error code or 0 depending on status.
	 */
	void onModelDownload(String languageTag, String status, int value) {
		Log.d(TAG, "model download " + languageTag + ": " + status + " (" + value + ")");
		if (isFailedDownload(status)) {
			modelDownloadsRequested.remove(languageTag);
		}
		try {
			UnityPlayer.UnitySendMessage(unityObject, "OnModelDownload",
					"0|" + languageTag + ";" + status + ";" + value);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Used only after the pre-34 triggerModelDownload, which gives no completion callback. The
	 * recognizer is destroyed after a fixed grace period instead of right away.
	 */
	void destroyAfterDispatch(final SpeechRecognizer recognizer) {
		if (recognizer == null) {
			return;
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ModelDownload.destroy(recognizer);
			}
		}, MODEL_DOWNLOAD_DISPATCH_GRACE_MS);
	}

	// Isolates the on-device model download API in its own class; callers
	// reach it only behind a Build.VERSION check.
	private static final class ModelDownload {
		/**
		 * Runs on the main looper. When on-device recognition is missing, it reports "unavailable"
		 * without creating a recognizer.
		 */
		static void run(Context context, VirtualPetSpeechRecognizer owner, final String languageTag) {
			SpeechRecognizer recognizer = null;
			try {
				if (!SpeechRecognizer.isOnDeviceRecognitionAvailable(context)) {
					owner.onModelDownload(languageTag, "unavailable", 0);
					return;
				}
				recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context);
				final VirtualPetSpeechRecognizer bridge = owner;
				final SpeechRecognizer holder = recognizer;
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
				intent.putExtra("calling_package", context.getPackageName());
				// The API 34 overload reports progress through a listener, and each terminal
				// callback destroys the recognizer while progress does not. Below 34 the request
				// is reported as "requested" immediately.
				if (Build.VERSION.SDK_INT >= 34) {
					recognizer.triggerModelDownload(intent, context.getMainExecutor(),
							new ModelDownloadListener() {
								@Override
								public void onScheduled() {
									bridge.onModelDownload(languageTag, "scheduled", 0);
									destroy(holder);
								}
								@Override
								public void onSuccess() {
									bridge.onModelDownload(languageTag, "success", 100);
									destroy(holder);
								}
								@Override
								public void onProgress(int completedPercent) {
									bridge.onModelDownload(languageTag, "progress", completedPercent);
								}
								@Override
								public void onError(int error) {
									bridge.onModelDownload(languageTag, "error", error);
									destroy(holder);
								}
							});
				} else {
					recognizer.triggerModelDownload(intent);
					bridge.onModelDownload(languageTag, "requested", 0);
					bridge.destroyAfterDispatch(recognizer);
				}
			} catch (Throwable error) {
				Log.w(TAG, "model download failed for " + languageTag + ": " + error);
				owner.onModelDownload(languageTag, "exception", 0);
				destroy(recognizer);
			}
		}

		/**
		 * Accepts null and swallows any Throwable from destroy, so listeners and catch blocks can
		 * call it unconditionally.
		 */
		static void destroy(SpeechRecognizer recognizer) {
			if (recognizer == null) {
				return;
			}
			try {
				recognizer.destroy();
			} catch (Throwable ignored) {
			}
		}
	}

	// Isolates the recognition-support query API in its own class; callers
	// reach it only behind a Build.VERSION check.
	private static final class SupportQuery {
		/**
		 * Uses the on-device recognizer when available, else the default one. The callback runs on
		 * the main executor and destroys the recognizer after either outcome.
		 */
		static void run(Context context, VirtualPetSpeechRecognizer owner, final String languageTag) {
			SpeechRecognizer recognizer = null;
			try {
				boolean onDevice = SpeechRecognizer.isOnDeviceRecognitionAvailable(context);
				recognizer = onDevice
						? SpeechRecognizer.createOnDeviceSpeechRecognizer(context)
						: SpeechRecognizer.createSpeechRecognizer(context);
				final VirtualPetSpeechRecognizer bridge = owner;
				// A null tag becomes "", so summaries read "language=;..." rather than containing
				// "null".
				final String queriedLanguage = languageTag == null ? "" : languageTag;
				final SpeechRecognizer heldRecognizer = recognizer;
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra("calling_package", context.getPackageName());
				// EXTRA_LANGUAGE is added only for a non-empty tag.
				if (languageTag != null && languageTag.length() > 0) {
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
				}
				Log.d(TAG, "recognition support query (language=" + (languageTag == null ? "" : languageTag)
						+ ", onDevice=" + onDevice + ")");
				recognizer.checkRecognitionSupport(intent, context.getMainExecutor(),
						new RecognitionSupportCallback() {
							@Override
							public void onSupportResult(RecognitionSupport support) {
								// E.g.
								// "language=en-US;installed=en-US;pending=;supported=en-US,de-DE;online=en-US",
								// with empty fields for null or empty lists.
								bridge.onSupportSummary("language=" + queriedLanguage
										+ ";installed=" + join(support.getInstalledOnDeviceLanguages())
										+ ";pending=" + join(support.getPendingOnDeviceLanguages())
										+ ";supported=" + join(support.getSupportedOnDeviceLanguages())
										+ ";online=" + join(support.getOnlineLanguages()));
								SupportQuery.destroy(heldRecognizer);
							}
							@Override
							public void onError(int error) {
								bridge.onSupportSummary("language=" + queriedLanguage
										+ ";error=" + error);
								SupportQuery.destroy(heldRecognizer);
							}
						});
			} catch (Throwable error) {
				Log.w(TAG, "recognition support query failed: " + error);
				// Unlike the callback summaries, this one has no language= field.
				owner.onSupportSummary("error=exception");
				destroy(recognizer);
			}
		}

		private static void destroy(SpeechRecognizer recognizer) {
			if (recognizer == null) {
				return;
			}
			try {
				recognizer.destroy();
			} catch (Throwable ignored) {
			}
		}
		/**
		 * Comma-joins without spaces, e.g. [en-US, fr-FR] gives "en-US,fr-FR"; a null or empty
		 * list gives "".
		 */
		private static String join(List<String> languages) {
			if (languages == null || languages.isEmpty()) {
				return "";
			}
			StringBuilder builder = new StringBuilder();
			for (int index = 0; index < languages.size(); index++) {
				if (index > 0) {
					builder.append(',');
				}
				builder.append(languages.get(index));
			}
			return builder.toString();
		}
	}

	public VirtualPetSpeechRecognizer(Context context, String unityObject) {
		// The application context outlives any Activity, so recognizers created later hold no
		// Activity reference.
		this.context = context.getApplicationContext();
		this.unityObject = unityObject;
		// Session state is changed from runnables on this main-looper handler, which serializes
		// start, stop, cancel, destroy and the retry restarts.
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	public void start(final int sessionId, final String languageTag, final boolean preferOffline) {
		this.languageTag = languageTag;
		this.preferOffline = preferOffline;
		// Supersedes an active session by cancelling the shared recognizer. Every per-session flag
		// is reset before startInternal runs in the requested mode.
		mainHandler.post(() -> {
			if (sessionActive) {
				Log.d(TAG, "session " + currentSessionId + ": start(" + sessionId
						+ ") supersedes active session; cancelling");
				if (recognizer != null) {
					recognizer.cancel();
				}
			}
			currentSessionId = sessionId;
			sessionActive = true;
			stopRequested = false;
			speechBegun = false;
			recoveryRetryUsed = false;
			engineFallbackUsed = false;
			startInternal(preferOffline);
		});
	}

	public void stop() {
		mainHandler.post(() -> {
			// A second stop, or a stop with no active session, is a no-op. stopListening ends
			// capture, and the session stays active until a result or error arrives.
			if (!sessionActive || stopRequested) {
				Log.d(TAG, "session " + currentSessionId + ": stop() ignored (active="
						+ sessionActive + ", stopRequested=" + stopRequested + ")");
				return;
			}
			stopRequested = true;
			Log.d(TAG, "session " + currentSessionId + ": stopListening");
			if (recognizer != null) {
				recognizer.stopListening();
			}
		});
	}

	public void cancel() {
		// sessionActive is cleared before cancelling, so the listener drops any later partial,
		// final or error callbacks for this session.
		mainHandler.post(() -> {
			if (!sessionActive) {
				return;
			}
			sessionActive = false;
			Log.d(TAG, "session " + currentSessionId + ": cancel");
			if (recognizer != null) {
				recognizer.cancel();
			}
		});
	}

	public void destroy() {
		// Clears the session and releases the recognizer even when no session is active; a later
		// start() makes a new one in startInternal.
		mainHandler.post(() -> {
			sessionActive = false;
			if (recognizer != null) {
				recognizer.destroy();
				recognizer = null;
			}
		});
	}

	/**
	 * Shared by start, the engine fallback and the transient retry. It resets only usingOffline,
	 * so both retry budgets carry across attempts.
	 */
	private void startInternal(boolean offline) {
		usingOffline = offline;
		try {
			// Failures here end the session with negative codes, kept apart from
			// SpeechRecognizer's positive error constants.
			if (!SpeechRecognizer.isRecognitionAvailable(context)) {
				sessionActive = false;
				// -1: no recognition service available.
				send("OnError", "-1");
				return;
			}

			// The same listener instance is attached to each newly created recognizer and serves
			// every session.
			if (recognizer == null) {
				recognizer = SpeechRecognizer.createSpeechRecognizer(context);
				recognizer.setRecognitionListener(listener);
			}

			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			// Partial results feed OnPartial while the user is still speaking.
			intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
			// Per-word confidence scores for OnResultDiagnostics.
			intent.putExtra("android.speech.extra.REQUEST_WORD_CONFIDENCE", true);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
			intent.putExtra("calling_package", context.getPackageName());
			// Offline mode only adds a preference extra; both modes use the default recognizer.
			if (offline) {
				intent.putExtra("android.speech.extra.PREFER_OFFLINE", true);
			}

			Log.d(TAG, "session " + currentSessionId + ": startListening (language="
					+ languageTag + ", offline=" + offline
					+ ", apiLevel=" + Build.VERSION.SDK_INT + ")");
			recognizer.startListening(intent);
		} catch (Exception error) {
			sessionActive = false;
			// -2: recognizer setup or startListening threw.
			send("OnError", "-2");
		}
	}

	private final RecognitionListener listener = new RecognitionListener() {
		@Override
		public void onReadyForSpeech(Bundle params) {
			send("OnReady", "");
		}

		@Override
		public void onBeginningOfSpeech() {
			speechBegun = true;
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			// Intentionally unused.
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			// Raw audio buffers are unsupported and intentionally ignored.
		}

		@Override
		public void onEndOfSpeech() {
			send("OnEnd", "");
		}

		@Override
		public void onError(int error) {
			// Errors after cancel, a final result or an earlier final error are dropped.
			if (!sessionActive) {
				return;
			}
			// One retry with the complementary engine mode: language errors on
			// an offline request retry online, network or server errors on an
			// online request retry on-device.
			boolean offlineLevel = error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE
					|| error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED;
			boolean networkLevel = error == SpeechRecognizer.ERROR_NETWORK
					|| error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT
					|| error == SpeechRecognizer.ERROR_SERVER;
			// E.g. an offline request failing with ERROR_LANGUAGE_UNAVAILABLE restarts online. If
			// that attempt then gets ERROR_NETWORK, engineFallbackUsed is already set, so it falls
			// through to the transient check or is reported.
			if (!engineFallbackUsed && sessionActive && !stopRequested) {
				if (offlineLevel && usingOffline) {
					engineFallbackUsed = true;
					Log.d(TAG, "session " + currentSessionId + ": offline unavailable, retrying online");
					// Posted rather than called directly, so the restart runs after this callback
					// returns.
					mainHandler.post(() -> startInternal(false));
					return;
				}
				if (networkLevel && !usingOffline) {
					engineFallbackUsed = true;
					Log.d(TAG, "session " + currentSessionId + ": network engine failed ("
							+ error + "), retrying on-device");
					mainHandler.post(() -> startInternal(true));
					return;
				}
			}
			if ((error == SpeechRecognizer.ERROR_CLIENT
					|| error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
					&& !speechBegun && !stopRequested && !recoveryRetryUsed) {
				// Transient start error before any speech: recreate the
				// recognizer instance and retry exactly once; a recurrence is
				// surfaced.
				recoveryRetryUsed = true;
				// The session id and mode are captured so the delayed retry can detect a newer
				// start(), a stop or a cancel during the delay and restart in the same engine
				// mode.
				int retrySession = currentSessionId;
				boolean retryOffline = usingOffline;
				Log.d(TAG, "session " + retrySession + ": transient start error " + error
						+ ", recreating recognizer and retrying");
				// With the recognizer nulled, startInternal creates a fresh one and attaches the
				// listener on retry.
				if (recognizer != null) {
					recognizer.destroy();
					recognizer = null;
				}
				mainHandler.postDelayed(() -> {
					if (!sessionActive || currentSessionId != retrySession || stopRequested) {
						return;
					}
					startInternal(retryOffline);
				}, RECOVERY_RETRY_DELAY_MS);
				return;
			}
			// This is the final error: the session ends before OnError is sent, so later callbacks
			// for it are dropped.
			sessionActive = false;
			Log.d(TAG, "session " + currentSessionId + ": error " + error);
			send("OnError", String.valueOf(error));
			if (error == SpeechRecognizer.ERROR_CLIENT && recognizer != null) {
				// After a client error, the next session starts on a new
				// SpeechRecognizer instance instead of reusing this one.
				recognizer.destroy();
				recognizer = null;
			}
		}

		@Override
		public void onResults(Bundle results) {
			if (!sessionActive) {
				return;
			}
			// Cleared first so OnFinal is the last result for the session. Diagnostics go out
			// before OnFinal, so Unity receives them first.
			sessionActive = false;
			sendResultDiagnostics(results);
			send("OnFinal", firstResult(results));
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			if (!sessionActive) {
				return;
			}
			// Only the top hypothesis of each partial bundle is forwarded.
			send("OnPartial", firstResult(partialResults));
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			// Intentionally unused reserved-event hook.
		}
	};

	/**
	 * Result-shape diagnostics: "confidences;levels;alternatives" forwarded as
	 * OnResultDiagnostics.
	 */
	private void sendResultDiagnostics(Bundle results) {
		// E.g. scores {0.91, 0.5}, no part levels and no alternatives give "0.910,0.500;;". Both
		// separators are always written, so the three-field shape survives empty sections.
		if (results == null) {
			return;
		}
		StringBuilder buffer = new StringBuilder();
		float[] confidenceScores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
		if (confidenceScores != null) {
			for (int scoreIndex = 0; scoreIndex < confidenceScores.length; scoreIndex++) {
				if (scoreIndex > 0) {
					buffer.append(',');
				}
				// Locale.US fixes '.' as the decimal separator regardless of the device locale.
				buffer.append(String.format(Locale.US, "%.3f", confidenceScores[scoreIndex]));
			}
		}
		buffer.append(';');
		// Below API 34 the middle field stays empty.
		if (Build.VERSION.SDK_INT >= 34) {
			appendPartLevels(results, buffer);
		}
		buffer.append(';');
		// The third field lists the bundle's top locale alternatives, comma-joined, and is empty
		// when the key is absent.
		ArrayList<String> alternatives = results.getStringArrayList("top_locale_alternatives");
		if (alternatives != null) {
			for (int alternativeIndex = 0; alternativeIndex < alternatives.size(); alternativeIndex++) {
				if (alternativeIndex > 0) {
					buffer.append(',');
				}
				buffer.append(alternatives.get(alternativeIndex));
			}
		}
		String diagnostics = buffer.toString();
		Log.d(TAG, "session " + currentSessionId + ": result diagnostics " + diagnostics);
		send("OnResultDiagnostics", diagnostics);
	}

	/** Per-part confidence levels (API 34+), referenced only behind the gate. */
	private static void appendPartLevels(Bundle results, StringBuilder buffer) {
		// Appends each part's confidence level, comma-joined. Any Throwable stops appending and
		// keeps whatever was already written.
		try {
			List<RecognitionPart> parts =
					results.getParcelableArrayList("recognition_parts", RecognitionPart.class);
			if (parts == null) {
				return;
			}
			for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
				if (partIndex > 0) {
					buffer.append(',');
				}
				buffer.append(parts.get(partIndex).getConfidenceLevel());
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Only the top hypothesis is used. A null bundle, a missing or empty list and a null first
	 * entry all yield "".
	 */
	private static String firstResult(Bundle results) {
		if (results == null) {
			return "";
		}
		ArrayList<String> values = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (values != null && !values.isEmpty()) {
			String first = values.get(0);
			return first == null ? "" : first;
		}
		return "";
	}

	private void send(String method, String value) {
		// Prefixes the current session id; e.g. session 7 and value "hi" give "7|hi", and a null
		// value gives "7|".
		String message = currentSessionId + "|" + (value == null ? "" : value);
		try {
			UnityPlayer.UnitySendMessage(unityObject, method, message);
		} catch (Throwable ignored) {
		}
	}
}
