package io.belriza;

/** The unit of a metric's value, as it is uploaded. */
public enum MetricUnit {
    COUNT("count"),
    MILLISECONDS("ms");

    private final String value;

    MetricUnit(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
