package io.belriza;

import java.util.Map;

/**
 * The named fields of a log line or the dimensions of a metric, each value kept as a string.
 */
public interface LoggerFieldsBuilder {
    LoggerFieldsBuilder with(String fieldName, byte value);

    LoggerFieldsBuilder with(String fieldName, char value);

    LoggerFieldsBuilder with(String fieldName, double value);

    LoggerFieldsBuilder with(String fieldName, float value);

    LoggerFieldsBuilder with(String fieldName, int value);

    LoggerFieldsBuilder with(String fieldName, long value);

    LoggerFieldsBuilder with(String fieldName, String value);

    LoggerFieldsBuilder with(String fieldName, Throwable value);

    LoggerFieldsBuilder with(String fieldName, short value);

    LoggerFieldsBuilder with(String fieldName, boolean value);

    Map getFields();
}
