package io.belriza;

/** An error that the retry policy treats as permanent. */
class NonRetriableError extends RuntimeException {
    NonRetriableError(String message, Throwable cause) {
        super(message, cause);
    }
}
