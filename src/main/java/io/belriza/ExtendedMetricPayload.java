/*
 * Copies another metric payload's fields, reporting the metric name as its type and the bare
 * dimensions object as its JSON.
 */
package io.belriza;

import org.json.JSONObject;

class ExtendedMetricPayload extends MetricPayload implements JsonPayload {
    ExtendedMetricPayload(MetricPayload payload) {
        super(payload);
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    @Override
    public String getType() {
        return this.getMetric();
    }
}
