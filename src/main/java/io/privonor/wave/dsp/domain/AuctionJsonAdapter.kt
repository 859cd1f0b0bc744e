/*
 * Converts Auction values to and from the named fields id, bidId, impressionId and exchangeName,
 * through a reader of type r0 and a writer of type b1. fromJson stores each field it meets in a
 * local and clears a bit in mask0 when it sees exchangeName. It then calls Auction's constructor
 * directly, or a reflected constructor that also takes the mask. The three id fields are required,
 * but exchangeName may be null or absent. toJson writes all four fields in a fixed order, and the
 * reflected constructor is cached on this adapter across calls.
 */
package io.privonor.wave.dsp.domain

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.joshi.internal.f
import java.lang.reflect.Constructor

public class AuctionJsonAdapter(joshi: c0) : j0<Auction>() {
    private val options: p0 = o0.a("id", "bidId", "impressionId", "exchangeName")

    private val stringAdapter: j0<String> = joshi.a(String::class.java, emptySet(), "id")

    private val exchangeNameAdapter: j0<String?> = joshi.a(String::class.java, emptySet(), "exchangeName")

    @Volatile
    private var cachedConstructor: Constructor<Auction>? = null

    override fun fromJson(reader: r0): Auction? {
        var id: String? = null
        var bidId: String? = null
        var impressionId: String? = null
        var exchangeName: String? = null

                reader.b()
                // All bits start set and only bit 3 is ever cleared. After the loop, mask0 is -9
                // (-1 and not 8) if exchangeName appeared, even with a null value, and -1 if it
                // never did.
                var mask0 = -1
        while (reader.f()) {
            // Branch numbers match the positions of the names in options, so the two must be
            // reordered together. A repeated name overwrites the earlier value.
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> 
                    id = stringAdapter.fromJson(reader) ?: throw f.b("id", "id", reader)
                1 -> 
                    bidId = stringAdapter.fromJson(reader) ?: throw f.b("bidId", "bidId", reader)
                2 -> 
                    impressionId = stringAdapter.fromJson(reader) ?: throw f.b("impressionId", "impressionId", reader)
                3 -> {
                    exchangeName = exchangeNameAdapter.fromJson(reader)
                    // Bit 3 marks exchangeName as read; otherwise its default is applied
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
                reader.d()
                // -9 means exchangeName was given, so every argument is known and the primary
                // constructor is called without reflection.
                return if (mask0 == -9) {
            @Suppress("UNCHECKED_CAST") Auction(
                id = id ?: throw f.a("id", "id", reader),
                bidId = bidId ?: throw f.a("bidId", "bidId", reader),
                impressionId = impressionId ?: throw f.a("impressionId",
                "impressionId", reader),
                exchangeName = exchangeName)
        } else {
            // The extra Int is the Kotlin default-argument mask. With bit 3 still set,
            // exchangeName takes Auction's declared default and the null local passed for it is
            // not used.
            @Suppress("DEPRECATION", "ANONYMOUS_OBJECT_CAN_BE_OBJECT")
            val constructorToUse: Constructor<Auction> = cachedConstructor ?: Auction::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, f.d_3).also { cachedConstructor = it }
            constructorToUse.newInstance(
                id ?: throw f.a("id", "id", reader),
                bidId ?: throw f.a("bidId", "bidId", reader),
                impressionId ?: throw f.a("impressionId", "impressionId", reader),
                exchangeName,
                mask0,
                null
            )
        }
            }

    /**
     * Throws IllegalArgumentException for a null value. Otherwise it writes every field,
     * exchangeName included even when null.
     */
    override fun toJson(writer: b1, value: Auction?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.b()
        writer.a("id")
        stringAdapter.toJson(writer, value.id)
        writer.a("bidId")
        stringAdapter.toJson(writer, value.bidId)
        writer.a("impressionId")
        stringAdapter.toJson(writer, value.impressionId)
        writer.a("exchangeName")
        exchangeNameAdapter.toJson(writer, value.exchangeName)
        writer.e()
    }

    /**
     * Capacity 29 is the exact length of GeneratedJsonAdapter(Auction): 21 + 7 + 1 characters.
     */
    override fun toString(): kotlin.String =
        buildString(29) { append("GeneratedJsonAdapter(").append("Auction").append(')') }
}
