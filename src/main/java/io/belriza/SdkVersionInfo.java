package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's version in an upload: {major, minor}. */
class SdkVersionInfo implements JsonPayload2 {
    private final Version version;

    SdkVersionInfo(Version version) {
        this.version = version;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        return new JSONObject().put("major", version.getMajor()).put("minor", version.getMinor());
    }
}
