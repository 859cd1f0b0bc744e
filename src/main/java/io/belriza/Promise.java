package io.belriza;

/** The receiving end of an asynchronous result: resolved with a value or rejected with an error. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable exception);
}
