/*
 * Wraps a copied metric payload with a millisecond time; when no time is given, getTimeMillis
 * returns -1.
 */
package io.belriza;

class TimedMetricPayload extends MetricPayload {
    private final long timeMillis;

    TimedMetricPayload(long timeMillis, MetricPayload payload) {
        super(payload);
        this.timeMillis = timeMillis;
    }

    TimedMetricPayload(MetricPayload payload) {
        super(payload);
        this.timeMillis = -1;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
