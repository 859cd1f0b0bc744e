/*
 * Wire protocol-buffer message holding a list of impression tracker strings and two optional
 * nested messages, PrivonorExt and SKAdNetworkResponse. Any wire bytes it does not recognize are
 * kept in unknownFields. The companion ADAPTER does all serialization: encodedSize, both encoders
 * and decode must agree on tags 1, 2 and 3, and decode rebuilds an instance through the
 * constructor. CREATOR parcels through the same adapter, and equals, hashCode and toString read
 * the same four values.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class AdMarkup(
    imptrackers: List<String> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt#ADAPTER",
        schemaIndex = 1,
    )
    val privonorExt: PrivonorExt? = null,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.SKAdNetworkResponse#ADAPTER",
        schemaIndex = 2,
    )
    val skadn: SKAdNetworkResponse? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<AdMarkup, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED,
        schemaIndex = 0,
    )
    /**
     * Stores an immutable copy, so later changes to the list the caller passed do not show up in
     * this message or in its cached hash.
     */
    val imptrackers: List<String> = immutableCopyOf("imptrackers", imptrackers)

    /**
     * Always throws: a changed copy has to be built through the constructor.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError(
            "Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin",
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdMarkup) return false
        return unknownFields == other.unknownFields &&
            imptrackers == other.imptrackers &&
            privonorExt == other.privonorExt &&
            skadn == other.skadn
    }

    /**
     * The base class caches the hash, and 0 means not yet computed, so a message that really
     * hashes to 0 is recomputed on every call. Each step multiplies by 37 and adds the next field,
     * and a null message adds 0. For unknownFields hash u, trackers hash t and both messages null,
     * the result is (u*37 + t)*37*37.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + imptrackers.hashCode()
            result = result * 37 + (privonorExt?.hashCode() ?: 0)
            result = result * 37 + (skadn?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Empty lists and null messages are left out, so a default instance prints as the prefix
        // followed directly by the postfix.
        if (imptrackers.isNotEmpty()) result += """imptrackers=${sanitize(imptrackers)}"""
        if (privonorExt != null) result += """privonor_ext=$privonorExt"""
        if (skadn != null) result += """skadn=$skadn"""
        return result.joinToString(
            prefix = "BidExt{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<AdMarkup> = object : ProtoAdapter<AdMarkup>(
            FieldEncoding.LENGTH_DELIMITED,
            AdMarkup::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.BidExt",
            Syntax.PROTO_2,
            null,
            "third_party/iab/openrtb/v2/ext.proto"
        ) {
            // Equals the number of bytes encode writes. A null message and an empty list add
            // nothing, and each tracker counts as its own tag-1 entry.
            override fun encodedSize(value: AdMarkup): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.imptrackers)
                size += PrivonorExt.ADAPTER.encodedSizeWithTag(2, value.privonorExt)
                size += SKAdNetworkResponse.ADAPTER.encodedSizeWithTag(3, value.skadn)
                return size
            }

            override fun encode(writer: ProtoWriter, value: AdMarkup) {
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.imptrackers)
                PrivonorExt.ADAPTER.encodeWithTag(writer, 2, value.privonorExt)
                SKAdNetworkResponse.ADAPTER.encodeWithTag(writer, 3, value.skadn)
                // Unknown bytes go after the known fields, so they survive a decode and re-encode.
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so these steps run in the opposite
            // order to the forward encoder and produce the same bytes.
            override fun encode(writer: ReverseProtoWriter, value: AdMarkup) {
                writer.writeBytes(value.unknownFields)
                SKAdNetworkResponse.ADAPTER.encodeWithTag(writer, 3, value.skadn)
                PrivonorExt.ADAPTER.encodeWithTag(writer, 2, value.privonorExt)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.imptrackers)
            }

            override fun decode(reader: ProtoReader): AdMarkup {
                val imptrackers = mutableListOf<String>()
                var privonorExt: PrivonorExt? = null
                var skadn: SKAdNetworkResponse? = null
                // forEachTag reads until the message ends and returns the bytes that
                // readUnknownField copied. Each tag 1 appends one tracker, while a repeated tag 2
                // or 3 replaces the earlier value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> imptrackers.add(ProtoAdapter.STRING.decode(reader))
                        2 -> privonorExt = PrivonorExt.ADAPTER.decode(reader)
                        3 -> skadn = SKAdNetworkResponse.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return AdMarkup(
                    imptrackers = imptrackers,
                    privonorExt = privonorExt,
                    skadn = skadn,
                    unknownFields = unknownFields
                )
            }

            // Keeps the trackers, redacts each nested message through its own adapter and drops
            // the unknown fields.
            override fun redact(value: AdMarkup): AdMarkup = AdMarkup(
                imptrackers = value.imptrackers,
                privonorExt = value.privonorExt?.let(PrivonorExt.ADAPTER::redact),
                skadn = value.skadn?.let(SKAdNetworkResponse.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * A parcel holds the adapter's encoding, so unparceling runs decode.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<AdMarkup> = AndroidMessage.newCreator(ADAPTER)
    }
}
