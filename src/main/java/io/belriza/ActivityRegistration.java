/*
 * Counts full-screen ads by watching activity creations across the whole application. The
 * constructor registers the callbacks, so the watch starts as soon as the object is built. Only
 * onActivityCreated acts: for an activity of the watched class, it sends the SDK a "fullscreen"
 * impression carrying the SDK name. The other callbacks do nothing.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Watches the full-screen activity of an ad SDK: each time one is created, an ad was shown, and
 * the SDK gets an impression of that ad SDK. close() stops the watch.
 */
class ActivityRegistration implements Application.ActivityLifecycleCallbacks, AutoCloseable {
    private final Application application;
    /**
     * A raw Class, so isInstance also matches subclasses of the watched activity.
     */
    private final Class activityClass;
    private final String sdkName;
    private final BaseBelriZaSdk sdk;

    ActivityRegistration(Context context, Class activityClass, String sdkName, BaseBelriZaSdk sdk) {
        // Throws ClassCastException when the application context is not an Application.
        this.application = (Application) context.getApplicationContext();
        this.activityClass = activityClass;
        this.sdkName = sdkName;
        this.sdk = sdk;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activityClass.isInstance(activity)) {
            // The boolean that forwardAdImpression returns, false for an invalid impression, is
            // dropped here.
            sdk.forwardAdImpression(new AdImpression("fullscreen", sdkName));
        }
    }

    @Override
    public void close() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
