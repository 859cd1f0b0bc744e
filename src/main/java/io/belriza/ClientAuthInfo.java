/*
 * Holds an ip, type and token read from a JSON object and writes them back under the same three
 * keys, so parsing and toJson round-trip; the date formatter is unused.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class ClientAuthInfo implements JsonPayload2 {
    private final String ip;
    private final String type;
    private final String token;

    String getIp() {
        return ip;
    }

    String getToken() {
        return token;
    }

    String getType() {
        return type;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ip", ip);
        json.put("type", type);
        json.put("token", token);
        return json;
    }

    /**
     * getString throws JSONException when any of the three keys is absent, so construction fails
     * instead of leaving a field unset.
     */
    ClientAuthInfo(JSONObject json) throws JSONException {
        ip = json.getString("ip");
        type = json.getString("type");
        token = json.getString("token");
    }
}
