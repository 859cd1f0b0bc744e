/*
 * Tracks the lifecycle state of each live activity so the SDK can ask which activity is in the
 * foreground. The Android lifecycle callbacks write a state per activity into a weakly keyed map,
 * and on resume they also keep the activity in a weak reference. getCurrentActivity reads both
 * under the same lock. Pause and resume also pass on to the SDK instance if one exists, but only
 * after the tracker's lock has been released.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private enum ActivityState {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED
    };

    /**
     * Keyed weakly by activity, so a collected activity drops out even if onActivityDestroyed
     * never ran; every access goes through code synchronized on this.
     */
    private final Map activityStates = new WeakHashMap();

    /**
     * Holds the last resumed activity; it is replaced on each resume but never cleared on pause,
     * stop or destroy.
     */
    private WeakReference currentActivityRef = null;

    synchronized Activity getCurrentActivity() {
        // If several entries are RESUMED, which one is returned depends on the map's iteration
        // order.
        for (Map.Entry e: (Set<Map.Entry>) activityStates.entrySet()) {
            if (e.getValue() == ActivityState.RESUMED) {
                return (Activity) e.getKey();
            }
        }

        // Fallback is the last resumed activity even if it has since paused or stopped; it is null
        // once that activity is collected or if nothing was ever resumed.
        Reference currentActivityRef = this.currentActivityRef;
        if (currentActivityRef != null) {
            return (Activity)currentActivityRef.get();
        } else {
            return null;
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStates.put(activity, ActivityState.CREATED);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activityStates.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BaseBelriZaSdk baseBelriZaSdk;

        synchronized (this) {
            activityStates.put(activity, ActivityState.PAUSED);
        }
        // Called outside the synchronized block, so the SDK callback runs without the tracker's
        // lock held.
        baseBelriZaSdk = SdkInstanceHolder.getInstance();
        if (baseBelriZaSdk != null) {
            baseBelriZaSdk.onActivityPaused();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseBelriZaSdk baseBelriZaSdk;

        synchronized (this) {
            activityStates.put(activity, ActivityState.RESUMED);
            currentActivityRef = new WeakReference(activity);
        }
        baseBelriZaSdk = SdkInstanceHolder.getInstance();
        if (baseBelriZaSdk != null) {
            baseBelriZaSdk.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        activityStates.put(activity, ActivityState.STARTED);
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        activityStates.put(activity, ActivityState.STOPPED);
    }
}
