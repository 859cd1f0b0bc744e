package io.belriza;

import org.json.JSONObject;

/** A log line as a message: its text and its fields. */
interface MessageSource {
    JSONObject getMessageFields();

    String getMessageText();
}
