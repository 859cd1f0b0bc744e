/*
 * Converts Campaign to and from four named string fields, all nullable, through r0 and b1.
 * fromJson stores each matched field in a local, and a later duplicate overwrites an earlier one.
 * It then calls Campaign's constructor directly, so a missing or null field simply becomes null
 * and nothing throws. One string adapter serves all four fields, and toJson always writes them in
 * the same order.
 */
package io.privonor.wave.dsp.domain

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

public class CampaignJsonAdapter(joshi: c0) : j0<Campaign>() {
    private val options: p0 = o0.a("id", "creativeId", "appBundle",
      "language")

    private val stringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(),
      "id")

    override fun fromJson(reader: r0): Campaign? {
        var id: String? = null
        var creativeId: String? = null
        var appBundle: String? = null
        var language: String? = null

        reader.b()
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> id = stringAdapter.fromJson(reader)
                1 -> creativeId = stringAdapter.fromJson(reader)
                2 -> appBundle = stringAdapter.fromJson(reader)
                3 -> language = stringAdapter.fromJson(reader)
            }
        }
        reader.d()
        return Campaign(
            id = id,
            creativeId = creativeId,
            appBundle = appBundle,
            language = language,
        )
    }

    /**
     * A null value throws IllegalArgumentException before anything is written.
     */
    override fun toJson(writer: b1, value: Campaign?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.b()
        writer.a("id")
        stringAdapter.toJson(writer, value.id)
        writer.a("creativeId")
        stringAdapter.toJson(writer, value.creativeId)
        writer.a("appBundle")
        stringAdapter.toJson(writer, value.appBundle)
        writer.a("language")
        stringAdapter.toJson(writer, value.language)
        writer.e()
    }

    /**
     * 30 is the length of GeneratedJsonAdapter(Campaign): 21 + 8 + 1.
     */
    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("Campaign").append(')') }
}
