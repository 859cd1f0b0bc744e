/*
 * Base class whose toJson and toJsonString cast the instance to T without a check and hand it to
 * its JsonSerializer.
 */
package io.privonor.wave

import org.json.JSONException
import org.json.JSONObject

open class JsonModel<out T>(
    private val adapter: JsonSerializer<T>
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        @Suppress("UNCHECKED_CAST")
        return adapter.toJson(this as T)
    }

    fun toJsonString(): String {
        @Suppress("UNCHECKED_CAST")
        return adapter.toJson(this as T).toString()
    }
}
