package io.privonor.wave.api.billing_tracker.service.v1

import android.os.Parcelable

import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.Internal

import io.privonor.wave.api.shared.billing.v1.AuctionBillingEncrypted
import io.privonor.wave.api.shared.timestamp.v1.Timestamp
import io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters

import kotlin.DeprecationLevel

import okio.ByteString

/**
 * All three fields are required: the constructor takes no nulls and decode throws if any is
 * absent. Tags not listed here are kept in unknownFields and written back on encode.
 */
class NotifyRequest(
    @WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val timestamp: Timestamp,
    @WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val tracking: TrackingParameters,
    @WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.shared.billing.v1.AuctionBillingEncrypted#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val billing: AuctionBillingEncrypted,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<NotifyRequest, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * Builders are not supported; use copy to derive a changed message.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is NotifyRequest) return false
        // Unknown fields take part in equality. Two messages with the same known fields but
        // different extra bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (timestamp != other.timestamp) return false
        if (tracking != other.tracking) return false
        if (billing != other.billing) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached, and 0 means "not yet computed". A message whose hash really is 0
        // recomputes it on every call.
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

    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """timestamp=$timestamp"""
        result += """tracking=$tracking"""
        result += """billing=$billing"""
        return result.joinToString(prefix = "NotifyRequest{", separator = ", ", postfix = "}")
    }

    fun copy(
        timestamp: Timestamp = this.timestamp,
        tracking: TrackingParameters = this.tracking,
        billing: AuctionBillingEncrypted = this.billing,
        unknownFields: ByteString = this.unknownFields
    ): NotifyRequest = NotifyRequest(timestamp, tracking, billing, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<NotifyRequest> = object :
            ProtoAdapter<NotifyRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            NotifyRequest::class, 
            "type.googleapis.com/billing_tracker.service.v1.NotifyRequest", 
            Syntax.PROTO_2, 
            null
        ) {
            override fun encodedSize(value: NotifyRequest): Int {
                var size = value.unknownFields.size
                size += Timestamp.ADAPTER.encodedSizeWithTag(1, value.timestamp)
                size += TrackingParameters.ADAPTER.encodedSizeWithTag(2, value.tracking)
                size += AuctionBillingEncrypted.ADAPTER.encodedSizeWithTag(3, value.billing)
                return size
            }

            override fun encode(writer: ProtoWriter, value: NotifyRequest) {
                Timestamp.ADAPTER.encodeWithTag(writer, 1, value.timestamp)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                AuctionBillingEncrypted.ADAPTER.encodeWithTag(writer, 3, value.billing)
                // Unknown fields are written after the known ones. encodedSize counts the same
                // bytes, so a field added here must be added there too.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): NotifyRequest {
                var timestamp: Timestamp? = null
                var tracking: TrackingParameters? = null
                var billing: AuctionBillingEncrypted? = null
                // A later occurrence of tag 1, 2 or 3 replaces the value read earlier.
                // Unrecognized tags are collected and returned as unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> timestamp = Timestamp.ADAPTER.decode(reader)
                        2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                        3 -> billing = AuctionBillingEncrypted.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The required-field check runs only after the whole input has been read, so a
                // missing field fails the decode instead of producing a partial message.
                return NotifyRequest(
                    timestamp = timestamp ?: throw Internal.missingRequiredFields(timestamp,
                        "timestamp"),
                    tracking = tracking ?: throw Internal.missingRequiredFields(tracking,
                        "tracking"),
                    billing = billing ?: throw Internal.missingRequiredFields(billing,
                        "billing"),
                    unknownFields = unknownFields
                )
            }

            // Unknown fields are dropped because their contents can't be redacted field by field.
            // Each nested message is redacted by its own adapter.
            override fun redact(value: NotifyRequest): NotifyRequest = value.copy(
                timestamp = Timestamp.ADAPTER.redact(value.timestamp),
                tracking = TrackingParameters.ADAPTER.redact(value.tracking),
                billing = AuctionBillingEncrypted.ADAPTER.redact(value.billing),
                unknownFields = ByteString.EMPTY
            )
        }
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyRequest> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
