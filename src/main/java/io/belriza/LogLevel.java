package io.belriza;

/** The level of a stored log line, written in lower case. */
enum LogLevel {
    DEBUG, INFO, WARN, ERROR;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
