/*
 * Declares a fluent builder for BelriZaSdk: every setter returns an SdkBuilder so calls can be
 * chained, and build produces the configured instance. Setters for the tracking id, custom user id
 * and Firebase app instance id declare InvalidFieldException and can reject input.
 */
package io.belriza;

import io.belriza.exceptions.InvalidFieldException;

public interface SdkBuilder {

    BelriZaSdk build();

    SdkBuilder setTrackingId(String trackingId, String trackingIdKey) throws InvalidFieldException;

    SdkBuilder setCustomUserId(String customUserId) throws InvalidFieldException;

    SdkBuilder setLogger(Logger logger);

    SdkBuilder setEnableBroadcastReceiver(boolean v);

    SdkBuilder setAutomaticInAppPurchaseTracking(boolean automaticInAppPurchaseTracking);

    SdkBuilder setAttributionRetryDelaySeconds(long delaySeconds);

    SdkBuilder setReFetchReAttributionDelaySeconds(long delaySeconds);

    /**
     * Two overloads enable the IronSource integration, one taking a UserIdSource and the other an
     * explicit custom user id string.
     */
    SdkBuilder setEnableIronSourceIntegration(boolean ironSource, UserIdSource userIdSource);

    SdkBuilder setEnableIronSourceIntegration(boolean ironSource, String customUserId);

    SdkBuilder setEnableFirebaseIntegration(boolean firebase);

    SdkBuilder setFirebaseAppInstanceId(String firebaseAppInstanceId) throws InvalidFieldException;

    SdkBuilder setReAttributionTimeFrame(long reAttributionTimeFrame);

    SdkBuilder setPlatformType(PlatformType platformType);

    SdkBuilder setInactivityTimeFrame(long inactivityTimeFrame);

    SdkBuilder setInstallUncaughtExceptionHandler(boolean install);

    SdkBuilder setUrlShortener(UrlShortener urlShortener);
}
