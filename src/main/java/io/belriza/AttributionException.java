package io.belriza;

/**
 * Exception thrown when an attribution post request fails.
 */
public class AttributionException extends Exception {
    AttributionException(final Throwable cause) {
        // The invalid-token message is chosen only when a 401 appears somewhere in the cause
        // chain.
        super(
                (AttributionException.isInvalidApiToken(cause)) ?
                        HttpException.messageFor("Attribution can not be performed with an invalid API token.")
                        :
                        "Attribution post request failed",
                cause
        );
    }

    /**
     * Walks down the cause chain until it finds an HttpException. Only status 401 counts as an
     * invalid token, and the walk ends with false at a null cause.
     */
    private static boolean isInvalidApiToken(final Throwable cause) {
        if (cause instanceof HttpException) {
            return 401 == ((HttpException) cause).getStatusCode();
        } else {
            Throwable nestedCause = cause.getCause();
            return null != nestedCause && isInvalidApiToken(nestedCause);
        }
    }

    /**
     * Check if this exception was thrown because the api token was invalid.
     *
     * @return true if the token was not recognized by the server, false otherwise
     */
    public boolean wasApiTokenInvalid() {
        Throwable cause = getCause();
        return null != cause && isInvalidApiToken(cause);
    }
}
