package io.privonor.wave

import org.json.JSONObject

/**
 * The error endpoint's last answer: whether reporting is on, and for how many seconds the answer
 * holds. [timestamp] is when it was received.
 */
class SentrySettings(val enabled: Boolean, val timeout: Long, val timestamp: Long) : JsonModel<SentrySettings>(ADAPTER) {
    companion object {
        val ADAPTER = object : JsonSerializer<SentrySettings> {
            override fun toJson(value: SentrySettings): JSONObject =
                JSONObject().put("Enabled", value.enabled).put("Timeout", value.timeout)
                    .put("Timestamp", value.timestamp)
        }
    }
}

/**
 * A reported error, by the hash of its stack trace: it is not sent again until [timeout] seconds
 * after [createdAt].
 */
class HashRecord(val hash: String, val createdAt: Long, val timeout: Long) : JsonModel<HashRecord>(ADAPTER) {
    companion object {
        val ADAPTER = object : JsonSerializer<HashRecord> {
            override fun toJson(value: HashRecord): JSONObject =
                JSONObject().put("hash", value.hash).put("createdAt", value.createdAt).put("timeout", value.timeout)
        }
    }
}
