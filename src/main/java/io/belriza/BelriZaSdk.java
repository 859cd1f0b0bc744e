package io.belriza;

/**
 * The SDK as the game sees it once built (see {@link BelriZaSdkBuilder}). The getters answer with
 * a future, because the SDK keeps these values in its database.
 */
public interface BelriZaSdk {
    Version getSdkVersion();

    /** Stores the event for upload; an event whose name or dimensions are invalid is logged and dropped. */
    void trackEvent(Event event);

    /** An invalid user id is logged and ignored. */
    void setCustomUserId(String customUserId);

    /** Resolves with the custom user id, or null while none is set. */
    AsyncFuture getUserId();

    /** Resolves with this installation's id, a UUID. */
    AsyncFuture getInstallId();

    /** An invalid id is logged and ignored. */
    void setFirebaseAppInstanceId(String firebaseAppInstanceId);

    /**
     * Resolves with this install's attribution (io.belriza.data.AttributionResponse), from the server
     * or as stored; rejects with an AttributionException.
     */
    AsyncFuture getAttribution();

    /**
     * Resolves with the validation (PreliminaryRetargetingParameters.ValidateResult) of the deep link
     * that last opened the app, or with null when none did.
     */
    AsyncFuture getDeepLink();

    /** Resolves with the user's invite link for the channel (may be null), shortened by the builder's UrlShortener. */
    AsyncFuture createShortLink(String channel);
}
