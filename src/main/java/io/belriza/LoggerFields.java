/*
 * Collects named log fields as strings. Each primitive overload converts its value to text and
 * passes it to the String overload, which returns this for chaining. getFields hands out a
 * read-only view.
 */
package io.belriza;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class LoggerFields implements LoggerFieldsBuilder {

    /**
     * Raw map from field name to string value; reusing a field name overwrites the earlier value.
     */
    private final Map fields = new HashMap();

    @Override
    public LoggerFieldsBuilder with(String fieldName, byte value) {
        return with(fieldName, Byte.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, char value) {
        // Chars are wrapped in single quotes, so x is stored as 'x'.
        return with(fieldName, "'" + value + "'");
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, double value) {
        return with(fieldName, Double.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, float value) {
        return with(fieldName, Float.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, int value) {
        return with(fieldName, Integer.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, long value) {
        return with(fieldName, Long.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, String value) {
        fields.put(fieldName, value);
        return this;
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, Throwable value) {
        // A Throwable is stored two ways: its full stack trace under fieldName, and one short
        // message per link of its cause chain.
        StringWriter out = new StringWriter();
        value.printStackTrace(new PrintWriter(out));
        fields.put(fieldName, out.toString());

        // Keys gain one _cause per step. For fieldName err they are err_message,
        // err_cause_message, err_cause_cause_message, stopping after five links or at the first
        // null cause.
        StringBuilder counterNameBuf = new StringBuilder(fieldName);
        Throwable t = value;
        for (int i = 0; t != null && i < 5; i++) {
            StringBuilder messageBuf = new StringBuilder(t.getClass().getName());
            if (t.getMessage() != null) {
                messageBuf.append(": ").append(t.getMessage());
            }
            // Messages over 255 characters are cut to 255 and given a "..." suffix, so each stored
            // message is at most 258 characters.
            if (messageBuf.length() > 255) {
                messageBuf.setLength(255);
                messageBuf.append("...");
            }
            fields.put(counterNameBuf + "_message", messageBuf.toString());
            t = t.getCause();
            counterNameBuf.append("_cause");
        }
        return this;
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, short value) {
        return with(fieldName, Short.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(String fieldName, boolean value) {
        return with(fieldName, Boolean.toString(value));
    }

    @Override
    public Map getFields() {
        // The view wraps the live map, so it reflects fields added by later with calls.
        return Collections.unmodifiableMap(fields);
    }
}
