package io.belriza;

/** A reply of the SDK's server with a status other than 2xx. */
class HttpException extends Exception {
    private final int statusCode;

    HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }

    /** The message of an exception that an HTTP error caused. */
    static String messageFor(String message) {
        return "HTTP error: " + message;
    }
}
