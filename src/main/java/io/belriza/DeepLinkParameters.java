/*
 * Builds retargeting parameters from a view intent's data URI and string extras, and also acts as
 * the callback that settles their validation. resolve and reject pass the outcome into one future
 * created per instance, and validate returns that same future every time.
 */
package io.belriza;

import android.content.Intent;
import android.os.Bundle;

import io.belriza.retargeting.PreliminaryRetargetingParameters;

import java.util.HashMap;
import java.util.Map;

class DeepLinkParameters extends RetargetingParametersBase implements PreliminaryRetargetingParameters, Callback {
    private final ValidationFuture validation;

    static DeepLinkParameters fromIntent(Intent intent) {
        String uri;
        Bundle extras;

        // Returns null unless the intent is ACTION_VIEW and has both a data string and extras.
        if (intent == null) {
            return null;
        }
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        uri = intent.getDataString();
        extras = intent.getExtras();
        if ((uri == null) || (extras == null)) {
            return null;
        }
        Map<String, String> parameters = new HashMap();
        for (String key: extras.keySet()) {
            // Extras whose value is not a String give null from getString and are skipped.
            String value = extras.getString(key);
            if (value != null) {
                parameters.put(key, value);
            }
        }
        return new DeepLinkParameters(uri, parameters);
    }

    @Override
    public void reject(Throwable error) {
        validation.reject(error);
    }

    @Override
    public void resolve(Object result) {
        // A result that is not a ValidateResult fails this cast with ClassCastException.
        resolve((ValidateResult)result);
    }

    @Override
    public AsyncFuture validate() {
        return validation;
    }

    public void resolve(ValidateResult result) {
        validation.resolve(result);
    }

    private DeepLinkParameters(String uri, Map parameters) {
        super(true, uri, parameters);
        this.validation = new ValidationFuture();
    }
}
