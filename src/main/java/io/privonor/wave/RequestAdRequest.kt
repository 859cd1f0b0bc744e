/*
 * Defines the protobuf message for an ad request, built on the Wire library's AndroidMessage so it
 * can be encoded, decoded and passed through an Android Parcel. Five fields are required (bid
 * request, SDK, session, placement config id and request id) and four are optional nested
 * messages. The companion ADAPTER does the wire work: encodedSize, the forward and reverse
 * encoders and decode all use the same tag numbers, and decode enforces the required fields. Bytes
 * under tags it does not know are kept in unknownFields, which count in equals, hashCode and
 * encoding but are dropped by redact.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Holds one immutable request. Each field's WireField tag must match the tag the adapter uses for
 * it. Tag 3 belongs to no field, so bytes under tag 3 end up in unknownFields.
 */
public class RequestAdRequest(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.ssp.service.v1.BidRequest#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 0
    )
    public val bid_request: BidRequest,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.sdk.v1.SDK#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 1
    )
    public val sdk: SDK,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.shared.sdk.v1.Session#ADAPTER",
        label = WireField.Label.REQUIRED,
        schemaIndex = 2
    )
    public val session: Session,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 3
    )
    public val placement_config_id: String,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
        schemaIndex = 4
    )
    public val request_id: String,
    @field:WireField(
        tag = 7,
        adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdExt#ADAPTER",
        schemaIndex = 5
    )
    public val ext: RequestAdExt? = null,
    @field:WireField(
        tag = 8,
        adapter = "io.privonor.wave.api.shared.ua.v1.UA#ADAPTER",
        schemaIndex = 6
    )
    public val ua: UA? = null,
    @field:WireField(
        tag = 9,
        adapter = "io.privonor.wave.api.shared.wrapper.v1.Wrapper#ADAPTER",
        schemaIndex = 7
    )
    public val wrapper: Wrapper? = null,
    @field:WireField(
        tag = 10,
        adapter = "io.privonor.wave.api.ssp.service.v1.Consent#ADAPTER",
        schemaIndex = 8
    )
    public val consent: Consent? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<RequestAdRequest, Nothing>(ADAPTER, unknownFields) {
    // Always throws AssertionError, so create instances through the constructor instead of a
    // builder.
    override fun newBuilder(): Nothing = throw
            AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Compares every field plus unknownFields, so two requests with the same fields but different
    // unknown bytes are not equal.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is RequestAdRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (bid_request != other.bid_request) return false
        if (sdk != other.sdk) return false
        if (session != other.session) return false
        if (placement_config_id != other.placement_config_id) return false
        if (request_id != other.request_id) return false
        if (ext != other.ext) return false
        if (ua != other.ua) return false
        if (wrapper != other.wrapper) return false
        if (consent != other.consent) return false
        return true
    }

    // Caches the result in the inherited hashCode field, where 0 means not yet computed, so a hash
    // that works out to exactly 0 is recomputed on every call.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies the running result by 37 and adds the next field's hash, so
            // field order matters; an absent optional field adds 0.
            result = result * 37 + bid_request.hashCode()
            result = result * 37 + sdk.hashCode()
            result = result * 37 + session.hashCode()
            result = result * 37 + placement_config_id.hashCode()
            result = result * 37 + request_id.hashCode()
            result = result * 37 + (ext?.hashCode() ?: 0)
            result = result * 37 + (ua?.hashCode() ?: 0)
            result = result * 37 + (wrapper?.hashCode() ?: 0)
            result = result * 37 + (consent?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    // Lists the required fields always and the optional ones only when set. The strings go through
    // sanitize, which escapes characters such as commas and braces so they can't be mistaken for
    // the separators.
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """bid_request=$bid_request"""
        result += """sdk=$sdk"""
        result += """session=$session"""
        result += """placement_config_id=${sanitize(placement_config_id)}"""
        result += """request_id=${sanitize(request_id)}"""
        if (ext != null) result += """ext=$ext"""
        if (ua != null) result += """ua=$ua"""
        if (wrapper != null) result += """wrapper=$wrapper"""
        if (consent != null) result += """consent=$consent"""
        return result.joinToString(prefix = "RequestAdRequest{", separator = ", ", postfix = "}")
    }

    public companion object {
        /**
         * ADAPTER is a static field for Java callers and for the WireField annotations, which name
         * adapters as Class#ADAPTER. It declares length-delimited encoding and proto2 syntax.
         */
        @JvmField
        public val ADAPTER: ProtoAdapter<RequestAdRequest> = object : ProtoAdapter<RequestAdRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            RequestAdRequest::class,
            "type.googleapis.com/ssp.service.v1.RequestAdRequest",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto"
        ) {
            // Sums the bytes of every tagged field plus unknownFields, and a null optional field
            // adds 0. For example, request_id = "abc" under tag 6 costs 5 bytes: one key byte, one
            // length byte and three content bytes.
            public override fun encodedSize(`value`: RequestAdRequest): Int {
                var size = `value`.unknownFields.size
                size += BidRequest.ADAPTER.encodedSizeWithTag(1, `value`.bid_request)
                size += SDK.ADAPTER.encodedSizeWithTag(2, `value`.sdk)
                size += Session.ADAPTER.encodedSizeWithTag(4, `value`.session)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, `value`.placement_config_id)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, `value`.request_id)
                size += RequestAdExt.ADAPTER.encodedSizeWithTag(7, `value`.ext)
                size += UA.ADAPTER.encodedSizeWithTag(8, `value`.ua)
                size += Wrapper.ADAPTER.encodedSizeWithTag(9, `value`.wrapper)
                size += Consent.ADAPTER.encodedSizeWithTag(10, `value`.consent)
                return size
            }

            // Writes the fields in ascending tag order, and null optional fields write nothing.
            // The bytes written must add up to encodedSize, because a length-delimited parent
            // writes that size as this message's length.
            public override fun encode(writer: ProtoWriter, `value`: RequestAdRequest) {
                BidRequest.ADAPTER.encodeWithTag(writer, 1, `value`.bid_request)
                SDK.ADAPTER.encodeWithTag(writer, 2, `value`.sdk)
                Session.ADAPTER.encodeWithTag(writer, 4, `value`.session)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, `value`.placement_config_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, `value`.request_id)
                RequestAdExt.ADAPTER.encodeWithTag(writer, 7, `value`.ext)
                UA.ADAPTER.encodeWithTag(writer, 8, `value`.ua)
                Wrapper.ADAPTER.encodeWithTag(writer, 9, `value`.wrapper)
                Consent.ADAPTER.encodeWithTag(writer, 10, `value`.consent)
                // Unknown fields are written after the known ones, so a round trip keeps the bytes
                // the adapter did not recognize.
                writer.writeBytes(`value`.unknownFields)
            }

            // ReverseProtoWriter fills its buffer from the end, so the steps run in the exact
            // reverse of the forward encoder to give the same byte order: unknownFields come first
            // here and tag 1 comes last.
            public override fun encode(writer: ReverseProtoWriter, `value`: RequestAdRequest) {
                writer.writeBytes(`value`.unknownFields)
                Consent.ADAPTER.encodeWithTag(writer, 10, `value`.consent)
                Wrapper.ADAPTER.encodeWithTag(writer, 9, `value`.wrapper)
                UA.ADAPTER.encodeWithTag(writer, 8, `value`.ua)
                RequestAdExt.ADAPTER.encodeWithTag(writer, 7, `value`.ext)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, `value`.request_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, `value`.placement_config_id)
                Session.ADAPTER.encodeWithTag(writer, 4, `value`.session)
                SDK.ADAPTER.encodeWithTag(writer, 2, `value`.sdk)
                BidRequest.ADAPTER.encodeWithTag(writer, 1, `value`.bid_request)
            }

            // Reads the tags in any order. If a tag repeats, the later value replaces the earlier
            // one, because each branch just reassigns its variable.
            public override fun decode(reader: ProtoReader): RequestAdRequest {
                var bid_request: BidRequest? = null
                var sdk: SDK? = null
                var session: Session? = null
                var placement_config_id: String? = null
                var request_id: String? = null
                var ext: RequestAdExt? = null
                var ua: UA? = null
                var wrapper: Wrapper? = null
                var consent: Consent? = null
                // forEachTag runs the block once per field and returns the bytes saved by
                // readUnknownField, which become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> bid_request = BidRequest.ADAPTER.decode(reader)
                        2 -> sdk = SDK.ADAPTER.decode(reader)
                        4 -> session = Session.ADAPTER.decode(reader)
                        5 -> placement_config_id = ProtoAdapter.STRING.decode(reader)
                        6 -> request_id = ProtoAdapter.STRING.decode(reader)
                        7 -> ext = RequestAdExt.ADAPTER.decode(reader)
                        8 -> ua = UA.ADAPTER.decode(reader)
                        9 -> wrapper = Wrapper.ADAPTER.decode(reader)
                        10 -> consent = Consent.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // A required field that is still null throws the exception built by
                // missingRequiredFields, which names the field, so a message that lacks request_id
                // fails to decode. Optional fields may stay null.
                return RequestAdRequest(
                    bid_request = bid_request ?: throw missingRequiredFields(bid_request,
                            "bid_request"),
                    sdk = sdk ?: throw missingRequiredFields(sdk, "sdk"),
                    session = session ?: throw missingRequiredFields(session, "session"),
                    placement_config_id = placement_config_id
                            ?: throw missingRequiredFields(placement_config_id,
                                    "placement_config_id"),
                    request_id = request_id ?: throw missingRequiredFields(request_id,
                            "request_id"),
                    ext = ext,
                    ua = ua,
                    wrapper = wrapper,
                    consent = consent,
                    unknownFields = unknownFields
                )
            }

            // Builds a copy in which the nested messages go through their own adapters' redact,
            // the two string ids are copied unchanged and unknownFields become empty.
            public override fun redact(`value`: RequestAdRequest): RequestAdRequest = RequestAdRequest(
                bid_request = BidRequest.ADAPTER.redact(`value`.bid_request),
                sdk = SDK.ADAPTER.redact(`value`.sdk),
                session = Session.ADAPTER.redact(`value`.session),
                placement_config_id = `value`.placement_config_id,
                request_id = `value`.request_id,
                ext = `value`.ext?.let(RequestAdExt.ADAPTER::redact),
                ua = `value`.ua?.let(UA.ADAPTER::redact),
                wrapper = `value`.wrapper?.let(Wrapper.ADAPTER::redact),
                consent = `value`.consent?.let(Consent.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Lets the message travel in a Parcel, since AndroidMessage's creator decodes the parceled
         * bytes with ADAPTER.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<RequestAdRequest> = AndroidMessage.newCreator(ADAPTER)
    }
}
