/*
 * Holds a proto2 message with an optional coppa value and an optional nested extension carrying a
 * US privacy string and a gdpr value, plus the raw bytes of any fields this schema doesn't define.
 * Instances are immutable and are made only through the constructor. Each class's companion
 * ADAPTER computes the encoded size, writes the bytes with a forward or a reverse writer, reads
 * them back and redacts them. CREATOR uses that adapter to carry the message through an Android
 * Parcel. The outer adapter hands tag 2 to RegsExt.ADAPTER, so both levels share one encoding
 * path.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * uint32 fields are held in a Kotlin Int, so a wire value above Int.MAX_VALUE, such as 4294967295,
 * reads back as -1. A null field is absent and is not written.
 */
class BidRequestRegs(
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        schemaIndex = 0,
    )
    @JvmField
    val coppa: Int? = null,
    @WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.BidRequest\$Regs\$Ext#ADAPTER",
        schemaIndex = 1,
    )
    @JvmField
    val ext: RegsExt? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BidRequestRegs, Nothing>(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BidRequestRegs) return false
        // unknownFields take part, so two messages with the same coppa and ext but different
        // unrecognized bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (coppa != other.coppa) return false
        if (ext != other.ext) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the base class field, where 0 means not yet computed, so a hash
        // that comes out as 0 is recomputed on every call. Fields are combined with multiplier 37,
        // and a null field adds 0.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (coppa?.hashCode() ?: 0)
            result = result * 37 + (ext?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * Always throws, so instances must be built with the constructor and named arguments.
     */
    override fun newBuilder(): Nothing =
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun toString(): String {
        // Only non-null fields are listed, so an empty message prints Regs{} and one holding only
        // coppa = 1 prints Regs{coppa=1}.
        val result = mutableListOf<String>()
        if (coppa != null) result += """coppa=$coppa"""
        if (ext != null) result += """ext=$ext"""
        return result.joinToString(prefix = "Regs{", separator = ", ", postfix = "}")
    }

    class RegsExt(
        /**
         * US Privacy signal.
         */
        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 0,
        )
        @JvmField
        val us_privacy: String? = null,
        /**
         * GDPR compliance signal.
         */
        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            schemaIndex = 1,
        )
        @JvmField
        val gdpr: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<RegsExt, Nothing>(ADAPTER, unknownFields) {
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is RegsExt) return false
            if (unknownFields != other.unknownFields) return false
            if (us_privacy != other.us_privacy) return false
            if (gdpr != other.gdpr) return false
            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (us_privacy?.hashCode() ?: 0)
                result = result * 37 + (gdpr?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        override fun newBuilder(): Nothing =
            throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        override fun toString(): String {
            val result = mutableListOf<String>()
            // The string goes through Wire's sanitize while the integer is printed as is. The
            // prefix is Ext{, not the class name.
            if (us_privacy != null) result += """us_privacy=${sanitize(us_privacy)}"""
            if (gdpr != null) result += """gdpr=$gdpr"""
            return result.joinToString(prefix = "Ext{", separator = ", ", postfix = "}")
        }

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<RegsExt> = object : ProtoAdapter<RegsExt>(
                FieldEncoding.LENGTH_DELIMITED,
                RegsExt::class,
                "type.googleapis.com/third_party.iab.openrtb.v2.BidRequest.Regs.Ext",
                PROTO_2,
                null,
                "third_party/iab/openrtb/v2/core.proto"
            ) {
                // encodedSizeWithTag returns 0 for null, so absent fields add nothing; the
                // preserved unknown bytes are counted at their stored length.
                override fun encodedSize(value: RegsExt): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.us_privacy)
                    size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.gdpr)
                    return size
                }

                // Writes the known fields in tag order and appends the preserved unknown bytes
                // last, so a decode-then-encode round trip keeps fields this schema doesn't
                // define.
                override fun encode(writer: ProtoWriter, value: RegsExt) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.us_privacy)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.gdpr)
                    writer.writeBytes(value.unknownFields)
                }

                // The reverse writer fills its buffer from the end, so these steps run in the
                // opposite order to give the same byte layout as the forward encode.
                override fun encode(writer: ReverseProtoWriter, value: RegsExt) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.gdpr)
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.us_privacy)
                }

                override fun decode(reader: ProtoReader): RegsExt {
                    var us_privacy: String? = null
                    var gdpr: Int? = null
                    // forEachTag visits every field until the message ends and returns the bytes
                    // that readUnknownField captured. If a tag appears twice, the later value
                    // overwrites the earlier one.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> us_privacy = ProtoAdapter.STRING.decode(reader)
                            2 -> gdpr = ProtoAdapter.UINT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return RegsExt(
                        us_privacy = us_privacy,
                        gdpr = gdpr,
                        unknownFields = unknownFields
                    )
                }

                // No field is marked redacted, so both values are kept and only the unknown bytes
                // are dropped.
                override fun redact(value: RegsExt): RegsExt = RegsExt(
                    us_privacy = value.us_privacy,
                    gdpr = value.gdpr,
                    unknownFields = ByteString.EMPTY
                )
            }

            /**
             * Lets a RegsExt be written to and read from a Parcel by encoding and decoding through
             * ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<RegsExt> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BidRequestRegs> = object :
            ProtoAdapter<BidRequestRegs>(
                FieldEncoding.LENGTH_DELIMITED,
                BidRequestRegs::class,
                "type.googleapis.com/third_party.iab.openrtb.v2.BidRequest.Regs",
                PROTO_2,
                null,
                "third_party/iab/openrtb/v2/core.proto"
            ) {
            override fun encodedSize(value: BidRequestRegs): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.coppa)
                size += RegsExt.ADAPTER.encodedSizeWithTag(2, value.ext)
                return size
            }

            override fun encode(writer: ProtoWriter, value: BidRequestRegs) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.coppa)
                RegsExt.ADAPTER.encodeWithTag(writer, 2, value.ext)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: BidRequestRegs) {
                writer.writeBytes(value.unknownFields)
                RegsExt.ADAPTER.encodeWithTag(writer, 2, value.ext)
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.coppa)
            }

            override fun decode(reader: ProtoReader): BidRequestRegs {
                var coppa: Int? = null
                var ext: RegsExt? = null
                // Tag 2 is decoded as a whole nested message by RegsExt.ADAPTER, and a second tag
                // 2 replaces the first rather than merging with it.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> coppa = ProtoAdapter.UINT32.decode(reader)
                        2 -> ext = RegsExt.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return BidRequestRegs(
                    coppa = coppa,
                    ext = ext,
                    unknownFields = unknownFields
                )
            }

            // Also redacts the nested ext, which again drops only its unknown bytes.
            override fun redact(value: BidRequestRegs): BidRequestRegs = BidRequestRegs(
                coppa = value.coppa,
                ext = value.ext?.let(RegsExt.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BidRequestRegs> = AndroidMessage.newCreator(ADAPTER)
    }
}
