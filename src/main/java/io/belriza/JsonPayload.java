/*
 * Contract for a payload that renders itself as JSON and reports its type name.
 */
package io.belriza;

import org.json.JSONObject;

interface JsonPayload {
    JSONObject toJson();
    String getType();
}
