/*
 * Wire protobuf message for a click, with a required url, a required TrackingParameters and an
 * optional directClickUrl flag, plus any unknown fields kept from decoding. The companion ADAPTER
 * handles all wire work: encodedSize, both encode paths and decode walk tags 1 to 3. CREATOR is
 * built from that adapter, so parcelling goes through the same proto bytes. equals, hashCode and
 * toString cover the three fields together with unknownFields.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

class ClickRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0,
    )
    @JvmField
    val url: String,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1,
    )
    @JvmField
    val tracking: TrackingParameters,
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        schemaIndex = 2,
    )
    @JvmField
    val directClickUrl: Boolean?,
    unknownFields: okio.ByteString,
) : AndroidMessage<ClickRequest, Nothing>(ADAPTER, unknownFields) {

    /**
     * Always throws, so there is no builder to copy through; new values are made by calling the
     * constructor directly.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ClickRequest) return false
        // Unknown fields take part in equality, so two messages with the same three fields but
        // different preserved unknown bytes are not equal.
        if (unknownFields != other.unknownFields) return false
        if (url != other.url) return false
        if (tracking != other.tracking) return false
        if (directClickUrl != other.directClickUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // message whose hash really comes out as 0 recomputes it on every call.
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field is folded in as result * 37 + its hash, starting from unknownFields, with
            // a null directClickUrl counting as 0.
            result = result * 37 + url.hashCode()
            result = result * 37 + tracking.hashCode()
            result = result * 37 + (directClickUrl?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // The url goes through sanitize before printing, and direct_click_url is left out entirely
        // when null.
        result += "url=${sanitize(url)}"
        result += "tracking=$tracking"
        if (directClickUrl != null) result += "direct_click_url=$directClickUrl"
        return result.joinToString(prefix = "ClickRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ClickRequest> = object : ProtoAdapter<ClickRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            ClickRequest::class, 
            "type.googleapis.com/s2s_wrapper.service.v1.ClickRequest", 
            Syntax.PROTO_2, 
            null, 
            "s2s_wrapper/service/v1/service.proto"
        ) {
            override fun encodedSize(value: ClickRequest): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.url)
                size += TrackingParameters.ADAPTER.encodedSizeWithTag(2, value.tracking)
                // Wire's encodedSizeWithTag gives 0 for a null value, so an unset directClickUrl
                // adds nothing, matching encode, which writes no tag 3 for null.
                size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.directClickUrl)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ClickRequest) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.directClickUrl)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, value: ClickRequest) {
                // ReverseProtoWriter fills its buffer from the end, so fields are written in
                // reverse here to give the same byte order as the forward encode: tag 1, 2, 3,
                // then unknown fields.
                writer.writeBytes(value.unknownFields)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.directClickUrl)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 2, value.tracking)
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
            }

            override fun decode(reader: ProtoReader): ClickRequest {
                var url: String? = null
                var tracking: TrackingParameters? = null
                var directClickUrl: Boolean? = null
                // Unrecognised tags are read into the returned unknownFields; a repeated known tag
                // overwrites the earlier value, so the last occurrence wins, including for
                // tracking.
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    1 -> url = ProtoAdapter.STRING.decode(reader)
                    2 -> tracking = TrackingParameters.ADAPTER.decode(reader)
                    3 -> directClickUrl = ProtoAdapter.BOOL.decode(reader)
                    else -> reader.readUnknownField(tag)
                } }
                // A payload without tag 1 or tag 2 fails here with the exception built by
                // missingRequiredFields, while directClickUrl may stay null.
                return ClickRequest(
                    url = url ?: throw missingRequiredFields(url, "url"),
                    tracking = tracking ?: throw missingRequiredFields(tracking, "tracking"),
                    directClickUrl = directClickUrl,
                    unknownFields = unknownFields
                )
            }

            // Keeps url and directClickUrl, redacts the nested tracking through its own adapter
            // and drops all unknown fields.
            override fun redact(value: ClickRequest): ClickRequest {
                val tracking = TrackingParameters.ADAPTER.redact(value.tracking)
                return ClickRequest(value.url, tracking, value.directClickUrl, ByteString.EMPTY)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ClickRequest> = AndroidMessage.newCreator(ADAPTER)
    }
}
