/*
 * Holds a proto2 message with three required parts (a timestamp, tracking parameters and billing
 * parameters) along with any unknown fields read from the wire. A Wire ProtoAdapter sizes, writes,
 * reads and redacts it. Encoding writes tags 1, 2 and 3 in order, then the raw unknown bytes. The
 * reverse writer produces the same bytes by writing them back to front. Decoding gathers fields by
 * tag and refuses to build the message if any required part is absent. The Parcelable creator
 * sends the message through the same adapter, and equality and hashing cover the three fields plus
 * the unknown bytes.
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
import com.squareup.wire.`internal`.missingRequiredFields
import okio.ByteString

/**
 * The unknownFields passed to the base class are written back out by both encode paths, so tags
 * this class does not model survive a decode and re-encode.
 */
class AuctionRequest(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0,
    )
    val timestamp: Timestamp,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1,
    )
    val tracking: TrackingParameters,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.shared.billing.v1.AuctionBillingEncrypted#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 2,
    )
    val billing: AdLoadParams,
    unknownFields: ByteString,
) : AndroidMessage<AuctionRequest, Nothing>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<AuctionRequest> = object : ProtoAdapter<AuctionRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            AuctionRequest::class,
            "type.googleapis.com/billing_tracker.service.v1.NotifyRequest",
            Syntax.PROTO_2,
            null,
            "billing_tracker/service/v1/billing_tracker_service.proto",
        ) {
            // This must add up to exactly what encode writes, because the result serves as the
            // length prefix when this message is nested inside another one.
            override fun encodedSize(value: AuctionRequest): Int =
                Timestamp.ADAPTER.encodedSizeWithTag(1, value.timestamp) + TrackingParameters.ADAPTER.encodedSizeWithTag(2, value.tracking) + AdLoadParams.ADAPTER.encodedSizeWithTag(3, value.billing) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: AuctionRequest) {
                Timestamp.ADAPTER.encodeWithTag(writer, 1, value.timestamp)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                AdLoadParams.ADAPTER.encodeWithTag(writer, 3, value.billing)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in mirror order:
            // unknown bytes first, tag 1 last. The output then matches the forward encode byte for
            // byte.
            override fun encode(writer: ReverseProtoWriter, value: AuctionRequest) {
                writer.writeBytes(value.unknownFields)
                AdLoadParams.ADAPTER.encodeWithTag(writer, 3, value.billing)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                Timestamp.ADAPTER.encodeWithTag(writer, 1, value.timestamp)
            }

            override fun decode(reader: ProtoReader): AuctionRequest {
                var timestamp: Timestamp? = null
                var tracking: TrackingParameters? = null
                var billing: AdLoadParams? = null
                // forEachTag returns the bytes that readUnknownField kept for unrecognized tags.
                // If a tag appears twice, the later value overwrites the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> timestamp = Timestamp.ADAPTER.decode(reader)
                        2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                        3 -> billing = AdLoadParams.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Each missing required field throws here, so a decoded AuctionRequest always has
                // all three values set.
                return AuctionRequest(
                    timestamp = timestamp ?: throw missingRequiredFields(timestamp, "timestamp"),
                    tracking = tracking ?: throw missingRequiredFields(tracking, "tracking"),
                    billing = billing ?: throw missingRequiredFields(billing, "billing"),
                    unknownFields = unknownFields,
                )
            }

            // Each nested value is redacted by its own adapter. Unknown fields are dropped, since
            // nothing is known about what they hold.
            override fun redact(value: AuctionRequest): AuctionRequest =
                AuctionRequest(
                    timestamp = Timestamp.ADAPTER.redact(value.timestamp),
                    tracking = TrackingParameters.ADAPTER.redact(value.tracking),
                    billing = AdLoadParams.ADAPTER.redact(value.billing),
                    unknownFields = ByteString.EMPTY,
                )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AuctionRequest> = AndroidMessage.newCreator(ADAPTER)
    }

    override fun newBuilder(): Nothing = throw AssertionError(
        "Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin",
    )

    /**
     * Equality requires identical unknown bytes as well as equal fields, so two messages that
     * differ only in unrecognized tags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AuctionRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (timestamp != other.timestamp) return false
        if (tracking != other.tracking) return false
        if (billing != other.billing) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode field, which works because every field is a
     * val. A zero means nothing is cached yet, so a true hash of 0 is recomputed on every call.
     * Each step multiplies by 37 before adding the next field: starting from unknownFields' hash
     * h, the result is ((h*37 + timestamp)*37 + tracking)*37 + billing.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + timestamp.hashCode()
            result = result * 37 + tracking.hashCode()
            result = result * 37 + billing.hashCode()
            hashCode = result
        }
        return result
    }

    /**
     * Unknown fields are left out of the string, and the prefix comes from the literal given to
     * joinToString, not from the class name.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """timestamp=$timestamp"""
        result += """tracking=$tracking"""
        result += """billing=$billing"""
        return result.joinToString(prefix = "NotifyRequest{", separator = ", ", postfix = "}")
    }
}
