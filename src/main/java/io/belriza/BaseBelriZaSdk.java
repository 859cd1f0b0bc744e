package io.belriza;

import android.app.Activity;
import android.content.Context;

import io.belriza.tasks.DeviceInfoProvider;

import java.util.Collections;
import java.util.Map;

public abstract class BaseBelriZaSdk implements BelriZaSdk {
    final Context context;
    final Logger logger;

    BaseBelriZaSdk(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public Version getSdkVersion() {
        return currentSdkVersion();
    }

    /**
     * Static so the version can be read without an SDK instance. Each call returns a new 2.31
     * object.
     */
    static Version currentSdkVersion() {
        return new SdkVersion(2, 31);
    }

    abstract void onActivityPaused();

    abstract void onActivityResumed(Activity activity);

    /** Runs the task on the SDK's coroutines; the future gets its result. */
    abstract AsyncFuture submit(DeviceInfoProvider task);

    /** The same as submit. */
    AsyncFuture executeAsFuture(DeviceInfoProvider task) {
        return submit(task);
    }

    /** Keeps the registration until the SDK closes. */
    abstract void addActivityRegistration(ActivityRegistration registration);

    /** Tracks the ad impression; false when it is invalid. */
    boolean forwardAdImpression(AdImpression impression) {
        return publishAdImpression(impression, Collections.emptyMap());
    }

    /** Tracks the ad impression with these further dimensions; false when it is invalid. */
    abstract boolean publishAdImpression(AdImpression impression, Map<String, String> dimensions);
}
