/*
 * Immutable metric sample holding a name, dimensions, a numeric value, a unit and a timestamp. It
 * is serialized to JSON with the timestamp formatted by the caller's EventContext.
 */
package io.belriza;

import java.util.Date;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

class MetricRecord implements JsonSerializable {
    private final String metric;

    private final JSONObject dimensions;

    private final double value;

    private final String unit;

    private final Date timestamp;

    /**
     * Shares the source's dimensions object and Date rather than copying them.
     */
    MetricRecord(MetricRecord source) {
        this.metric = source.metric;
        this.dimensions = source.dimensions;
        this.value = source.value;
        this.unit = source.unit;
        this.timestamp = source.timestamp;
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("metric", metric);
        json.put("dimensions", dimensions);
        // org.json rejects NaN and infinite doubles here with a JSONException.
        json.put("value", value);
        json.put("unit", unit);
        // Formatting is left to the context, so a record holds a raw Date until it is serialized.
        json.put("timestamp", eventContext.formatTimestamp(timestamp));
        return json;
    }

    String getMetric() {
        return this.metric;
    }

    protected Date getTimestamp() {
        return this.timestamp;
    }

    protected String getUnit() {
        return this.unit;
    }

    protected double getValue() {
        return this.value;
    }

    MetricRecord(String metric, JSONObject dimensions, double value, String unit, Date timestamp) {
        this.metric = metric;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.timestamp = timestamp;
    }

    JSONObject getDimensions() {
        return this.dimensions;
    }
}
