/*
 * Defines a proto2 message for the Kayzen adapter extension. It holds one required nested Bidder,
 * which has required zone and exchange strings, plus any unrecognised fields kept as raw bytes.
 * Each message type has a companion ProtoAdapter that computes encoded size, writes fields by tag,
 * reads them back and strips unknown fields on redact. The outer adapter hands all bidder handling
 * to Bidder.ADAPTER. Messages are immutable, so changes go through copy, and Android parceling
 * uses a CREATOR built from the same adapter.
 */
package io.privonor.programmatic.api.ext.adapter.kayzen.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import okio.ByteString

class KayzenExt(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.programmatic.api.ext.adapter.kayzen.v1.KayzenExt${'$'}Bidder#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    public val bidder: Bidder,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<KayzenExt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Builders are not supported for this message. Any call fails with AssertionError, so callers
     * must use the constructor or copy instead.
     */
    public override fun newBuilder(): Nothing = throw
        AssertionError()

    public fun copy(bidder: Bidder = this.bidder, unknownFields: ByteString = this.unknownFields):
            KayzenExt = KayzenExt(bidder, unknownFields)


    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is KayzenExt) return false
        // Unknown fields take part in equality, so two messages with the same bidder but different
        // unrecognised bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (bidder != other.bidder) return false
        return true
    }


    public override fun hashCode(): Int {
        // The inherited hashCode field caches the result, and zero means not yet computed. A hash
        // that happens to be zero is therefore recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + bidder.hashCode()
            hashCode = result
        }
        return result
    }


    /**
     * Only bidder is printed and unknown fields are left out, giving output like
     * KayzenExt{bidder=Bidder{zone=..., exchange=...}}.
     */
    public override fun toString(): String = buildList<String> {
        add("bidder=$bidder")
    }.joinToString(", ", "KayzenExt{", "}")

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<KayzenExt> = object : ProtoAdapter<KayzenExt>(
            FieldEncoding.LENGTH_DELIMITED,
            KayzenExt::class,
            "type.googleapis.com/ext.adapter.kayzen.v1.KayzenExt", Syntax.PROTO_2, null
        ) {
            // The size is the raw unknown-field bytes plus the tagged, length-prefixed bidder,
            // which matches exactly what encode writes.
            public override fun encodedSize(`value`: KayzenExt): Int {
                var size = value.unknownFields.size
                size += Bidder.ADAPTER.encodedSizeWithTag(1, value.bidder)
                return size
            }


            public override fun encode(writer: ProtoWriter, `value`: KayzenExt) {
                Bidder.ADAPTER.encodeWithTag(writer, 1, value.bidder)
                // Unknown fields are appended after the known fields, so data from newer schemas
                // survives a decode and encode round trip.
                writer.writeBytes(value.unknownFields)
            }


            public override fun decode(reader: ProtoReader): KayzenExt {
                var bidder: Bidder? = null
                // forEachTag loops over every tag in the message and returns the bytes collected
                // by readUnknownField as the unknown-field set.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag){
                        // If tag 1 appears more than once, the last decoded Bidder wins.
                        1 -> bidder = Bidder.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // A message without tag 1 cannot be built, and missingRequiredFields produces the
                // exception that names bidder.
                return KayzenExt(
                    bidder = bidder ?: throw missingRequiredFields(bidder, "bidder"),
                    unknownFields = unknownFields
                )
            }


            // Redaction recurses into the nested Bidder and drops unknown fields at both levels.
            public override fun redact(`value`: KayzenExt): KayzenExt = value.copy(
                    bidder = Bidder.ADAPTER.redact(value.bidder),
                    unknownFields = ByteString.EMPTY
                )
            }

        // Parcels carry the proto-encoded bytes, so parceling depends on ADAPTER round-tripping
        // correctly.
        @JvmField
        public val CREATOR: Parcelable.Creator<KayzenExt> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }

    /**
     * This nested message carries the two required strings. The outer adapter encodes it as a
     * length-delimited field under tag 1.
     */
    public class Bidder(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
        )
        public val zone: String,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
        )
        public val exchange: String,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Bidder, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        public override fun newBuilder(): Nothing = throw
            AssertionError()

        public fun copy(
            zone: String = this.zone,
            exchange: String = this.exchange,
            unknownFields: ByteString = this.unknownFields,
        ): Bidder = Bidder(zone, exchange, unknownFields)


        public override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Bidder) return false
            if (unknownFields != other.unknownFields) return false
            if (zone != other.zone) return false
            if (exchange != other.exchange) return false
            return true
        }


        public override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + zone.hashCode()
                result = result * 37 + exchange.hashCode()
                hashCode = result
            }
            return result
        }


        public override fun toString(): String = buildList<String> {
            // Values are escaped by sanitize, so delimiter characters such as commas or braces in
            // a zone or exchange do not corrupt the printed structure.
            add("zone=${sanitize(zone)}")
            add("exchange=${sanitize(exchange)}")
        }.joinToString(", ", "Bidder{", "}")

        public companion object {
            @JvmField
            public val ADAPTER: ProtoAdapter<Bidder> = object : ProtoAdapter<Bidder>(
                FieldEncoding.LENGTH_DELIMITED,
                Bidder::class,
                "type.googleapis.com/ext.adapter.kayzen.v1.KayzenExt.Bidder", Syntax.PROTO_2, null
            ) {
                public override fun encodedSize(`value`: Bidder): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.zone)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.exchange)
                    return size
                }


                public override fun encode(writer: ProtoWriter, `value`: Bidder) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.zone)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.exchange)
                    writer.writeBytes(value.unknownFields)
                }


                public override fun decode(reader: ProtoReader): Bidder {
                    var zone: String? = null
                    var exchange: String? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag){
                            1 -> zone = ProtoAdapter.STRING.decode(reader)
                            2 -> exchange = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Both tags 1 and 2 must have appeared. A missing zone is reported before a
                    // missing exchange.
                    return Bidder(
                        zone = zone ?: throw missingRequiredFields(zone, "zone"),
                        exchange = exchange ?: throw missingRequiredFields(exchange, "exchange"),
                        unknownFields = unknownFields
                    )
                }


                // Neither string is treated as sensitive, so redaction keeps zone and exchange and
                // only clears unknown fields.
                public override fun redact(`value`: Bidder): Bidder = value.copy(unknownFields = ByteString.EMPTY)
            }

            @JvmField
            public val CREATOR: Parcelable.Creator<Bidder> = AndroidMessage.newCreator(ADAPTER)

            private const val serialVersionUID: Long = 0L
        }
    }
}
