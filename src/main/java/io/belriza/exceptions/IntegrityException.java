package io.belriza.exceptions;

/** Why no integrity token could be had. */
public class IntegrityException extends Exception {
    public IntegrityException(String message) {
        super(message);
    }
}
