/*
 * Holds one tracked event in final fields and serializes it to JSON. The copy constructor and
 * getters let other code read or duplicate a record without writing to its fields.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord2 implements JsonPayload2 {

    private final UUID id;
    private final String name;
    private final JSONObject dimensions;
    private final double value;
    private final String unit;
    private final String currency;

    private final String sessionId;

    private final Date happenedAt;

    /**
     * Copies every field by reference, so the copy shares the same dimensions JSONObject, and a
     * change to it through either record is seen by both.
     */
    EventRecord2(EventRecord2 eventRecord) {
        id = eventRecord.id;
        name = eventRecord.name;
        dimensions = eventRecord.dimensions;
        value = eventRecord.value;
        unit = eventRecord.unit;
        currency = eventRecord.currency;
        sessionId = eventRecord.sessionId;
        happenedAt = eventRecord.happenedAt;
    }

    JSONObject getDimensions() {
        return dimensions;
    }

    EventRecord2(UUID id,
                 String name,
                 JSONObject dimensions,
                 double value,
                 String unit,
                 String currency,
                 String sessionId,
                 Date happenedAt) {
        this.id = id;
        this.name = name;
        this.dimensions = dimensions;
        this.value = value;
        this.unit = unit;
        this.currency = currency;
        this.sessionId = sessionId;
        this.happenedAt = happenedAt;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        // id is dereferenced without a null check, so it must be set or toJson throws
        // NullPointerException.
        json.put("id", id.toString());
        json.put("name", name);
        // name, dimensions and sessionId are put as given. With org.json a null value removes the
        // key, so such a key is absent from the output rather than written as JSON null, unlike
        // unit and currency.
        json.put("dimensions", dimensions);
        json.put("value", value);
        // unit is already a String, so toString returns the same value; the check only maps null
        // to JSONObject.NULL.
        json.put("unit", unit != null ? unit.toString() : JSONObject.NULL);
        json.put("currency", currency == null ? JSONObject.NULL : currency);
        json.put("sessionId", sessionId);
        json.put("happenedAt", dateFormatter.format(happenedAt));
        return json;
    }

    String getCurrency() {
        return currency;
    }

    Date getHappenedAt() {
        return happenedAt;
    }

    String getName() {
        return name;
    }

    String getSessionId() {
        return sessionId;
    }

    String getUnit() {
        return unit;
    }

    double getValue() {
        return value;
    }
}
