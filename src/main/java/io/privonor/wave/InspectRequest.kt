/*
 * Defines an immutable protobuf message with three required fields (a device timestamp, tracking
 * parameters and a bytes payload) and keeps any unknown fields so they survive re-encoding. The
 * companion ADAPTER sizes, encodes, decodes and redacts the message field by field under tags 1 to
 * 3. The Parcelable CREATOR reuses that adapter, so Android parcels carry the same encoded bytes.
 * equals and hashCode cover all three fields plus unknownFields, and the hash is cached after it
 * is first computed.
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
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

/**
 * Every field is required, so the constructor accepts no nulls, and decode throws when any of the
 * three tags is absent.
 */
class InspectRequest(
        @field:WireField(
                tag = 1,
                adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
                label = WireField.Label.REQUIRED,
                schemaIndex = 0
        ) @JvmField val deviceTimestamp: Timestamp,
        @field:WireField(
                tag = 2,
                adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
                label = WireField.Label.REQUIRED,
                schemaIndex = 1
        ) @JvmField val tracking: TrackingParameters,
        @field:WireField(
                tag = 3,
                adapter = "com.squareup.wire.ProtoAdapter#BYTES",
                label = WireField.Label.REQUIRED,
                schemaIndex = 2
        ) @JvmField val additionalInfo: ByteString,
        unknownFields: ByteString
) : AndroidMessage<InspectRequest, Nothing>(ADAPTER, unknownFields) {

    /**
     * Always throws AssertionError, so a changed copy must be made through the constructor.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is InspectRequest) return false
        // Unknown fields count toward equality, so two messages with the same known fields but
        // different extra bytes are unequal.
        if (unknownFields != other.unknownFields) return false
        if (deviceTimestamp != other.deviceTimestamp) return false
        if (tracking != other.tracking) return false
        if (additionalInfo != other.additionalInfo) return false
        return true
    }

    override fun hashCode(): Int {
        // The inherited hashCode field acts as a cache where 0 means not yet computed, so a
        // combined hash that really is 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field folds in as result * 37 + field hash; for example, unknown hash 1 and
            // timestamp hash 2 give 39 before tracking is added.
            result = result * 37 + deviceTimestamp.hashCode()
            result = result * 37 + tracking.hashCode()
            result = result * 37 + additionalInfo.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """device_timestamp=$deviceTimestamp"""
        result += """tracking=$tracking"""
        result += """additional_info=$additionalInfo"""
        return result.joinToString(prefix = "InspectEvent{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<InspectRequest> = object : ProtoAdapter<InspectRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                InspectRequest::class,
                "type.googleapis.com/inspect.service.v1.InspectEvent",
                Syntax.PROTO_2,
                null,
                "inspect/service/v1/service.proto"
        ) {
            // Must match exactly what encode writes: the raw unknown-field bytes plus each field's
            // tag, length prefix and body.
            override fun encodedSize(value: InspectRequest): Int {
                var size = value.unknownFields.size
                size += Timestamp.ADAPTER.encodedSizeWithTag(1, value.deviceTimestamp)
                size += TrackingParameters.ADAPTER.encodedSizeWithTag(2, value.tracking)
                size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.additionalInfo)
                return size
            }

            // The forward writer emits tags in ascending order and appends the unknown-field bytes
            // last.
            override fun encode(writer: ProtoWriter, value: InspectRequest) {
                Timestamp.ADAPTER.encodeWithTag(writer, 1, value.deviceTimestamp)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.additionalInfo)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end backwards, so these steps run in
            // the opposite order to produce the same byte sequence as the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: InspectRequest) {
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.additionalInfo)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                Timestamp.ADAPTER.encodeWithTag(writer, 1, value.deviceTimestamp)
            }

            override fun decode(reader: ProtoReader): InspectRequest {
                var deviceTimestamp: Timestamp? = null
                var tracking: TrackingParameters? = null
                var additionalInfo: ByteString? = null
                // forEachTag reads every field in the message, and readUnknownField collects
                // unrecognised tags into the ByteString that forEachTag returns.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag appears more than once, the later value replaces the earlier
                        // one.
                        1 -> deviceTimestamp = Timestamp.ADAPTER.decode(reader)
                        2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                        3 -> additionalInfo = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // missingRequiredFields builds an exception naming the absent field, so decoding
                // fails rather than yielding a partial message.
                return InspectRequest(
                        deviceTimestamp = deviceTimestamp ?: throw missingRequiredFields(deviceTimestamp, "device_timestamp"),
                        tracking = tracking ?: throw missingRequiredFields(tracking, "tracking"),
                        additionalInfo = additionalInfo ?: throw missingRequiredFields(additionalInfo, "additional_info"),
                        unknownFields = unknownFields
                )
            }

            // Nested messages are redacted by their own adapters, the bytes payload is kept as is,
            // and unknown fields are dropped.
            override fun redact(value: InspectRequest): InspectRequest = InspectRequest(
                    deviceTimestamp = Timestamp.ADAPTER.redact(value.deviceTimestamp),
                    tracking = TrackingParameters.ADAPTER.redact(value.tracking),
                    additionalInfo = value.additionalInfo,
                    unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcelling goes through ADAPTER, so a parcel round trip behaves like encode followed by
         * decode.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InspectRequest> = AndroidMessage.newCreator(ADAPTER)
    }
}
