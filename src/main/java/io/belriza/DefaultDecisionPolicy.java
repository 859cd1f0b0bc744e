package io.belriza;

class DefaultDecisionPolicy implements DecisionPolicy {
    /** In milliseconds: the builder's re-attribution time frame. */
    private final long timeFrame;

    DefaultDecisionPolicy(long timeFrame) {
        this.timeFrame = timeFrame;
    }

    @Override
    public AttributionDecision decide(ClaimsTimestamps timestamps) {
        // A null value means there are no claim timestamps yet, so the default applies.
        if (timestamps == null)
            return AttributionDecision.DEFAULT;
        // A span between claims wider than the time frame means no fetch.
        return timestamps.getLastTimestamp() - timestamps.getFirstTimestamp() <= timeFrame ? AttributionDecision.DEFAULT : AttributionDecision.NO_FETCH;
    }
}
