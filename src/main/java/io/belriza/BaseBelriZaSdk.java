package io.belriza;

import android.app.Activity;
import android.content.Context;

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
}
