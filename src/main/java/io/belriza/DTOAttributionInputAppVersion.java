/*
 * Holds an app version as two integers and writes them into a new JSON object under the keys major
 * and minor, without using the formatter argument.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

class DTOAttributionInputAppVersion implements JSONEncodable {
    private final int major;
    private final int minor;

    DTOAttributionInputAppVersion(
            int major,
            int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("major", major);
        obj.put("minor", minor);
        return obj;
    }
}
