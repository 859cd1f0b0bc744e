/*
 * Shared, stateless retry policy that classifies an error by walking its cause chain until an
 * HttpException or another known type decides. 5xx responses get a random delay and are retryable.
 * 4xx responses and JSON errors are permanent, and anything else retries at once.
 */
package io.belriza;

import java.util.Random;

import org.json.JSONException;

class DefaultRetryStrategy implements RetryStrategy {
    private static final RetryStrategy instance = new DefaultRetryStrategy();

    static RetryStrategy getInstance() {
        return instance;
    }

    @Override
    public double getRetryDelay(Throwable error) {
        if (error instanceof HttpException) {
            if (((HttpException)error).getStatusCode() >= 500) {
                // random delay of up to five minutes for server errors
                return (new Random()).nextDouble() * 5.0 * 60.0 * 1000.0;
            } else {
                return 0.0;
            }
        } else {
            // AbortException is not treated specially here, so its cause is still searched for a
            // delay.
            Throwable cause = error.getCause();

            if (cause != null) {
                return getRetryDelay(cause);
            } else {
                return 0.0;
            }
        }
    }

    @Override
    public boolean isPermanentFailure(Throwable error) {
        if (error instanceof HttpException) {
            final int statusCode = ((HttpException)error).getStatusCode();

            return (statusCode >= 400) && (statusCode < 500);
        } else if (error instanceof AbortException) {
            return false;
        } else if (error instanceof JSONException) {
            return true;
        } else {
            Throwable cause = error.getCause();

            if (cause != null) {
                // For example, a RuntimeException wrapping an HttpException with status 404 is
                // permanent, but one wrapping status 503 is not.
                return isPermanentFailure(cause);
            } else {
                return false;
            }
        }
    }
}
