package io.belriza;

import java.util.Collections;
import java.util.Map;

/**
 * Retargeting parameters as they arrived. fromDeepLink says whether an intent's deep link brought
 * them; nothing reads it, so it is not kept.
 */
abstract class RetargetingParametersBase implements RetargetingParameters {
    private final String uri;
    private final Map<String, String> parameters;

    RetargetingParametersBase(boolean fromDeepLink, String uri, Map<String, String> parameters) {
        this.uri = uri;
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return uri + " " + parameters;
    }
}
