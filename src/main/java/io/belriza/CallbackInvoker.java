package io.belriza;

/** Runs callbacks, and settles promises, on a thread of its choosing. */
interface CallbackInvoker {
    void invoke(Runnable callbackInvocation, RejectionHandler callbackRejectionHandler);

    Promise serialize(Promise promise);
}
