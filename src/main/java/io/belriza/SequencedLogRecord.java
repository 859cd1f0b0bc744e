/*
 * Log record tagged with a sequence number; the one-argument constructor sets it to -1.
 */
package io.belriza;

class SequencedLogRecord extends MessageLogRecord {
    private final long sequenceNumber;

    SequencedLogRecord(LogRecord source) {
        super(source);
        this.sequenceNumber = -1L;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Fields are shared with the source by reference.
     */
    SequencedLogRecord(long sequenceNumber, LogRecord source) {
        super(source);
        this.sequenceNumber = sequenceNumber;
    }
}
