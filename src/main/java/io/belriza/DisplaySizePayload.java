/*
 * Carries a screen width and height as plain ints and writes them unchanged into a small JSON
 * object; PayloadFactory fills them from the screen size's x and y.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class DisplaySizePayload implements JsonPayload2 {
    private final int width;
    private final int height;

    DisplaySizePayload(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject display = new JSONObject();
        display.put("width", width);
        display.put("height", height);
        return display;
    }
}
