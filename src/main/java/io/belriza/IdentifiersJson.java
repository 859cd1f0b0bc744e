/*
 * Serializes the device and user identifier set into one JSON object. Advertiser id, tracking id,
 * country and locale become JSON null when absent. deviceId and trackingProvider are put as given,
 * and the two UUIDs are written with toString.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class IdentifiersJson implements JsonPayload2 {

    private final String deviceId;
    private final String advertiserId;

    private final String trackingId;

    private final String trackingProvider;

    private final String countryIso;

    private final String localeCode;

    private final UUID userId;
    private final UUID installId;

    IdentifiersJson(String deviceId,
                    String advertiserId,
                    String trackingId,
                    String trackingProvider,
                    String countryIso,
                    String localeCode,
                    UUID userId,
                    UUID installId) {
        this.deviceId = deviceId;
        this.advertiserId = advertiserId;
        this.trackingId = trackingId;
        this.trackingProvider = trackingProvider;
        this.countryIso = countryIso;
        this.localeCode = localeCode;
        this.userId = userId;
        this.installId = installId;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // With org.json a null deviceId or trackingProvider removes the key instead of writing
        // null, so those keys can be missing from the output.
        json.put("deviceId", deviceId);
        json.put("advertiserId", advertiserId == null ? JSONObject.NULL : advertiserId);
        json.put("trackingId", trackingId == null ? JSONObject.NULL : trackingId);
        json.put("trackingProvider", trackingProvider);
        json.put("countryIso", countryIso == null ? JSONObject.NULL : countryIso);
        json.put("localeCode", localeCode == null ? JSONObject.NULL : localeCode);
        // userId and installId have no null check, so both must be non-null or toJson throws
        // NullPointerException.
        json.put("userId", userId.toString());
        json.put("installId", installId.toString());
        return json;
    }
}
