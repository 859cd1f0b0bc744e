package io.belriza;

/** Tells a failed request's retries: whether one may follow, and after how long. */
interface RetryPolicy {
    boolean isPermanentFailure(Throwable throwable);

    double getBackoffMillis(Throwable throwable);
}
