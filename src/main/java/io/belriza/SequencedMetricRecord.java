/*
 * Metric record tagged with a sequence number; the one-argument constructor sets it to -1.
 */
package io.belriza;

class SequencedMetricRecord extends MetricRecord {
    private final long sequenceNumber;

    SequencedMetricRecord(MetricRecord source) {
        super(source);
        this.sequenceNumber = -1L;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Fields are shared with the source by reference.
     */
    SequencedMetricRecord(long sequenceNumber, MetricRecord source) {
        super(source);
        this.sequenceNumber = sequenceNumber;
    }
}
