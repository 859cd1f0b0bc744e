/*
 * Models a response message made of optional strings, a repeated nested Fidelity message and an
 * optional nested SKAdNetworkOptions message, and converts each of them to and from protocol
 * buffer bytes. Each of the three classes is immutable and keeps, besides its known fields, every
 * unrecognised byte it was decoded from in unknownFields. Each also relies on its companion
 * ADAPTER to size, write, read and redact it, and the outer adapter hands tags 9 and 10 to the
 * nested adapters. Decoding fills local variables tag by tag and builds the object once, at the
 * end. equals, hashCode and toString walk the same field list, and CREATOR reuses ADAPTER so that
 * instances can go into an Android Parcel.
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
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize

import okio.ByteString

/**
 * Constructor parameters follow schemaIndex order, not tag order: tags 11 and 12 sit between 3 and
 * 4, and the repeated tag 9 sits between 12 and 5. A null scalar means the field is absent and is
 * written as zero bytes. Construct instances with named arguments, because newBuilder is unusable.
 */
public class SKAdNetworkResponse(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 0,
    )
    public val version: String? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 1,
    )
    public val network: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 2,
    )
    public val campaign: String? = null,
    @field:WireField(
        tag = 11,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 3,
    )
    public val sourceIdentifier: String? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 4,
    )
    public val itunesItem: String? = null,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 5,
    )
    public val productPageId: String? = null,
    fidelities: List<Fidelity> = emptyList(),
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 7,
    )
    public val nonce: String? = null,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 8,
    )
    public val sourceApp: String? = null,
    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 9,
    )
    public val timestamp: String? = null,
    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        schemaIndex = 10,
    )
    public val signature: String? = null,
    @field:WireField(
        tag = 10,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.SKAdNetworkResponse${'$'}SKAdNetworkOptions#ADAPTER",
        schemaIndex = 11,
    )
    public val skadnOptions: SKAdNetworkOptions? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<SKAdNetworkResponse, Nothing>(ADAPTER, unknownFields) {
    // The annotation sits on the body property rather than on the constructor parameter, because
    // fidelities is declared here. schemaIndex 6 keeps it between productPageId (5) and nonce (7)
    // in schema order.
    @field:WireField(
        tag = 9,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.SKAdNetworkResponse${'$'}Fidelity#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 6,
    )
    // Wraps the incoming list with immutableCopyOf so the exposed property is read-only. The
    // decoder passes its mutable accumulator here, and equals, hashCode, toString and the adapter
    // all read this property, not the parameter.
    public val fidelities: List<Fidelity> = immutableCopyOf("fidelities", fidelities)

    // One signed entry in the repeated fidelities field. Tag 1 holds an enum decoded through
    // SKAdNetworkFidelityType.ADAPTER, and tags 2 to 4 hold strings that are null when absent.
    public class Fidelity(
        @field:WireField(
            tag = 1,
            adapter = "io.privonor.wave.SKAdNetworkFidelityType#ADAPTER",
            schemaIndex = 0,
        )
        public val fidelityType: SKAdNetworkFidelityType? = null,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 1,
        )
        public val nonce: String? = null,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 2,
        )
        public val timestamp: String? = null,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 3,
        )
        public val signature: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Fidelity, Nothing>(ADAPTER, unknownFields) {
        // Any call throws AssertionError, so code that wants a modified copy must call the
        // constructor again with the changed arguments.
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        // Two entries are equal only if their unknown bytes and all four fields match, so a
        // Fidelity that carried an extra unrecognised tag differs from one that did not.
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Fidelity) return false
            // Unknown fields are compared first. Two values decoded from bytes that differ only in
            // an unrecognised tag, or in an unrecognised enum number under tag 1, are therefore
            // unequal.
            if (unknownFields != other.unknownFields) return false
            if (fidelityType != other.fidelityType) return false
            if (nonce != other.nonce) return false
            if (timestamp != other.timestamp) return false
            if (signature != other.signature) return false
            return true
        }

        // Caches the hash in the inherited hashCode field and treats 0 as not yet computed. A
        // result that really is 0 is recomputed on every call, which is harmless because the
        // object is immutable.
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                // Each step multiplies by 37 and adds the next field's hash, with null
                // contributing 0, and Int overflow wraps silently. With only nonce = "n" set
                // (String hash 110) and h the unknown-field hash: 37h, then 1369h + 110, then two
                // more multiplications by 37.
                result = result * 37 + (fidelityType?.hashCode() ?: 0)
                result = result * 37 + (nonce?.hashCode() ?: 0)
                result = result * 37 + (timestamp?.hashCode() ?: 0)
                result = result * 37 + (signature?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        // Lists only non-null fields, in declaration order. The enum is printed under the key
        // fidelity, not fidelityType.
        override fun toString(): String {
            val result = mutableListOf<String>()
            // The enum is printed through its own toString without sanitize, unlike the three
            // strings below.
            if (fidelityType != null) result += """fidelity=$fidelityType"""
            if (nonce != null) result += """nonce=${sanitize(nonce)}"""
            if (timestamp != null) result += """timestamp=${sanitize(timestamp)}"""
            if (signature != null) result += """signature=${sanitize(signature)}"""
            // With only nonce = "a" and signature = "b" set, this yields Fidelity{nonce=a,
            // signature=b}, and an entry with no fields set yields Fidelity{}.
            return result.joinToString(prefix = "Fidelity{", separator = ", ", postfix =
                "}")
        }

        // ADAPTER is the single codec for Fidelity. The outer message uses it for each element of
        // tag 9, and CREATOR below builds on it.
        public companion object {
            @JvmField
            public val ADAPTER: ProtoAdapter<Fidelity> = object : ProtoAdapter<Fidelity>(
                FieldEncoding.LENGTH_DELIMITED, 
                Fidelity::class, 
                "type.googleapis.com/third_party.iab.openrtb.v2.SKAdNetworkResponse.Fidelity", 
                PROTO_2, 
                null, 
                "third_party/iab/openrtb/v2/ext.proto"
            ) {
                // Sums the unknown bytes and each field's tagged size, and encodedSizeWithTag
                // returns 0 for a null value. For nonce = "abc": one key byte for tag 2 (value
                // 18), one length byte and three data bytes give 5.
                override fun encodedSize(`value`: Fidelity): Int {
                    var size = value.unknownFields.size
                    size += SKAdNetworkFidelityType.ADAPTER.encodedSizeWithTag(1, value.fidelityType)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.nonce)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.timestamp)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.signature)
                    return size
                }

                // Writes fields in tag order, then appends the unknown bytes unchanged, so a value
                // decoded and re-encoded keeps the tags it did not recognise.
                override fun encode(writer: ProtoWriter, `value`: Fidelity) {
                    SKAdNetworkFidelityType.ADAPTER.encodeWithTag(writer, 1, value.fidelityType)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.nonce)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.timestamp)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.signature)
                    writer.writeBytes(value.unknownFields)
                }

                // Calls run in exactly the reverse of the forward encode, because this writer
                // prepends. The bytes therefore come out in the same order as the ProtoWriter
                // path, with unknown fields last.
                override fun encode(writer: ReverseProtoWriter, `value`: Fidelity) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.signature)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.timestamp)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.nonce)
                    SKAdNetworkFidelityType.ADAPTER.encodeWithTag(writer, 1, value.fidelityType)
                }

                // Every field starts null and is set only when its tag appears, so an empty input
                // yields a Fidelity with all four fields null and no unknown bytes.
                override fun decode(reader: ProtoReader): Fidelity {
                    var fidelityType: SKAdNetworkFidelityType? = null
                    var nonce: String? = null
                    var timestamp: String? = null
                    var signature: String? = null
                    // forEachTag loops until the end of this message's bytes and returns whatever
                    // readUnknownField and addUnknownField collected, as a ByteString.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> try {
                                fidelityType = SKAdNetworkFidelityType.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                // Unrecognised enum values are kept as unknown fields.
                                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                            }
                            // If a tag occurs more than once in the input, each later string
                            // replaces the earlier one, so the last occurrence wins.
                            2 -> nonce = ProtoAdapter.STRING.decode(reader)
                            3 -> timestamp = ProtoAdapter.STRING.decode(reader)
                            4 -> signature = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // The instance is built once, after all tags are read, so no partially decoded
                    // Fidelity escapes if reading throws partway through.
                    return Fidelity(
                        fidelityType = fidelityType,
                        nonce = nonce,
                        timestamp = timestamp,
                        signature = signature,
                        unknownFields = unknownFields
                    )
                }

                // Keeps all four fields unchanged and drops only the unknown bytes.
                override fun redact(`value`: Fidelity): Fidelity = Fidelity(
                    value.fidelityType,
                    value.nonce,
                    value.timestamp,
                    value.signature,
                    ByteString.EMPTY
                )
            }

            /**
             * Lets Fidelity travel through an Android Parcel by way of ADAPTER, so its parcelled
             * form follows the same encoding as above.
             */
            @JvmField
            public val CREATOR: Parcelable.Creator<Fidelity> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    // Holds a single optional boolean under tag 1 plus unknown bytes. Null means the flag was
    // never sent, which is distinct from false.
    public class SKAdNetworkOptions(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            schemaIndex = 0,
        )
        public val alwaysOpenAppstore: Boolean? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<SKAdNetworkOptions, Nothing>(ADAPTER, unknownFields) {
        /**
         * Throws on every call. Copy the value by calling the constructor instead.
         */
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Equal only when the unknown bytes match and the flag matches, where null, true and false
         * are three distinct states.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is SKAdNetworkOptions) return false
            if (unknownFields != other.unknownFields) return false
            if (alwaysOpenAppstore != other.alwaysOpenAppstore) return false
            return true
        }

        /**
         * Same caching scheme as the other classes: 0 triggers a recompute. With flag true and
         * unknown-field hash h, the result is h * 37 + 1231, the JVM hash of true.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                // A null flag adds 0, so a value with no flag hashes to 37 times the unknown-field
                // hash.
                result = result * 37 + (alwaysOpenAppstore?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        /**
         * Prints the flag under the key always_open_appstore, or just SKAdNetworkOptions{} when it
         * is null.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            if (alwaysOpenAppstore != null) result += """always_open_appstore=$alwaysOpenAppstore"""
            return result.joinToString(prefix = "SKAdNetworkOptions{", separator = ", ", postfix =
                "}")
        }

        /**
         * ADAPTER is the codec for the options message. The outer adapter calls it for tag 10, and
         * CREATOR below builds on it.
         */
        public companion object {
            @JvmField
            public val ADAPTER: ProtoAdapter<SKAdNetworkOptions> = object : ProtoAdapter<SKAdNetworkOptions>(
                FieldEncoding.LENGTH_DELIMITED, 
                SKAdNetworkOptions::class, 
                "type.googleapis.com/third_party.iab.openrtb.v2.SKAdNetworkResponse.SKAdNetworkOptions", 
                PROTO_2, 
                null, 
                "third_party/iab/openrtb/v2/ext.proto"
            ) {
                // A set flag costs two bytes: one key byte for tag 1 as a varint (value 8) and one
                // byte for the boolean. A null flag costs nothing.
                override fun encodedSize(`value`: SKAdNetworkOptions): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.alwaysOpenAppstore)
                    return size
                }

                // Writes the flag, then the unknown bytes, so unrecognised tags survive a decode
                // and re-encode.
                override fun encode(writer: ProtoWriter, `value`: SKAdNetworkOptions) {
                    ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.alwaysOpenAppstore)
                    writer.writeBytes(value.unknownFields)
                }

                // Unknown bytes are written first here because this writer prepends, so they end
                // up last, matching the forward path.
                override fun encode(writer: ReverseProtoWriter, `value`: SKAdNetworkOptions) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.alwaysOpenAppstore)
                }

                // An empty input decodes to a null flag with no unknown bytes. Any tag other than
                // 1 is kept as unknown.
                override fun decode(reader: ProtoReader): SKAdNetworkOptions {
                    var alwaysOpenAppstore: Boolean? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // A repeated tag 1 overwrites the flag, so the last value read wins.
                            1 -> alwaysOpenAppstore = ProtoAdapter.BOOL.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return SKAdNetworkOptions(
                        alwaysOpenAppstore = alwaysOpenAppstore,
                        unknownFields = unknownFields
                    )
                }

                // Keeps the flag and drops only the unknown bytes.
                override fun redact(`value`: SKAdNetworkOptions): SKAdNetworkOptions = SKAdNetworkOptions(
                    value.alwaysOpenAppstore,
                    ByteString.EMPTY
                )
            }

            /**
             * Parcel support for the options message, built from ADAPTER.
             */
            @JvmField
            public val CREATOR: Parcelable.Creator<SKAdNetworkOptions> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    // Throws on every call. Callers must build a new SKAdNetworkResponse through the constructor.
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Compares unknown bytes and all twelve fields, including the fidelities list element by
    // element, in order.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SKAdNetworkResponse) return false
        // Unknown bytes take part in equality, so two responses with identical known fields but
        // different unrecognised tags are unequal.
        if (unknownFields != other.unknownFields) return false
        if (version != other.version) return false
        if (network != other.network) return false
        if (campaign != other.campaign) return false
        if (sourceIdentifier != other.sourceIdentifier) return false
        if (itunesItem != other.itunesItem) return false
        if (productPageId != other.productPageId) return false
        // List equality is order-sensitive, so the same fidelities in a different order make the
        // responses unequal.
        if (fidelities != other.fidelities) return false
        if (nonce != other.nonce) return false
        if (sourceApp != other.sourceApp) return false
        if (timestamp != other.timestamp) return false
        if (signature != other.signature) return false
        if (skadnOptions != other.skadnOptions) return false
        return true
    }

    // Caches the hash in the inherited field. Because 0 doubles as not computed, a hash that
    // really is 0 is recomputed on each call.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            // The chain starts from the unknown-field hash and folds in each field in declaration
            // order, multiplying by 37 and adding. Reordering these lines changes every hash
            // value.
            result = unknownFields.hashCode()
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + (network?.hashCode() ?: 0)
            result = result * 37 + (campaign?.hashCode() ?: 0)
            result = result * 37 + (sourceIdentifier?.hashCode() ?: 0)
            result = result * 37 + (itunesItem?.hashCode() ?: 0)
            result = result * 37 + (productPageId?.hashCode() ?: 0)
            // The list is never null, so its hash is added directly. An empty list adds the
            // empty-list hash, 1 on the JVM.
            result = result * 37 + fidelities.hashCode()
            result = result * 37 + (nonce?.hashCode() ?: 0)
            result = result * 37 + (sourceApp?.hashCode() ?: 0)
            result = result * 37 + (timestamp?.hashCode() ?: 0)
            result = result * 37 + (signature?.hashCode() ?: 0)
            result = result * 37 + (skadnOptions?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    // Keys are lowercase and some differ from the property names (sourceidentifier, skadn_opts),
    // so anyone parsing these strings must use these keys.
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (version != null) result += """version=${sanitize(version)}"""
        if (network != null) result += """network=${sanitize(network)}"""
        if (campaign != null) result += """campaign=${sanitize(campaign)}"""
        // The key has no separator and no capitals, unlike the property name.
        if (sourceIdentifier != null) result += """sourceidentifier=${sanitize(sourceIdentifier)}"""
        if (itunesItem != null) result += """itunesitem=${sanitize(itunesItem)}"""
        if (productPageId != null) result += """productpageid=${sanitize(productPageId)}"""
        // An empty list is left out entirely. Otherwise each entry prints through
        // Fidelity.toString inside list brackets.
        if (fidelities.isNotEmpty()) result += """fidelities=$fidelities"""
        if (nonce != null) result += """nonce=${sanitize(nonce)}"""
        if (sourceApp != null) result += """sourceapp=${sanitize(sourceApp)}"""
        if (timestamp != null) result += """timestamp=${sanitize(timestamp)}"""
        if (signature != null) result += """signature=${sanitize(signature)}"""
        if (skadnOptions != null) result += """skadn_opts=$skadnOptions"""
        // With only version = "2" and network = "x" set, this yields
        // SKAdNetworkResponse{version=2, network=x}.
        return result.joinToString(prefix = "SKAdNetworkResponse{", separator = ", ", postfix =
            "}")
    }

    // The outer ADAPTER is the message's only codec. It delegates tag 9 to Fidelity.ADAPTER and
    // tag 10 to SKAdNetworkOptions.ADAPTER, and CREATOR builds on it.
    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<SKAdNetworkResponse> = object : ProtoAdapter<SKAdNetworkResponse>(
            FieldEncoding.LENGTH_DELIMITED, 
            SKAdNetworkResponse::class, 
            "type.googleapis.com/third_party.iab.openrtb.v2.SKAdNetworkResponse", 
            PROTO_2, 
            null, 
            "third_party/iab/openrtb/v2/ext.proto"
        ) {
            // The size is the sum of the unknown bytes and every tagged field, with null fields
            // and an empty list adding 0. Tags 11 and 12 still need only one key byte each (values
            // 90 and 98, both under 128).
            override fun encodedSize(`value`: SKAdNetworkResponse): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.network)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.campaign)
                // For sourceIdentifier = "abc": 1 key byte, 1 length byte and 3 data bytes give 5.
                size += ProtoAdapter.STRING.encodedSizeWithTag(11, value.sourceIdentifier)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.itunesItem)
                size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.productPageId)
                // Each Fidelity is counted as its own tag-9 record: a key byte, a length prefix
                // and the nested size from Fidelity.ADAPTER.
                size += Fidelity.ADAPTER.asRepeated().encodedSizeWithTag(9, value.fidelities)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.nonce)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.sourceApp)
                size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.timestamp)
                size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.signature)
                size += SKAdNetworkOptions.ADAPTER.encodedSizeWithTag(10, value.skadnOptions)
                return size
            }

            // Fields are written in schemaIndex order, not numeric tag order, followed by the
            // unknown bytes. Protobuf readers accept any tag order.
            override fun encode(writer: ProtoWriter, `value`: SKAdNetworkResponse) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.network)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.campaign)
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.sourceIdentifier)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.itunesItem)
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.productPageId)
                // Writes one separate tag-9 record per entry, in list order. An empty list writes
                // nothing.
                Fidelity.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.fidelities)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.nonce)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sourceApp)
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.timestamp)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.signature)
                SKAdNetworkOptions.ADAPTER.encodeWithTag(writer, 10, value.skadnOptions)
                // Appending unknown bytes last preserves tags this class does not recognise when a
                // decoded response is re-encoded.
                writer.writeBytes(value.unknownFields)
            }

            // Mirrors the forward encode in reverse because this writer prepends. Any new field
            // must be added to both methods, and in opposite positions, or the two paths will
            // produce differently ordered bytes.
            override fun encode(writer: ReverseProtoWriter, `value`: SKAdNetworkResponse) {
                // Written first so that, after prepending, the unknown bytes sit at the end, just
                // as in the forward path.
                writer.writeBytes(value.unknownFields)
                SKAdNetworkOptions.ADAPTER.encodeWithTag(writer, 10, value.skadnOptions)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.signature)
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.timestamp)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.sourceApp)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.nonce)
                Fidelity.ADAPTER.asRepeated().encodeWithTag(writer, 9, value.fidelities)
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.productPageId)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.itunesItem)
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.sourceIdentifier)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.campaign)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.network)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
            }

            // Starts every scalar at null and fidelities as an empty list, so empty input gives a
            // response with nothing set.
            override fun decode(reader: ProtoReader): SKAdNetworkResponse {
                var version: String? = null
                var network: String? = null
                var campaign: String? = null
                var sourceIdentifier: String? = null
                var itunesItem: String? = null
                var productPageId: String? = null
                // A mutable accumulator, because tag 9 can occur any number of times and each
                // occurrence appends one entry.
                val fidelities = mutableListOf<Fidelity>()
                var nonce: String? = null
                var sourceApp: String? = null
                var timestamp: String? = null
                var signature: String? = null
                var skadnOptions: SKAdNetworkOptions? = null
                // Tags can arrive in any order. The when below dispatches on the number alone, and
                // unmatched tags are gathered into the returned unknown bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> version = ProtoAdapter.STRING.decode(reader)
                        2 -> network = ProtoAdapter.STRING.decode(reader)
                        3 -> campaign = ProtoAdapter.STRING.decode(reader)
                        // Tags 11 and 12 are matched here by number, independent of their position
                        // in the list.
                        11 -> sourceIdentifier = ProtoAdapter.STRING.decode(reader)
                        4 -> itunesItem = ProtoAdapter.STRING.decode(reader)
                        12 -> productPageId = ProtoAdapter.STRING.decode(reader)
                        // Entries keep their arrival order, and entries for tag 9 interleaved with
                        // other tags are still collected into one list.
                        9 -> fidelities.add(Fidelity.ADAPTER.decode(reader))
                        5 -> nonce = ProtoAdapter.STRING.decode(reader)
                        6 -> sourceApp = ProtoAdapter.STRING.decode(reader)
                        7 -> timestamp = ProtoAdapter.STRING.decode(reader)
                        8 -> signature = ProtoAdapter.STRING.decode(reader)
                        // A second tag-10 record replaces the earlier options object here rather
                        // than combining with it.
                        10 -> skadnOptions = SKAdNetworkOptions.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Building the response only after the loop means a read failure leaves no partly
                // filled instance. The accumulated list passes through immutableCopyOf in the
                // constructor.
                return SKAdNetworkResponse(
                    version = version,
                    network = network,
                    campaign = campaign,
                    sourceIdentifier = sourceIdentifier,
                    itunesItem = itunesItem,
                    productPageId = productPageId,
                    fidelities = fidelities,
                    nonce = nonce,
                    sourceApp = sourceApp,
                    timestamp = timestamp,
                    signature = signature,
                    skadnOptions = skadnOptions,
                    unknownFields = unknownFields
                )
            }

            // Keeps every scalar as is and drops the outer unknown bytes. It also redacts each
            // Fidelity and the options object, if present, so their unknown bytes are dropped too.
            override fun redact(`value`: SKAdNetworkResponse): SKAdNetworkResponse = SKAdNetworkResponse(
                value.version,
                value.network,
                value.campaign,
                value.sourceIdentifier,
                value.itunesItem,
                value.productPageId,
                value.fidelities.redactElements(Fidelity.ADAPTER),
                value.nonce,
                value.sourceApp,
                value.timestamp,
                value.signature,
                value.skadnOptions?.let(SKAdNetworkOptions.ADAPTER::redact),
                ByteString.EMPTY
            )
        }

        /**
         * Parcel support for the whole response, including nested fidelities and options, built
         * from the outer ADAPTER.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<SKAdNetworkResponse> = AndroidMessage.newCreator(ADAPTER)
    }
}
