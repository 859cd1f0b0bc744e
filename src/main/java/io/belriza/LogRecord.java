/*
 * Immutable log entry holding a level, a message, structured fields and a timestamp, and able to
 * serialize itself to JSON. The timestamp is formatted by the EventContext passed to toJson, so
 * one record can render differently per context.
 */
package io.belriza;

import java.util.Date;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

class LogRecord implements JsonSerializable {
    private final LogLevel level;

    private final String message;

    private final JSONObject fields;

    private final Date timestamp;

    /**
     * Copies references only, so the copy shares the source's fields object and Date, and a change
     * made through either is seen in both.
     */
    LogRecord(LogRecord source) {
        this.level = source.level;
        this.message = source.message;
        this.fields = source.fields;
        this.timestamp = source.timestamp;
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject json = new JSONObject();
        // Needs a non-null level, because toString is called on it.
        json.put("level", level.toString());
        json.put("message", message);
        json.put("fields", fields);
        json.put("timestamp", eventContext.formatTimestamp(timestamp));
        return json;
    }

    JSONObject getFields() {
        return this.fields;
    }

    LogLevel getLevel() {
        return this.level;
    }

    String getMessage() {
        return this.message;
    }

    protected Date getTimestamp() {
        return this.timestamp;
    }

    LogRecord(LogLevel level, String message, JSONObject fields, Date timestamp) {
        this.level = level;
        this.message = message;
        this.fields = fields;
        this.timestamp = timestamp;
    }
}
