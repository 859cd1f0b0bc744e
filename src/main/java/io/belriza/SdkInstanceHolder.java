/*
 * Keeps a process-wide weak reference to at most one SDK instance, so the instance can still be
 * garbage collected once callers drop it. createInstance returns the live instance if there is
 * one; otherwise it builds and registers a new one under the class lock, then initializes it
 * outside the lock. clearInstance removes only the instance passed in and warns in every other
 * case.
 */
package io.belriza;

import java.lang.ref.WeakReference;

abstract class SdkInstanceHolder {

    private static WeakReference<BelriZaSdkImpl> instance;

    static void clearInstance(BelriZaSdkImpl belriZaSdk) {
        String warning = null;
        synchronized (SdkInstanceHolder.class) {
            if (instance == null) {
                warning = "Clearing non-existing SDK instance";
            } else {
                BelriZaSdkImpl oldInstance = instance.get();
                // The instance has already been collected, so the stale reference is dropped too.
                if (oldInstance == null) {
                    warning = "Clearing non-existing SDK instance";
                    instance = null;
                } else if (oldInstance != belriZaSdk) {
                    warning = "Not clearing second SDK instance";
                } else {
                    instance = null;
                }
            }
        }
        // The warning is logged after the lock is released, through the caller's own logger.
        if (warning != null) {
            belriZaSdk.logger.warn(warning);
        }
    }

    static void setInstance(BelriZaSdkImpl belriZaSdk) {
        // Replaces any earlier reference without checks; createInstance calls it while holding the
        // class lock.
        instance = new WeakReference<>(belriZaSdk);
    }

    static BelriZaSdkImpl createInstance(BelriZaSdkBuilder builder) throws InterruptedException {
        BelriZaSdkImpl belriZaSdk;
        synchronized (SdkInstanceHolder.class) {

            belriZaSdk = SdkInstanceHolder.getInstance();
            if (belriZaSdk != null) {
                return belriZaSdk;
            }

            belriZaSdk = new BelriZaSdkImpl(builder);

            SdkInstanceHolder.setInstance(belriZaSdk);
        }
        // Initialization, the handler install and start run outside the lock. A concurrent
        // createInstance can therefore return this registered instance before these steps finish.
        belriZaSdk.initialize(builder);

        if (builder.isEnableUncaughtExceptionHandler()) {
            belriZaSdk.installUncaughtExceptionHandler();
        }

        if (!builder.isManualStart()) {
            belriZaSdk.start();
        }

        return belriZaSdk;
    }

    static BelriZaSdkImpl getInstance() {
        synchronized (SdkInstanceHolder.class) {
            if (instance == null) {
                return null;
            }
            return instance.get();
        }
    }
}
