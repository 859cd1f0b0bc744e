package io.belriza.data

import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/** How stored and sent records write their timestamps. */
interface EventContext {
    fun formatTimestamp(date: Date): String
}

interface JsonSerializable {
    @Throws(JSONException::class)
    fun toJson(eventContext: EventContext): JSONObject
}
