package io.belriza.data

import java.util.UUID
import org.json.JSONObject

/** The attribution server's answer, kept as it came; the game gets it from BelriZaSdk.getAttribution. */
class AttributionResponse(val json: JSONObject) {
    /** The server's id of this user, under which the events are uploaded. */
    val uuid: UUID
        get() = UUID.fromString(json.getJSONObject("user").getString("uuid"))

    override fun toString(): String = json.toString()
}
