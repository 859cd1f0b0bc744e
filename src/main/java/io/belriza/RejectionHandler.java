/*
 * Callback that receives the RejectedExecutionException when an executor refuses a task.
 */
package io.belriza;

import java.util.concurrent.RejectedExecutionException;

interface RejectionHandler {
    void onRejected(RejectedExecutionException executionException);
}
