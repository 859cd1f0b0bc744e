package io.belriza;

import android.content.Context;

import io.belriza.exceptions.InvalidFieldException;

import java.util.concurrent.TimeUnit;

/**
 * Builds the SDK from the game's settings; build() starts it. The ids are checked by
 * UserIdentity.Builder as they are set.
 */
public class BelriZaSdkBuilder implements SdkBuilder {
    final Context context;
    final String apiToken;
    final UserIdentity.Builder identity = new UserIdentity.Builder();
    Logger logger;
    boolean enableBroadcastReceiver;
    long attributionRetryDelaySeconds;
    boolean ironSourceIntegration;
    UserIdSource ironSourceUserIdSource;
    String ironSourceCustomUserId;
    boolean firebaseIntegration;
    PlatformType platformType = PlatformType.ANDROID;
    /** In milliseconds: a resume after a longer pause starts a new session. */
    long inactivityTimeFrame = TimeUnit.MINUTES.toMillis(30);
    /** In milliseconds: a start fetches the attribution again only while the earlier ones span at most this long. */
    long reAttributionTimeFrame = TimeUnit.MINUTES.toMillis(15);
    boolean installUncaughtExceptionHandler;
    UrlShortener urlShortener = new DefaultUrlShortener();

    public BelriZaSdkBuilder(Context context, String apiToken) {
        this.context = context.getApplicationContext();
        this.apiToken = apiToken;
    }

    /** The SDK that already runs, or a new one that is started before it is returned. */
    @Override
    public BelriZaSdk build() {
        try {
            return SdkInstanceHolder.createInstance(this);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the SDK", e);
        }
    }

    boolean isEnableUncaughtExceptionHandler() {
        return installUncaughtExceptionHandler;
    }

    /** No setter asks for a manual start: build() always starts the SDK. */
    boolean isManualStart() {
        return false;
    }

    @Override
    public SdkBuilder setTrackingId(String trackingId, String trackingIdKey) throws InvalidFieldException {
        identity.setTrackingIdAndProvider(trackingId, trackingIdKey);
        return this;
    }

    @Override
    public SdkBuilder setCustomUserId(String customUserId) throws InvalidFieldException {
        identity.setUserId(customUserId);
        return this;
    }

    @Override
    public SdkBuilder setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    @Override
    public SdkBuilder setEnableBroadcastReceiver(boolean v) {
        this.enableBroadcastReceiver = v;
        return this;
    }

    @Override
    public SdkBuilder setAutomaticInAppPurchaseTracking(boolean automaticInAppPurchaseTracking) {
        // Nothing reads this setting, so it is not kept.
        return this;
    }

    @Override
    public SdkBuilder setAttributionRetryDelaySeconds(long delaySeconds) {
        this.attributionRetryDelaySeconds = delaySeconds;
        return this;
    }

    @Override
    public SdkBuilder setReFetchReAttributionDelaySeconds(long delaySeconds) {
        // Nothing reads this setting, so it is not kept.
        return this;
    }

    @Override
    public SdkBuilder setEnableIronSourceIntegration(boolean ironSource, UserIdSource userIdSource) {
        this.ironSourceIntegration = ironSource;
        this.ironSourceUserIdSource = userIdSource;
        this.ironSourceCustomUserId = null;
        return this;
    }

    @Override
    public SdkBuilder setEnableIronSourceIntegration(boolean ironSource, String customUserId) {
        this.ironSourceIntegration = ironSource;
        this.ironSourceUserIdSource = null;
        this.ironSourceCustomUserId = customUserId;
        return this;
    }

    @Override
    public SdkBuilder setEnableFirebaseIntegration(boolean firebase) {
        this.firebaseIntegration = firebase;
        return this;
    }

    @Override
    public SdkBuilder setFirebaseAppInstanceId(String firebaseAppInstanceId) throws InvalidFieldException {
        identity.setFirebaseAppInstanceId(firebaseAppInstanceId);
        return this;
    }

    @Override
    public SdkBuilder setReAttributionTimeFrame(long reAttributionTimeFrame) {
        this.reAttributionTimeFrame = reAttributionTimeFrame;
        return this;
    }

    @Override
    public SdkBuilder setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
        return this;
    }

    @Override
    public SdkBuilder setInactivityTimeFrame(long inactivityTimeFrame) {
        this.inactivityTimeFrame = inactivityTimeFrame;
        return this;
    }

    @Override
    public SdkBuilder setInstallUncaughtExceptionHandler(boolean install) {
        this.installUncaughtExceptionHandler = install;
        return this;
    }

    @Override
    public SdkBuilder setUrlShortener(UrlShortener urlShortener) {
        this.urlShortener = urlShortener;
        return this;
    }
}
