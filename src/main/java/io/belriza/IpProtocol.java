/*
 * Maps each IP protocol to its sign type, a metric name, and a millisecond ClaimDuration metric
 * carrying a Protocol dimension that names the protocol.
 */
package io.belriza;

import java.util.Collections;

public enum IpProtocol {
    /**
     * Each Metric is built once when the enum loads, so getMetric returns the same shared instance
     * on every call; its dimension map is an immutable singleton map.
     */
    IPv4(SignConfig.SignType.SIGN_IP_V4, "SignIPv4", new Metric("ClaimDuration", Collections.singletonMap("Protocol", "IPv4"), MetricUnit.MILLISECONDS)),
    IPv6(SignConfig.SignType.SIGN_IP_V6, "SignIPv6", new Metric("ClaimDuration", Collections.singletonMap("Protocol", "IPv6"), MetricUnit.MILLISECONDS));

    private final SignConfig.SignType signType;
    private final String metricName;
    private final Metric metric;

    IpProtocol(SignConfig.SignType signType, String metricName, Metric metric) {
        this.signType = signType;
        this.metricName = metricName;
        this.metric = metric;
    }

    public Metric getMetric() {
        return metric;
    }

    public String getMetricName() {
        return metricName;
    }

    SignConfig.SignType getSignType() {
        return signType;
    }
}
