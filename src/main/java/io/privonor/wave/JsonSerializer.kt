package io.privonor.wave

import org.json.JSONObject

/**
 * Turns a model into JSON and back. Implementations override toJson and fromJson, or the same two
 * operations under their other names, serialize and deserialize.
 */
interface JsonSerializer<T> {
    fun toJson(value: T): JSONObject = serialize(value)

    fun fromJson(json: JSONObject?): T? = deserialize(json)

    fun serialize(value: T): JSONObject = toJson(value)

    fun deserialize(json: JSONObject?): T? = fromJson(json)
}
