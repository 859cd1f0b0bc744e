/*
 * Keeps an app version's name and numbers as given and writes them into one JSON object for a
 * request; toJson does not use its DateFormatter, since the object holds no dates.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's version in a request: {name, major, minor}. */
class AppVersionInfo implements JsonPayload2 {
    private final String name;
    private final int major;
    private final int minor;

    AppVersionInfo(String name, int major, int minor) {
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        return new JSONObject().put("name", name).put("major", major).put("minor", minor);
    }
}
