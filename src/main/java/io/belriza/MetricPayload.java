/*
 * Holds one metric sample (name, dimensions, value, unit, timestamp) and serializes it to JSON,
 * formatting the timestamp with the supplied DateFormatter. Subclasses use the copy constructor to
 * wrap an existing sample.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class MetricPayload implements JsonPayload2 {
    private final String metric;
    private final JSONObject dimensions;
    private final double value;
    private final String unit;
    private final Date timestamp;

    /**
     * Returns the stored dimensions object itself, not a new JSON object.
     */
    JSONObject toJson() {
        return dimensions;
    }

    MetricPayload(String metric, JSONObject dimensions, double value, String unit, Date timestamp) {
        this.metric = metric;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.timestamp = timestamp;
    }

    /**
     * Copies references, so the copy shares the same dimensions JSONObject and Date with the
     * original.
     */
    MetricPayload(MetricPayload payload) {
        this.metric = payload.metric;
        this.dimensions = payload.dimensions;
        this.value = payload.value;
        this.unit = payload.unit;
        this.timestamp= payload.timestamp;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("metric", metric);
        object.put("dimensions", dimensions);
        // JSONObject.put with a double throws JSONException when the value is NaN or infinite.
        object.put("value", value);
        object.put("unit", unit);
        object.put("timestamp", dateFormatter.format(timestamp));

        return object;
    }

    String getMetric() {
        return metric;
    }

    protected Date getTimestamp() {
        return timestamp;
    }

    protected String getUnit() {
        return unit;
    }

    protected double getValue() {
        return value;
    }
}
