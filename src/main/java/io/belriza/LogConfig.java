/*
 * Log section of the remote configuration: an optional list of rules plus a required map of log
 * percentages keyed by name. The constructor parses both from JSON, and toJson writes them back
 * under the same keys, so its output can be parsed again.
 */
package io.belriza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogConfig implements JsonSerializable {
    private final List rules;

    private final Map logPercentages;

    LogConfig(JSONObject object) throws JSONException {
        ArrayList rules = new ArrayList();
        if (object.has("rules" )) {
            JSONArray rulesJson = object.getJSONArray("rules");
            for (int i = 0; i < rulesJson.length(); i++) {
                rules.add(new Rule(rulesJson.getJSONObject(i)));
            }
        }
        this.rules = rules;

        this.logPercentages = new HashMap();
        // Required: getJSONObject throws JSONException when "logPercentage" is absent.
        JSONObject logPercentages = object.getJSONObject("logPercentage");
        // The method reference lets for-each walk the JSONObject's key iterator, with keys()
        // called once for the loop.
        for (String key: (Iterable<String>) logPercentages::keys) {
            // getDouble also accepts numeric strings, and anything else throws.
            this.logPercentages.put(key, logPercentages.getDouble(key));
        }
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray rules = new JSONArray();
        for (Rule rule: (List<Rule>) this.rules) {
            rules.put(rule.toJson(eventContext));
        }
        object.put("rules", rules);
        JSONObject logPercentages = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) this.logPercentages.entrySet()) {
            logPercentages.put((String)entry.getKey(), entry.getValue());
        }
        // Uses the same singular key the constructor reads.
        object.put("logPercentage", logPercentages);
        return object;
    }

    List getRules() {
        return this.rules;
    }

    /** The share of log lines kept, in percent, by level. */
    Map getLogPercentages() {
        return this.logPercentages;
    }
}
