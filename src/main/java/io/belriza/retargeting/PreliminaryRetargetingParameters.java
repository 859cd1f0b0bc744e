package io.belriza.retargeting;

import io.belriza.AsyncFuture;
import io.belriza.RetargetingParameters;
import io.belriza.data.AttributionResponse;

/** Deep-link parameters that the attribution server has yet to confirm. */
public interface PreliminaryRetargetingParameters {
    /** Resolves with the ValidateResult once the attribution of the deep link has answered. */
    AsyncFuture validate();

    interface ValidateResult {
        AttributionResponse attributionResponse();

        boolean isValid();

        /** The confirmed parameters; null when the server did not confirm them. */
        RetargetingParameters validParameters();
    }
}
