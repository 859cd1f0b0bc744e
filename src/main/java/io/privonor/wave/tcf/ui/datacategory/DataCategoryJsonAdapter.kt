/*
 * Converts DataCategory to and from a JSON object with string fields title and description through
 * the joshi library, sharing one String adapter for both fields. Reading tolerates any key order
 * and extra keys but rejects null or absent values. Writing emits both keys in a fixed order.
 */
package io.privonor.wave.tcf.ui.datacategory

import io.privonor.joshi.Joshi
import io.privonor.joshi.JsonAdapter
import io.privonor.joshi.JsonReader
import io.privonor.joshi.JsonWriter
import io.privonor.joshi.Options
import io.privonor.joshi.OptionsFactory
import io.privonor.joshi.internal.Util

internal class DataCategoryJsonAdapter(joshi: Joshi) : JsonAdapter<DataCategory>() {

    /**
     * The position of each name is the index selectName returns, so title is 0 and description is
     * 1.
     */
    private val options: Options = OptionsFactory.of("title", "description")

    private val stringAdapter: JsonAdapter<String> = joshi.adapter(
        String::class.java,
        emptySet<Annotation>(),
        "title"
    )

    override fun fromJson(reader: JsonReader): DataCategory {
        reader.beginObject()
        var title: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            // For {"description":"d","extra":[1,2],"title":"t"} the indexes are 1, -1, 0, and the
            // whole array after extra is skipped.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // If a key repeats, the later value wins, because each match overwrites the
                // variable.
                0 -> title = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> description = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
            }
        }
        reader.endObject()
        // Missing keys are checked only after endObject, so the whole object has been consumed
        // before any missing-property error is thrown.
        return DataCategory(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DataCategory?) {
        // Writing a null DataCategory throws instead of emitting JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        this.stringAdapter.toJson(writer, value.title)
        writer.name("description")
        this.stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    override fun toString(): String = buildString ( 34 ) { this.append("GeneratedJsonAdapter").append('(').append("DataCategory").append(')') }
}
