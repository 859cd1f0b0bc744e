/*
 * Serializes one session's app version, user, device, claims, attribution parameters and optional
 * referrer into a single JSON object, handing each nested part to its own toJson.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionPayload implements JsonPayload2 {
    private final AppVersionInfo appVersion;
    private final UserInfo user;
    private final DeviceInfoPayload device;
    private final Iterable claims;
    private final AttributionIdsJson parameters;
    private final ReferrerInfo referrer;

    SessionPayload(AppVersionInfo appVersion, UserInfo user, DeviceInfoPayload device, Iterable claims, AttributionIdsJson parameters, ReferrerInfo referrer) {
        this.appVersion = appVersion;
        this.user = user;
        this.device = device;
        this.claims = claims;
        this.parameters = parameters;
        this.referrer = referrer;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appVersion", appVersion.toJson(dateFormatter));
        json.put("user", user.toJson(dateFormatter));
        json.put("device", device.toJson(dateFormatter));

        JSONArray claims = new JSONArray();
        // The raw Iterable is cast to strings, so a non-String element throws ClassCastException
        // here; claim order is kept.
        for (String claim : (Iterable<String>) this.claims) claims.put(claim);
        json.put("claims", claims);
        json.put("parameters", parameters.toJson(dateFormatter));

        // A missing referrer is written as JSON null so the "referrer" key is always present,
        // whereas putting a plain null would drop it.
        json.put("referrer", referrer != null ? referrer.toJson(dateFormatter) : JSONObject.NULL);

        return json;
    }
}
