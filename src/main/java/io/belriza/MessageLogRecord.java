/*
 * Exposes a log record's message and fields through the MessageSource interface and adds no state
 * of its own.
 */
package io.belriza;

import java.util.Date;

import org.json.JSONObject;

class MessageLogRecord extends LogRecord implements MessageSource {
    MessageLogRecord(LogRecord source) {
        // Shares the source's fields object and timestamp, as the LogRecord copy constructor does.
        super(source);
    }

    @Override
    public JSONObject getMessageFields() {
        return getFields();
    }

    @Override
    public String getMessageText() {
        return getMessage();
    }

    MessageLogRecord(LogLevel level, String message, JSONObject fields, Date timestamp) {
        super(level, message, fields, timestamp);
    }
}
