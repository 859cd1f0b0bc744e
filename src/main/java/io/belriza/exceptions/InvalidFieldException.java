package io.belriza.exceptions;

/** A value that the SDK refuses: its length or its characters are out of bounds. */
public class InvalidFieldException extends Exception {
    /** The bounds are as the checks use them: min inclusive, max exclusive. */
    public InvalidFieldException(String field, String value, int min, int max, String charset) {
        super(field + " must be " + charset + " of at least " + min + " and below " + max + " characters, got \"" + value + "\"");
    }

    public InvalidFieldException(String field, String value, int max, String charset) {
        super(field + " must be " + charset + " below " + max + " characters, got \"" + value + "\"");
    }
}
