package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable pair written as {"major": n, "minor": n}, with a new JSONObject built on each call.
 */
class DTOUserEventVersion implements JSONEncodable {
    private final int major;
    private final int minor;

    DTOUserEventVersion(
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
