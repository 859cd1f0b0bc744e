/*
 * Metric section of the remote configuration: only a list of rules, read from JSON and written
 * back in the same shape.
 */
package io.belriza;

import java.util.ArrayList;
import java.util.List;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MetricConfig implements JsonSerializable {
    private final List rules;

    MetricConfig(JSONObject object) throws JSONException {
        ArrayList rules = new ArrayList();
        // Without "rules" the list is empty, and any rule missing a required field throws so the
        // whole config fails.
        if (object.has("rules" )) {
            JSONArray rulesJson = object.getJSONArray("rules");
            for (int i = 0; i < rulesJson.length(); i++) {
                rules.add(new Rule(rulesJson.getJSONObject(i)));
            }
        }
        this.rules = rules;
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray rules = new JSONArray();
        for (Rule rule: (List<Rule>) this.rules) {
            rules.put(rule.toJson(eventContext));
        }
        // Always written, even when there are no rules.
        object.put("rules", rules);
        return object;
    }

    List getRules() {
        // The live internal list, not a copy.
        return this.rules;
    }
}
