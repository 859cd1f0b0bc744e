/*
 * Holds a proto2 message with a required URL string, required tracking parameters and any unknown
 * fields. A Wire ProtoAdapter sizes, writes, reads and redacts it, and a Parcelable creator reuses
 * that adapter. Encoding writes tag 1 (url), tag 2 (tracking), then the raw unknown bytes.
 * Decoding refuses to build the message without both required fields. Equality and hashing include
 * the unknown bytes, while the string form leaves them out.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

class ViewRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0,
    )
    val url: String,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1,
    )
    val tracking: TrackingParameters,
    unknownFields: ByteString,
) : AndroidMessage<ViewRequest, Nothing>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ViewRequest> = object : ProtoAdapter<ViewRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            ViewRequest::class,
            "type.googleapis.com/s2s_wrapper.service.v1.ViewRequest",
            Syntax.PROTO_2,
            null,
            "s2s_wrapper/service/v1/service.proto",
        ) {
            // This must equal the byte count that encode writes, since it becomes the length
            // prefix when the message is nested.
            override fun encodedSize(value: ViewRequest): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.url) + TrackingParameters.ADAPTER.encodedSizeWithTag(2, value.tracking) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: ViewRequest) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                writer.writeBytes(value.unknownFields)
            }

            // The reverse writer fills from the end, so the fields go in mirror order. The
            // finished bytes match the forward encode.
            override fun encode(writer: ReverseProtoWriter, value: ViewRequest) {
                writer.writeBytes(value.unknownFields)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
            }

            override fun decode(reader: ProtoReader): ViewRequest {
                var url: String? = null
                var tracking: TrackingParameters? = null
                // forEachTag collects unrecognized tags through readUnknownField and returns them
                // as bytes. A repeated tag keeps its last value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> url = ProtoAdapter.STRING.decode(reader)
                        2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // A missing url or tracking throws here, so no ViewRequest is built with a
                // required field unset.
                return ViewRequest(
                    url = url ?: throw missingRequiredFields(url, "url"),
                    tracking = tracking ?: throw missingRequiredFields(tracking, "tracking"),
                    unknownFields = unknownFields,
                )
            }

            // Only tracking goes through redaction. The url is copied as it is, and unknown fields
            // are dropped.
            override fun redact(value: ViewRequest): ViewRequest =
                ViewRequest(
                    url = value.url,
                    tracking = TrackingParameters.ADAPTER.redact(value.tracking),
                    unknownFields = ByteString.EMPTY,
                )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ViewRequest> = AndroidMessage.newCreator(ADAPTER)
    }

    override fun newBuilder(): Nothing = throw AssertionError(
        "Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin",
    )

    /**
     * Unknown bytes take part in equality, so messages that differ only in unrecognized tags
     * compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ViewRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (url != other.url) return false
        if (tracking != other.tracking) return false
        return true
    }

    /**
     * The hash is cached in the inherited field, which the val fields allow. A computed value of 0
     * looks uncached and is recomputed on each call. The formula is (unknownFields*37 + url)*37 +
     * tracking.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + url.hashCode()
            result = result * 37 + tracking.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The url passes through sanitize, which escapes characters such as commas and braces that
        // would otherwise blur the field boundaries in this string. Tracking relies on its own
        // toString.
        result += """url=${sanitize(url)}"""
        result += """tracking=$tracking"""
        return result.joinToString(prefix = "ViewRequest{", separator = ", ", postfix = "}")
    }
}
