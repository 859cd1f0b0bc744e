package io.belriza.internal;

/** A failure that no retry can mend. */
public class PermanentFailureException extends Exception {
    public PermanentFailureException(String message) {
        super(message);
    }
}
