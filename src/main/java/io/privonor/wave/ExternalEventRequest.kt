/*
 * Wire protocol-buffer message for an external event request. It holds a required device timestamp
 * and required tracking parameters. Extra information is optional, either as raw bytes or as an
 * ExternalEventAdditionalInfo message. Wire bytes it does not recognize are kept in unknownFields.
 * The companion ADAPTER sizes, encodes, decodes and redacts instances, and decode checks the two
 * required fields before calling the constructor. CREATOR parcels through the same adapter, and
 * equals, hashCode and toString use all five values.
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
 * The two required fields are non-null in Kotlin, so every instance has both, while the optional
 * ones default to null.
 */
class ExternalEventRequest(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0,
    )
    val deviceTimestamp: Timestamp,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1,
    )
    val tracking: TrackingParameters,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BYTES",
        schemaIndex = 2,
    )
    val additionalInfo: ByteString? = null,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.external_events.service.v3.ExternalEventAdditionalInfo#ADAPTER",
        schemaIndex = 3,
    )
    val additionalInfoPlain: ExternalEventAdditionalInfo? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<ExternalEventRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws; a changed copy has to be built through the constructor.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError(
            "Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin",
        )
    }

    /**
     * Unknown bytes are compared too, so two requests with the same known fields but different
     * unknown fields are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ExternalEventRequest) return false
        return unknownFields == other.unknownFields &&
            deviceTimestamp == other.deviceTimestamp &&
            tracking == other.tracking &&
            additionalInfo == other.additionalInfo &&
            additionalInfoPlain == other.additionalInfoPlain
    }

    /**
     * Cached in the base class, where 0 means not yet computed. Both required fields always add
     * their hash, and each null optional field adds 0 after the multiply by 37.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + deviceTimestamp.hashCode()
            result = result * 37 + tracking.hashCode()
            result = result * 37 + (additionalInfo?.hashCode() ?: 0)
            result = result * 37 + (additionalInfoPlain?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * The required fields are always printed and the optional ones only when present, so a request
     * with neither optional field shows only device_timestamp and tracking.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += "device_timestamp=$deviceTimestamp"
        result += "tracking=$tracking"
        if (additionalInfo != null) result += "additional_info=$additionalInfo"
        if (additionalInfoPlain != null) result += "additional_info_plain=$additionalInfoPlain"
        return result.joinToString(
            prefix = "ExternalEventRequest{",
            separator = ", ",
            postfix = "}",
        )
    }

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ExternalEventRequest> =
            object : ProtoAdapter<ExternalEventRequest>(
                FieldEncoding.LENGTH_DELIMITED,
                ExternalEventRequest::class,
                "type.googleapis.com/external_events.service.v3.ExternalEventRequest",
                Syntax.PROTO_2,
                null,
                "external_events/service/v3/service.proto",
            ) {
                // The required fields always add their tagged size, while a null additionalInfo or
                // additionalInfoPlain adds nothing. Unknown bytes count toward the total because
                // encode writes them too.
                override fun encodedSize(value: ExternalEventRequest): Int {
                    var size = value.unknownFields.size
                    size += Timestamp.ADAPTER.encodedSizeWithTag(1, value.deviceTimestamp)
                    size += TrackingParameters.ADAPTER.encodedSizeWithTag(
                        2,
                        value.tracking,
                    )
                    size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.additionalInfo)
                    size += ExternalEventAdditionalInfo.ADAPTER.encodedSizeWithTag(
                        4,
                        value.additionalInfoPlain,
                    )
                    return size
                }

                // Writes tags 1 to 4 in ascending order and then the unknown bytes; encodedSize
                // must count these same pieces.
                override fun encode(
                    writer: ProtoWriter,
                    value: ExternalEventRequest,
                ) {
                    Timestamp.ADAPTER.encodeWithTag(writer, 1, value.deviceTimestamp)
                    TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                    ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.additionalInfo)
                    ExternalEventAdditionalInfo.ADAPTER.encodeWithTag(
                        writer,
                        4,
                        value.additionalInfoPlain,
                    )
                    writer.writeBytes(value.unknownFields)
                }

                override fun encode(
                    writer: ReverseProtoWriter,
                    value: ExternalEventRequest,
                ) {
                    // The reverse writer builds from the end, so unknown bytes come first here and
                    // tag 1 comes last, giving the same output as the forward encoder.
                    writer.writeBytes(value.unknownFields)
                    ExternalEventAdditionalInfo.ADAPTER.encodeWithTag(
                        writer,
                        4,
                        value.additionalInfoPlain,
                    )
                    ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.additionalInfo)
                    TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                    Timestamp.ADAPTER.encodeWithTag(writer, 1, value.deviceTimestamp)
                }

                // Every field starts as null so that a missing required field can be detected once
                // the whole message has been read.
                override fun decode(reader: ProtoReader): ExternalEventRequest {
                    var deviceTimestamp: Timestamp? = null
                    var tracking: TrackingParameters? = null
                    var additionalInfo: ByteString? = null
                    var additionalInfoPlain: ExternalEventAdditionalInfo? = null
                    // forEachTag loops until the message ends and copies unrecognized tags into
                    // the returned unknown bytes. A field seen more than once keeps its last
                    // value.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> deviceTimestamp = Timestamp.ADAPTER.decode(reader)
                            2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                            3 -> additionalInfo = ProtoAdapter.BYTES.decode(reader)
                            4 -> additionalInfoPlain = ExternalEventAdditionalInfo.ADAPTER.decode(
                                reader,
                            )
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Each required field is checked on its own, and the first missing one throws.
                    // If both tag 1 and tag 2 are absent, the error names only device_timestamp.
                    return ExternalEventRequest(
                        deviceTimestamp = deviceTimestamp ?: throw missingRequiredFields(
                            deviceTimestamp,
                            "device_timestamp",
                        ),
                        tracking = tracking ?: throw missingRequiredFields(
                            tracking,
                            "tracking",
                        ),
                        additionalInfo = additionalInfo,
                        additionalInfoPlain = additionalInfoPlain,
                        unknownFields = unknownFields,
                    )
                }

                // The timestamp and tracking parameters are always redacted through their
                // adapters, and additionalInfoPlain only when present. The raw additionalInfo
                // bytes are copied unchanged, and unknown fields are dropped.
                override fun redact(value: ExternalEventRequest): ExternalEventRequest =
                    ExternalEventRequest(
                        deviceTimestamp = Timestamp.ADAPTER.redact(value.deviceTimestamp),
                        tracking = TrackingParameters.ADAPTER.redact(value.tracking),
                        additionalInfo = value.additionalInfo,
                        additionalInfoPlain = value.additionalInfoPlain?.let {
                            ExternalEventAdditionalInfo.ADAPTER.redact(
                                it,
                            )
                        },
                        unknownFields = ByteString.EMPTY,
                    )
            }

        /**
         * A parcel holds the adapter's encoding, so unparceling runs decode, including its
         * required-field check.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<ExternalEventRequest> =
            AndroidMessage.newCreator(ADAPTER)
    }
}
