/*
 * Runs callbacks one at a time on a dedicated background HandlerThread, so posted runnables
 * execute in posting order on that single thread.
 */
package io.belriza;

import android.os.Handler;
import android.os.HandlerThread;

class SerializedCallbackInvoker implements CallbackInvoker {

    private final Handler handler;

    SerializedCallbackInvoker() {
        HandlerThread handlerThread = new HandlerThread("SerializedCallbackInvokerThread");
        handlerThread.start();
        this.
                handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void invoke(Runnable callbackInvocation, RejectionHandler callbackRejectionHandler) {
        post(callbackInvocation);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public Promise serialize(final Promise promise) {
        // The wrapper queues resolve and reject on the handler thread, so the wrapped promise is
        // settled there, after any work posted earlier.
        return new Promise() {
            @Override
            public void reject(final Throwable throwable) {
                post(() -> promise.reject(throwable));
            }

            @Override
            public void resolve(final Object result) {
                post(() -> promise.resolve(result));
            }
        };
    }
}
