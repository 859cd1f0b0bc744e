/*
 * Converts SentryUser to and from a JSON object with string fields id and username, using one
 * String adapter for both fields. Reading accepts the keys in any order and skips unknown keys. It
 * fails if either value is null or absent. Writing always emits both keys, id first.
 */
package io.privonor.wave.sentry.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SentryUserJsonAdapter(moshi: Moshi) : JsonAdapter<SentryUser>() {

    /**
     * The position of each name in this list is the index selectName returns: 0 for id, 1 for
     * username, and -1 for any other key.
     */
    private val options: Options = Options.of("id", "username")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(),
        "id"
    )

    override fun fromJson(reader: JsonReader): SentryUser {
        reader.beginObject()
        var id: String? = null
        var username: String? = null
        while (reader.hasNext()) {
            // For {"username":"a","x":1,"id":"b"} the indexes are 1, -1, 0, so the name and value
            // of x are skipped and both fields are still filled.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> username = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("username", "username", reader)
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null and raises a missing-property error
        // here; an explicit JSON null was already rejected inside the loop.
        return SentryUser(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SentryUser?) {
        // A null value is refused rather than written as JSON null, so callers must wrap the
        // adapter with nullSafe to allow it.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("username")
        this.stringAdapter.toJson(writer, value.username)
        writer.endObject()
    }

    override fun toString(): String = buildString ( 32 ) { this.append("GeneratedJsonAdapter").append('(').append("SentryUser").append(')') }
}
