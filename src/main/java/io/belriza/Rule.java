/*
 * One configuration rule: a rule string, a drop flag and a dimensions object, all required when
 * parsing.
 */
package io.belriza;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

class Rule implements JsonSerializable {
    private final String rule;

    private final boolean drop;

    private final JSONObject dimensions;

    Rule(JSONObject object) throws JSONException {
        this.rule = object.getString("rule");
        // getBoolean also accepts the strings "true" and "false", and other values throw.
        this.drop = object.getBoolean("drop");
        // Kept as the parsed object, so getDimensions and toJson hand out that same instance.
        this.dimensions = object.getJSONObject("dimensions");
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("rule", this.rule);
        object.put("drop", this.drop);
        object.put("dimensions", this.dimensions);
        return object;
    }

    String getRule() {
        return this.rule;
    }

    boolean isDrop() {
        return this.drop;
    }

    JSONObject getDimensions() {
        return this.dimensions;
    }
}
