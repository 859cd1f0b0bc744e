/*
 * Holds an install referrer with five dates and an install version, all fixed at construction, and
 * writes them as one flat JSON object, each date turned to text by the formatter that the caller
 * passes to toJson.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** The install referrer in the attribution request, with the store's and the server's times. */
class ReferrerInfo implements JsonPayload2 {
    private final String referrer;
    private final Date click;
    private final Date installBegin;
    private final Date sessionStart;
    private final Date clickServer;
    private final Date installBeginServer;
    private final String installVersion;

    ReferrerInfo(String referrer, Date click, Date installBegin, Date sessionStart, Date clickServer,
                 Date installBeginServer, String installVersion) {
        this.referrer = referrer;
        this.click = click;
        this.installBegin = installBegin;
        this.sessionStart = sessionStart;
        this.clickServer = clickServer;
        this.installBeginServer = installBeginServer;
        this.installVersion = installVersion;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        // A new object is built on every call; nothing is cached between calls.
        JSONObject json = new JSONObject();
        // A null referrer leaves the key out, since org.json removes a name that put is given null
        // for; only installVersion is written as an explicit JSON null.
        json.put("referrer", referrer);
        json.put("click", dateFormatter.format(click));
        json.put("installBegin", dateFormatter.format(installBegin));
        json.put("sessionStart", dateFormatter.format(sessionStart));
        json.put("clickServer", dateFormatter.format(clickServer));
        json.put("installBeginServer", dateFormatter.format(installBeginServer));
        json.put("installVersion", installVersion == null ? JSONObject.NULL : installVersion);
        return json;
    }
}
