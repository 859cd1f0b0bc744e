package io.belriza;

/** Decides from the times of the earlier attributions whether, and how, to attribute now. */
interface DecisionPolicy {
    AttributionDecision decide(ClaimsTimestamps timestamps);
}
