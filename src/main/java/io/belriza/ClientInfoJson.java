/*
 * Builds the client-info section: the connection type as its string form, the OS version object
 * nested under "os", and the date rendered by the DateFormatter passed into toJson.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class ClientInfoJson implements JsonPayload2 {

    private final ConnectionType connectionType;
    private final VersionInfoJson versionInfo;
    private final Date date;

    ClientInfoJson(ConnectionType connectionType, VersionInfoJson versionInfo, Date date) {
        this.connectionType = connectionType;
        this.versionInfo = versionInfo;
        this.date = date;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // A null connection type or version info throws NullPointerException here, since both are
        // dereferenced without a check.
        json.put("connectionType", connectionType.toString());
        json.put("os", versionInfo.toJson(dateFormatter));
        json.put("date", dateFormatter.format(date));
        return json;
    }
}
