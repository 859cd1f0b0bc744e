/*
 * Root of the remote configuration, made of the log, metric and event sections. The constructor
 * requires all three objects, and toJson writes them under the same keys so the output can be
 * parsed back.
 */
package io.belriza;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteConfig implements JsonSerializable {
    private final LogConfig logConfig;

    private final MetricConfig metricConfig;

    private final EventConfig eventConfig;

    RemoteConfig(JSONObject object) throws JSONException {
        // Sections are parsed in the order log, metric, event; a JSONException in any of them,
        // including a missing key, fails the whole config.
        this.logConfig = new LogConfig(object.getJSONObject("log"));
        this.metricConfig = new MetricConfig(object.getJSONObject("metric"));
        this.eventConfig = new EventConfig(object.getJSONObject("event"));
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("log", this.logConfig.toJson(eventContext));
        object.put("metric", this.metricConfig.toJson(eventContext));
        object.put("event", this.eventConfig.toJson(eventContext));
        return object;
    }

    LogConfig getLogConfig() {
        return this.logConfig;
    }

    MetricConfig getMetricConfig() {
        return this.metricConfig;
    }

    EventConfig getEventConfig() {
        return this.eventConfig;
    }
}
