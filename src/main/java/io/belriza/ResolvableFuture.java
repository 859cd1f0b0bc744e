/*
 * Implements a one-shot future that is also a promise: it starts pending, and the first resolve or
 * reject fixes the outcome and wakes every waiting get. Callbacks registered while pending are
 * queued and fired once on completion; callbacks registered afterwards run at once with the stored
 * value or error. All state is guarded by the object's monitor, but callbacks are invoked outside
 * it.
 */
package io.belriza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class ResolvableFuture implements AsyncFuture, Promise {
    private Object value;
    private ExecutionException error;
    /**
     * 0 is pending, 1 resolved, 2 rejected; state only ever moves from 0 to 1 or 2.
     */
    private int state;
    private final List callbacks;

    ResolvableFuture() {
        this.value = null;
        this.error = null;
        this.state = 0;
        this.callbacks = new ArrayList();
    }

    @Override
    public synchronized Object get() throws InterruptedException {
        // Loops on wait so a spurious wakeup just waits again; a rejected future rethrows its
        // ExecutionException unchecked.
        for(; !this.isComplete(); this.wait()) {
        }

        return this.resultOrThrow();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        long waitTime = unit.toMillis(timeout);
        synchronized(this) {
            if (this.isComplete()) {
                return this.resultOrThrow();
            } else {
                // Waits at most once; a zero or negative timeout throws TimeoutException at once
                // if the future is still pending.
                if (waitTime > 0) {
                    this.wait(waitTime);
                }
                if (this.isComplete()) {
                    return this.resultOrThrow();
                } else {
                    throw new TimeoutException();
                }
            }
        }
    }

    private Object resultOrThrow() {
        switch(this.state) {
            case 0:
                return null;
            case 1:
                return this.value;
            case 2:
                // sneakyThrow lets the checked ExecutionException escape methods that don't
                // declare it, and the throw keyword lets the compiler treat this branch as ending.
                throw sneakyThrow(this.error != null ? this.error : new ExecutionException(new RuntimeException("no error was set")));
            default:
                return null;
        }
    }

    private boolean isComplete() {
        return this.state == 1 || this.state == 2;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is not supported: this always returns false and never changes state.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return this.isComplete();
    }

    @Override
    public void registerPromiseCallback(Promise promise) {
        synchronized(this) {
            switch(this.state) {
                case 0:
                    this.callbacks.add(promise);
                    return;
                case 1:
                    promise.resolve(this.value);
                    return;
                case 2:
                    // Late callbacks get the stored ExecutionException wrapper, not the original
                    // throwable.
                    promise.reject(this.error != null ? this.error : new ExecutionException(new RuntimeException("no error was set")));
                default:
            }
        }
    }

    @Override
    public void reject(Throwable throwable) {
        ExecutionException error = new ExecutionException(throwable);
        List notifiableCallbacks = null;
        synchronized(this) {
            // A second resolve or reject finds state already non-zero and does nothing, so
            // callbacks fire at most once.
            if (this.state == 0) {
                this.state = 2;
                this.error = error;
                // Callbacks are copied and cleared under the lock, then invoked after it is
                // released, so callback code never runs while this monitor is held.
                notifiableCallbacks = new ArrayList(this.callbacks);
                this.callbacks.clear();
                this.notifyAll();
            }
        }

        if (notifiableCallbacks != null) {
            for (Object notifiableCallback : notifiableCallbacks) {
                Promise cb = (Promise) notifiableCallback;
                cb.reject(error);
            }
        }
    }


    @Override
    public void resolve(Object value) {
        List<Object> notifiableCallbacks = null;
        synchronized(this) {
            if (this.state == 0) {
                this.state = 1;
                this.value = value;
                notifiableCallbacks = new ArrayList<Object>(this.callbacks);
                this.callbacks.clear();
                this.notifyAll();
            }
        }

        if (notifiableCallbacks != null) {
            Iterator iterator = notifiableCallbacks.iterator();
            while(iterator.hasNext()) {
                Object next = iterator.next();
                Promise cb = (Promise) next;
                cb.resolve(value);
            }
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Erasure removes the cast to T, so the throwable propagates unchanged with no
        // ClassCastException.
        throw (T) throwable;
    }
}
