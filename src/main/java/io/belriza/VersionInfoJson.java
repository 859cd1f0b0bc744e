/*
 * Serializes an OS version string and numeric level into the object that ClientInfoJson nests
 * under "os".
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class VersionInfoJson implements JsonPayload2 {

    private final String version;
    private final int level;

    VersionInfoJson(String version, int level) {
        this.version = version;
        this.level = level;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // With org.json a null version removes the key instead of writing JSON null.
        json.put("version", version);
        json.put("level", level);
        return json;
    }

}
