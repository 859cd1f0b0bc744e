package io.belriza;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's start at app launch: InitializerContentProvider calls {@link #initialize}, which
 * registers the activity tracker, so that activity pauses and resumes reach the SDK once the game
 * has built it.
 */
public final class BelriZa {
    /** The logger given at launch, which every SDK built later logs to. */
    static volatile Logger defaultLogger;
    static volatile ActivityTracker activityTracker;

    private BelriZa() {
    }

    public static void initialize(Context context, Logger logger) {
        ActivityTracker tracker = new ActivityTracker();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(tracker);
        defaultLogger = logger;
        activityTracker = tracker;
    }
}
