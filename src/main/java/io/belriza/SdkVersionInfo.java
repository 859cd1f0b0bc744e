package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable pair written as {"major": n, "minor": n}, with a new JSONObject built on each call: the SDK's
 * version in an event upload.
 */
class SdkVersionInfo implements JsonPayload2 {
    private final int major;
    private final int minor;

    SdkVersionInfo(
            int major,
            int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public JSONObject toJson(DateFormatter formatter) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("major", major);
        obj.put("minor", minor);
        return obj;
    }
}
