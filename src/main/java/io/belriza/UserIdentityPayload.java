/*
 * Pairs an install id with a custom user id and writes both as flat JSON, ignoring the date
 * formatter.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdentityPayload implements JsonPayload2 {

    private final String customUserId;
    private final String installId;

    /**
     * The install id comes first here; a null custom user id leaves its key out of the JSON.
     */
    UserIdentityPayload(String installId, String customUserId) {
        this.installId = installId;
        this.customUserId = customUserId;
    }

    @Override
    public JSONObject toJson(DateFormatter ignored) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("installId", installId);
        result.put("customUserId", customUserId);

        return result;
    }
}
