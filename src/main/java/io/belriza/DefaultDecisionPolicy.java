package io.belriza;

class DefaultDecisionPolicy implements DecisionPolicy {
    @Override
    public AttributionDecision decide(ClaimsTimestamps timestamps) {
        // A null value means there are no claim timestamps yet, so the default applies.
        if (timestamps == null)
            return AttributionDecision.DEFAULT;
        // 15 * 60 * 1000 ms is 15 minutes. A wider span between claims means no fetch.
        return timestamps.getLastTimestamp() - timestamps.getFirstTimestamp() <= 15 * 60 * 1000 ? AttributionDecision.DEFAULT : AttributionDecision.NO_FETCH;
    }
}
