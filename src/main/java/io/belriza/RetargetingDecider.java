/*
 * Chooses the attribution decision only from whether preliminary retargeting parameters were
 * supplied at construction; decide does not read the claims timestamps.
 */
package io.belriza;

import io.belriza.retargeting.PreliminaryRetargetingParameters;

class RetargetingDecider implements DecisionPolicy {

    private final boolean hasParameters;

    RetargetingDecider(PreliminaryRetargetingParameters preliminaryRetargetingParameters) {
        hasParameters = preliminaryRetargetingParameters != null;
    }

    @Override
    public AttributionDecision decide(ClaimsTimestamps claimsTimestamps) {
        if (hasParameters) {
            return AttributionDecision.RETARGETING;
        } else {
            return AttributionDecision.NO_FETCH;
        }
    }
}
