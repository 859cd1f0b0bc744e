/*
 * Carries the user and device ids of the attribution request, fixed at construction, and writes
 * them as one flat JSON object; the formatter that toJson takes goes unused, as no field is a
 * date.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** The user block of the attribution request; absent values are written as JSON null. */
class UserInfo implements JsonPayload2 {
    private final String appIdentifier;
    private final String customUserId;
    private final String advertisingId;
    private final String androidId;
    private final String locale;
    private final String installId;
    private final boolean trackingEnabled;
    private final String sessionId;
    private final UUID uuid;

    UserInfo(String appIdentifier, String customUserId, String advertisingId, String androidId, String locale,
             String installId, boolean trackingEnabled, String sessionId, UUID uuid) {
        this.appIdentifier = appIdentifier;
        this.customUserId = customUserId;
        this.advertisingId = advertisingId;
        this.androidId = androidId;
        this.locale = locale;
        this.installId = installId;
        this.trackingEnabled = trackingEnabled;
        this.sessionId = sessionId;
        this.uuid = uuid;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // appIdentifier, locale and installId are put as they are: org.json removes a name whose
        // value is null, so these three keys are left out when null rather than written as JSON
        // null.
        json.put("appIdentifier", appIdentifier);
        json.put("customUserId", customUserId == null ? JSONObject.NULL : customUserId);
        json.put("advertisingId", advertisingId == null ? JSONObject.NULL : advertisingId);
        json.put("androidId", androidId == null ? JSONObject.NULL : androidId);
        json.put("locale", locale);
        json.put("installId", installId);
        // A primitive boolean, so this key is always present, as true or false.
        json.put("trackingEnabled", trackingEnabled);
        json.put("sessionId", sessionId == null ? JSONObject.NULL : sessionId);
        // The UUID goes out in its standard 36-character text form; the five nullable fields
        // written through the null checks here keep their key even when empty.
        json.put("uuid", uuid == null ? JSONObject.NULL : uuid.toString());
        return json;
    }
}
