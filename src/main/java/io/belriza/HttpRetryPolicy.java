/*
 * Shared singleton that classifies failures for retrying: 4xx responses and the listed
 * non-retriable types count as permanent, and 5xx responses get a random delay. Both methods
 * recurse through the cause chain until they reach a recognized type.
 */
package io.belriza;

import io.belriza.internal.PermanentFailureException;

import java.util.Random;

import org.json.JSONException;

class HttpRetryPolicy implements RetryPolicy {
    private static final RetryPolicy INSTANCE = new HttpRetryPolicy();

    static RetryPolicy getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isPermanentFailure(Throwable throwable) {
        if (throwable instanceof HttpException) {
            int status = ((HttpException)throwable).getStatusCode();
            // Only 4xx statuses are permanent; any other HTTP status returns false here without
            // checking the cause.
            return status >= 400 && status < 500;
        }

        if (throwable instanceof PermanentFailureException) {
            return true;
        }

        if (throwable instanceof NonRetriableError) {
            return true;
        }

        if (throwable instanceof JSONException) {
            return true;
        }

        // A null throwable fails here with NullPointerException; a chain with no recognized type
        // ends as retriable.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            return isPermanentFailure(cause);
        }

        return false;
    }

    @Override
    public double getBackoffMillis(Throwable throwable) {
        if (throwable instanceof HttpException) {
            int status = ((HttpException) throwable).getStatusCode();
            if (status >= 500) {
                Random generator = new Random();
                // Uniform random delay in [0, 300000) ms, up to five minutes, so retries after a
                // 5xx spread out.
                return generator.nextDouble() * 5 * 60 * 1000;
            }
            return 0;
        }

        Throwable cause = throwable.getCause();
        if (cause != null) {
            return getBackoffMillis(cause);
        }

        return 0;
    }
}
