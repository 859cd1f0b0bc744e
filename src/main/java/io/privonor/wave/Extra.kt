/*
 * Defines a protobuf message that holds a map from string keys to values. Each value holds at most
 * one of an Any message, a string, a 64-bit integer, a 32-bit integer or a float. Each class pairs
 * an immutable value object with a Wire ProtoAdapter in its companion, and that adapter computes
 * sizes, encodes forward and in reverse, decodes and redacts. A Parcelable creator built from the
 * same adapter lets Android move the messages through parcels as encoded bytes. Decoding runs from
 * the outer adapter through a map adapter into ExtraValue.ADAPTER, and unrecognised tags are kept
 * as unknown fields so re-encoding writes them back.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.AnyMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.redactElements
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The only known field is the map, and unknown field bytes are passed to the base class, which
 * stores them for equality, hashing and re-encoding.
 */
class Extra(
    extra: Map<String, ExtraValue> = emptyMap(),
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<Extra, Nothing>(ADAPTER, unknownFields) {
    /**
     * Tag 1 here must stay in step with the tag 1 the adapter uses for sizing, encoding and
     * decoding; keyAdapter marks the map keys as protobuf strings.
     */
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.extra.v1.Extra${'$'}ExtraValue#ADAPTER",
        schemaIndex = 0,
        keyAdapter = "com.squareup.wire.ProtoAdapter#STRING")
    /**
     * Stored through immutableCopyOf, with "extra" as the field name the helper is given, so
     * callers cannot change the map through this property.
     */
    public val extra: Map<String, ExtraValue> = immutableCopyOf("extra", extra)

    /**
     * There is no builder, so every instance comes from the constructor, and calling this always
     * throws AssertionError.
     */
    public override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Unknown fields take part in equality, so two messages with the same map but different
     * unknown bytes compare unequal.
     */
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Extra) return false
        if (unknownFields != other.unknownFields) return false
        if (extra != other.extra) return false
        return true
    }

    /**
     * The hash is cached in the base class, with 0 meaning not yet computed; a hash that really
     * comes out as 0 is therefore recomputed on every call. It combines the unknown-field hash and
     * the map hash as unknown*37 + map.
     */
    public override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + extra.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * An empty map adds nothing, so an empty message prints as "Extra{}".
     */
    public override fun toString(): String {
        val result = mutableListOf<String>()
        if (extra.isNotEmpty()) result += """extra=$extra"""
        return result.joinToString(prefix = "Extra{", separator = ", ", postfix = "}")
    }

    public companion object {
        /**
         * Length-delimited encoding, the type URL, proto2 syntax and the source path are passed to
         * the base adapter. The adapter is exposed as a static field for Java callers.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<Extra> = object : ProtoAdapter<Extra>(
            FieldEncoding.LENGTH_DELIMITED, 
            Extra::class, 
            "type.googleapis.com/shared.extra.v1.Extra", 
            Syntax.PROTO_2, 
            null, 
            "shared/extra/v1/extra.proto"
        ) {
            // Built on first use and reused afterwards; it encodes each map entry as its own tag-1
            // record with a string key and an ExtraValue value.
            private val mapAdapter by lazy {
                ProtoAdapter.newMapAdapter(STRING, ExtraValue.ADAPTER)
            }

            // Must match exactly what encode writes: the raw unknown bytes plus every map entry
            // with its tag-1 prefix. An empty map adds 0.
            public override fun encodedSize(`value`: Extra): Int {
                var size = value.unknownFields.size
                size += mapAdapter.encodedSizeWithTag(1, value.extra)
                return size
            }

            // The forward writer emits known fields first and the preserved unknown bytes after
            // them.
            public override fun encode(writer: ProtoWriter, `value`: Extra) {
                mapAdapter.encodeWithTag(writer, 1, value.extra)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer builds output from back to front, so the steps run in the
            // opposite order to produce the same byte layout as the forward encode.
            public override fun encode(writer: ReverseProtoWriter, `value`: Extra) {
                writer.writeBytes(value.unknownFields)
                mapAdapter.encodeWithTag(writer, 1, value.extra)
            }

            // Collects entries into a mutable map; forEachTag reads until the message ends and
            // returns the unknown fields it gathered.
            public override fun decode(reader: ProtoReader): Extra {
                val extra = mutableMapOf<String, ExtraValue>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record decodes to a single entry that is merged in. A
                        // repeated key keeps the later value: entries ("a", x) then ("a", y) leave
                        // a = y.
                        1 -> extra.putAll(mapAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The constructor takes its own immutable copy, so the mutable map used while
                // decoding is not exposed.
                return Extra(
                    extra = extra,
                    unknownFields = unknownFields
                )
            }

            // Each map value goes through ExtraValue's redact, keys are kept, and unknown fields
            // are dropped.
            public override fun redact(`value`: Extra): Extra = Extra(
                extra = value.extra.redactElements(ExtraValue.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcels carry the message as bytes encoded and decoded through ADAPTER.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<Extra> = AndroidMessage.newCreator(ADAPTER)
    }

    /**
     * A one-of value in which all five fields share the "val" group. Leaving every field null is
     * allowed and gives an empty value.
     */
    public class ExtraValue(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.AnyMessage#ADAPTER",
            oneofName = "val",
            schemaIndex = 0
        )
        public val any: AnyMessage? = null,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            oneofName = "val",
            declaredName = "string",
            schemaIndex = 1,
        )
        public val shared_extra_v1_string: String? = null,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            oneofName = "val",
            declaredName = "int64",
            schemaIndex = 2,
        )
        public val shared_extra_v1_int64: Long? = null,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            oneofName = "val",
            declaredName = "int32",
            schemaIndex = 3,
        )
        public val shared_extra_v1_int32: Int? = null,
        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
            oneofName = "val",
            declaredName = "float",
            schemaIndex = 4,
        )
        public val shared_extra_v1_float: Float? = null,
        unknownFields: ByteString = ByteString.EMPTY
    ) : AndroidMessage<ExtraValue, Nothing>(ADAPTER, unknownFields) {
        /**
         * Counts how many of the five fields are non-null. Zero or one passes, while two or more
         * throw IllegalArgumentException, for example a string together with an int32.
         */
        init {
            require(countNonNull(any, shared_extra_v1_string, shared_extra_v1_int64, shared_extra_v1_int32, shared_extra_v1_float) <= 1) {
                "At most one of any, shared_extra_v1_string, shared_extra_v1_int64, shared_extra_v1_int32, shared_extra_v1_float may be non-null"
            }
        }

        /**
         * Always throws AssertionError; instances are made only through the constructor.
         */
        public override fun newBuilder(): Nothing = throw
                AssertionError("Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Compares unknown fields and then each one-of field in tag order; a null field equals
         * only another null.
         */
        public override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is ExtraValue) return false
            if (unknownFields != other.unknownFields) return false
            if (any != other.any) return false
            if (shared_extra_v1_string != other.shared_extra_v1_string) return false
            if (shared_extra_v1_int64 != other.shared_extra_v1_int64) return false
            if (shared_extra_v1_int32 != other.shared_extra_v1_int32) return false
            if (shared_extra_v1_float != other.shared_extra_v1_float) return false
            return true
        }

        /**
         * Same caching rule as Extra: a null field contributes 0 before each *37 step, and the
         * result is stored only when the computed value is non-zero.
         */
        public override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (any?.hashCode() ?: 0)
                result = result * 37 + (shared_extra_v1_string?.hashCode() ?: 0)
                result = result * 37 + (shared_extra_v1_int64?.hashCode() ?: 0)
                result = result * 37 + (shared_extra_v1_int32?.hashCode() ?: 0)
                result = result * 37 + (shared_extra_v1_float?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        /**
         * Only the field that is set is printed, so an empty value prints "ExtraValue{}". The
         * string goes through sanitize before it is added.
         */
        public override fun toString(): String {
            val result = mutableListOf<String>()
            if (any != null) result += """any=$any"""
            if (shared_extra_v1_string != null) result += """shared_extra_v1_string=${sanitize(shared_extra_v1_string)}"""
            if (shared_extra_v1_int64 != null) result += """shared_extra_v1_int64=$shared_extra_v1_int64"""
            if (shared_extra_v1_int32 != null) result += """shared_extra_v1_int32=$shared_extra_v1_int32"""
            if (shared_extra_v1_float != null) result += """shared_extra_v1_float=$shared_extra_v1_float"""
            return result.joinToString(prefix = "ExtraValue{", separator = ", ", postfix = "}")
        }

        public companion object {
            @JvmField
            public val ADAPTER: ProtoAdapter<ExtraValue> = object : ProtoAdapter<ExtraValue>(
                FieldEncoding.LENGTH_DELIMITED, 
                ExtraValue::class, 
                "type.googleapis.com/shared.extra.v1.Extra.ExtraValue", 
                Syntax.PROTO_2, 
                null, 
                "shared/extra/v1/extra.proto"
            ) {
                // Wire writes nothing for a null field, so only the set field and the unknown
                // bytes count toward the size.
                public override fun encodedSize(`value`: ExtraValue): Int {
                    var size = value.unknownFields.size
                    size += AnyMessage.ADAPTER.encodedSizeWithTag(1, value.any)
                    size += STRING.encodedSizeWithTag(2, value.shared_extra_v1_string)
                    size += INT64.encodedSizeWithTag(3, value.shared_extra_v1_int64)
                    size += INT32.encodedSizeWithTag(4, value.shared_extra_v1_int32)
                    size += FLOAT.encodedSizeWithTag(5, value.shared_extra_v1_float)
                    return size
                }

                // Writes fields in tag order 1 to 5 and then the unknown bytes. Null fields
                // produce no output.
                public override fun encode(writer: ProtoWriter, `value`: ExtraValue) {
                    AnyMessage.ADAPTER.encodeWithTag(writer, 1, value.any)
                    STRING.encodeWithTag(writer, 2, value.shared_extra_v1_string)
                    INT64.encodeWithTag(writer, 3, value.shared_extra_v1_int64)
                    INT32.encodeWithTag(writer, 4, value.shared_extra_v1_int32)
                    FLOAT.encodeWithTag(writer, 5, value.shared_extra_v1_float)
                    writer.writeBytes(value.unknownFields)
                }

                // The reverse writer runs from tag 5 down to 1 after the unknown bytes, which
                // gives the same final order as the forward encode.
                public override fun encode(writer: ReverseProtoWriter, `value`: ExtraValue) {
                    writer.writeBytes(value.unknownFields)
                    FLOAT.encodeWithTag(writer, 5, value.shared_extra_v1_float)
                    INT32.encodeWithTag(writer, 4, value.shared_extra_v1_int32)
                    INT64.encodeWithTag(writer, 3, value.shared_extra_v1_int64)
                    STRING.encodeWithTag(writer, 2, value.shared_extra_v1_string)
                    AnyMessage.ADAPTER.encodeWithTag(writer, 1, value.any)
                }

                public override fun decode(reader: ProtoReader): ExtraValue {
                    var any: AnyMessage? = null
                    var shared_extra_v1_string: String? = null
                    var shared_extra_v1_int64: Long? = null
                    var shared_extra_v1_int32: Int? = null
                    var shared_extra_v1_float: Float? = null
                    // Repeating the same tag keeps the last value. If the input holds two
                    // different tags from 1 to 5, two variables end up non-null and the
                    // constructor's one-of check throws.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> any = AnyMessage.ADAPTER.decode(reader)
                            2 -> shared_extra_v1_string = STRING.decode(reader)
                            3 -> shared_extra_v1_int64 = INT64.decode(reader)
                            4 -> shared_extra_v1_int32 = INT32.decode(reader)
                            5 -> shared_extra_v1_float = FLOAT.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return ExtraValue(
                        any = any,
                        shared_extra_v1_string = shared_extra_v1_string,
                        shared_extra_v1_int64 = shared_extra_v1_int64,
                        shared_extra_v1_int32 = shared_extra_v1_int32,
                        shared_extra_v1_float = shared_extra_v1_float,
                        unknownFields = unknownFields
                    )
                }

                // Only the Any payload is redacted, through its own adapter; the string and
                // numeric values are copied unchanged, and unknown fields are dropped.
                public override fun redact(`value`: ExtraValue): ExtraValue = ExtraValue(
                    any = value.any?.let(AnyMessage.ADAPTER::redact),
                    shared_extra_v1_string = value.shared_extra_v1_string,
                    shared_extra_v1_int64 = value.shared_extra_v1_int64,
                    shared_extra_v1_int32 = value.shared_extra_v1_int32,
                    shared_extra_v1_float = value.shared_extra_v1_float,
                    unknownFields = ByteString.EMPTY
                )
            }

            /**
             * The Parcelable creator for the nested value, built from its adapter in the same way
             * as Extra.CREATOR.
             */
            @JvmField
            public val CREATOR: Parcelable.Creator<ExtraValue> = AndroidMessage.newCreator(ADAPTER)
        }
    }
}
