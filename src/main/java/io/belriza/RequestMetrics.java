/*
 * Wraps each request metric's name in one Metric, made once per constant and handed out by
 * metricName.
 */
package io.belriza;

/** Metrics about the SDK's requests. */
enum RequestMetrics {
    RETRY("RequestRetry");

    private final Metric metric;

    RequestMetrics(String name) {
        this.metric = new Metric(name);
    }

    Metric metricName() {
        return metric;
    }
}
