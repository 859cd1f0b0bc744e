/*
 * Gathers app, user, device and install-referrer data and turns it into a SessionPayload. The
 * constructor reads app and device details from the AppInfoProvider and stamps the session start
 * time, so every buildPayload call on the same factory reuses that snapshot. buildPayload
 * assembles the nested payload objects, and buildReferrer converts the Play install referrer
 * details into a ReferrerInfo or null.
 */
package io.belriza;

import android.content.Context;
import android.graphics.Point;

import com.android.installreferrer.api.ReferrerDetails;

import java.util.Date;
import java.util.UUID;

class PayloadFactory {
    private final Version appVersion;
    private final String appIdentifier;
    private final String customUserId;
    private final boolean trackingEnabled;
    private final String advertisingId;
    private final String androidId;
    private final String locale;
    private final String deviceName;
    private final String deviceModel;
    private final String deviceProduct;
    private final DeviceType deviceType;
    private final String osVersion;
    private final int osApiLevel;
    private final Point screenSize;
    private final Iterable<String> claims;
    private final String referrerParameters;
    private final ReferrerDetails referrerDetails;
    private final Date sessionStartTime;
    private final UUID uuid;
    private final String installIdentifier;
    private final String sessionId;

    /**
     * Provider values are read once here, not at build time, so details that change after
     * construction never reach payloads built by this factory.
     */
    PayloadFactory(Context context, AppInfoProvider infoProvider, String customUserId, boolean trackingEnabled, String advertisingId, String androidId, Iterable<String> claims, String referrerParameters, ReferrerDetails referrerDetails, String installIdentifier, String sessionId, UUID uuid) {
        this.appVersion = infoProvider.getAppVersion(context);
        this.appIdentifier = infoProvider.getAppIdentifier(context,"");
        this.customUserId = customUserId;
        this.trackingEnabled = trackingEnabled;
        this.advertisingId = advertisingId;
        this.androidId = androidId;
        this.locale = infoProvider.getLocale(context);
        this.deviceName = infoProvider.getDeviceName();
        this.deviceModel = infoProvider.getDeviceModel();
        this.deviceProduct = infoProvider.getDeviceProduct();
        this.deviceType = infoProvider.getDeviceType(context);
        this.osVersion = infoProvider.getOsVersion();
        this.osApiLevel = infoProvider.getOsApiLevel();
        this.screenSize = infoProvider.getScreenSize(context);
        this.claims = claims;
        this.referrerParameters = referrerParameters;
        this.referrerDetails = referrerDetails;
        // Taken once per factory, so this time is the session start in every payload and referrer
        // built from it.
        this.sessionStartTime = new Date();
        this.installIdentifier = installIdentifier;
        this.sessionId = sessionId;
        this.uuid = uuid;
    }

    private ReferrerInfo buildReferrer() {
        ReferrerDetails referrerDetails = this.referrerDetails;
        // Without referrer details the payload has no referrer, and SessionPayload then writes it
        // as JSON null.
        if (referrerDetails == null) {
            return null;
        } else {
            String installReferrer = referrerDetails.getInstallReferrer();
            // An empty install referrer also gives null. The timestamps arrive in seconds and are
            // multiplied by 1000 for Date's milliseconds, e.g. 90 becomes 90000; sessionStartTime
            // sits between the install-begin and the server timestamps.
            return installReferrer.isEmpty() ? null : new ReferrerInfo(
                    installReferrer,
                    new Date(this.referrerDetails.getReferrerClickTimestampSeconds() * 1000),
                    new Date(this.referrerDetails.getInstallBeginTimestampSeconds() * 1000),
                    sessionStartTime,
                    new Date(this.referrerDetails.getReferrerClickTimestampServerSeconds() * 1000),
                    new Date(this.referrerDetails.getInstallBeginTimestampServerSeconds() * 1000),
                    this.referrerDetails.getInstallVersion()
            );
        }
    }

    SessionPayload buildPayload() {
        // Only the middle argument is set, from the referrer parameters; the other two stay null.
        AttributionIdsJson parameters = new AttributionIdsJson(null, referrerParameters, null);
        // screenSize is dereferenced for x and y, so a null screen size from the provider makes
        // this throw NullPointerException.
        return new SessionPayload(
            new AppVersionInfo(this.appVersion.getName(), this.appVersion.getMajor(), this.appVersion.getMinor()),
            new UserInfo(this.appIdentifier, this.customUserId, this.advertisingId, this.androidId, this.locale, installIdentifier, trackingEnabled, sessionId, uuid),
            new DeviceInfoPayload(this.deviceName, this.deviceModel, this.deviceProduct, this.deviceType, new OsInfoPayload(this.osVersion, this.osApiLevel), new DisplaySizePayload(this.screenSize.x, this.screenSize.y)),
            claims,
            parameters,
            buildReferrer()
        );
    }
}
