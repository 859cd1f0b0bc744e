/*
 * Lazily submits one AttributionRequest through the sdk on the first call; the synchronized null
 * check means every later or concurrent call gets that same future and its arguments are ignored.
 */
package io.belriza;

import android.content.Context;

import io.belriza.internal.AttributionRequest;

class AttributionFutureHolder {
    private AsyncFuture future;

    synchronized AsyncFuture fetchFuture(Context context, EventTracker tracker, BaseBelriZaSdk sdk) {
        if (this.future == null) {
            this.future = sdk.submit(new AttributionRequest(context, tracker));
        }
        return this.future;
    }
}
