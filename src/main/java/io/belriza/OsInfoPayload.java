/*
 * Holds the OS version string and API level and writes them as "version" and "level"; a null
 * version leaves that key out of the JSON.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class OsInfoPayload implements JsonPayload2 {
    private final String osVersion;
    private final int osLevel;

    OsInfoPayload(String osVersion, int osLevel) {
        this.osVersion = osVersion;
        this.osLevel = osLevel;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject os = new JSONObject();
        os.put("version", osVersion);
        os.put("level", osLevel);
        return os;
    }
}
