/*
 * Serializes three optional attribution identifiers into a flat JSON object as a JsonPayload2;
 * toJson ignores the date formatter it is given.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class AttributionIdsJson implements JsonPayload2 {

    private final String appleSearchAdsToken;

    private final String installSource;

    private final String gbraid;

    AttributionIdsJson(String appleSearchAdsToken, String installSource, String gbraid) {
        this.appleSearchAdsToken = appleSearchAdsToken;
        this.installSource = installSource;
        this.gbraid = gbraid;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // Each null field is written as JSONObject.NULL rather than put directly, so its key stays
        // in the output with a JSON null value instead of being dropped.
        json.put("appleSearchAdsToken", appleSearchAdsToken == null ? JSONObject.NULL : appleSearchAdsToken);
        json.put("installSource", installSource == null ? JSONObject.NULL : installSource);
        json.put("gbraid", gbraid == null ? JSONObject.NULL : gbraid);
        return json;
    }
}
