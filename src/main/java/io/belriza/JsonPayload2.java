package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/** A request body, or a part of one, written as JSON with the SDK's date format. */
interface JsonPayload2 {
    JSONObject toJson(DateFormatter dateFormatter) throws JSONException;
}
