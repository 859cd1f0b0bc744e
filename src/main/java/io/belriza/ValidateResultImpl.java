/*
 * Carries the outcome of validating retargeting parameters, along with the attribution response,
 * SDK version and remote config. Validity depends only on whether the retargeting parameters are
 * non-null, not on the retargeting flag.
 */
package io.belriza;

import io.belriza.data.AttributionResponse;
import io.belriza.retargeting.PreliminaryRetargetingParameters;

class ValidateResultImpl implements PreliminaryRetargetingParameters.ValidateResult {

    private final AttributionResponse attributionResponse;
    private final RetargetingParameters retargetingParameters;

    private final Integer sdkVersion;

    private final RemoteConfig sdkConfig;

    /**
     * Supplied by the caller apart from the parameters, so this flag can be true while isValid
     * returns false.
     */
    private final boolean retargeting;

    boolean isRetargeting() {
        return retargeting;
    }

    @Override
    public AttributionResponse attributionResponse() {
        // attributionResponse and getAttribution return the same field: one implements the
        // interface method, the other is a package-private accessor.
        return attributionResponse;
    }

    AttributionResponse getAttribution() {
        return attributionResponse;
    }

    RetargetingParameters getRetargetingParameters() {
        return retargetingParameters;
    }

    RemoteConfig getSdkConfig() {
        return sdkConfig;
    }

    Integer getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public boolean isValid() {
        // isValid and validParameters stay consistent: when isValid is false, validParameters
        // returns null.
        return retargetingParameters != null;
    }

    @Override
    public RetargetingParameters validParameters() {
        return retargetingParameters;
    }

    ValidateResultImpl(
            AttributionResponse attributionResponse,
            RetargetingParameters retargetingParameters,
            Integer sdkVersion,
            RemoteConfig sdkConfig,
            boolean retargeting) {
        this.attributionResponse = attributionResponse;
        this.retargetingParameters = retargetingParameters;
        this.sdkVersion = sdkVersion;
        this.sdkConfig = sdkConfig;
        this.retargeting = retargeting;
    }
}
