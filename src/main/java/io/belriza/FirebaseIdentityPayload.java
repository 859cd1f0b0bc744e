/*
 * Pairs a uuid with a Firebase instance id and writes both as flat JSON; the date formatter is
 * unused.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class FirebaseIdentityPayload implements JsonPayload2 {

    private final String firebaseInstanceId;
    private final String uuid;

    /**
     * The uuid comes first here, the reverse of the field order; a null value drops its key from
     * the JSON.
     */
    FirebaseIdentityPayload(String uuid, String firebaseInstanceId) {
        this.uuid = uuid;
        this.firebaseInstanceId = firebaseInstanceId;
    }

    @Override
    public JSONObject toJson(DateFormatter ignored) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("uuid", uuid);
        result.put("firebaseInstanceId", firebaseInstanceId);

        return result;
    }
}
