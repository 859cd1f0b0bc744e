package io.belriza;

/** An error that the retry policy leaves to the cause it carries. */
class NonRetriableError extends RuntimeException {
    NonRetriableError(String message, Throwable cause) {
        super(message, cause);
    }
}
