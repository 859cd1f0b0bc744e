/*
 * Defines an immutable proto2 ad-request message in the Wire style, for the Android platform. It
 * holds five required fields (bid request, SDK, session, placement config id and request id), four
 * optional nested messages, and the raw bytes of any fields it does not recognise. The companion
 * ADAPTER is the single path between objects and wire bytes: encodedSize and encode write fields
 * in tag order, decode rebuilds an instance, and redact strips it down. CREATOR reuses that same
 * adapter for Parcel transfer. Equality, hashing and toString all cover the unknown bytes or the
 * declared fields, so values behave as data.
 */
package io.privonor.wave.api.ssp.service.v1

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
import io.privonor.wave.api.shared.sdk.v1.SDK
import io.privonor.wave.api.shared.sdk.v1.Session
import io.privonor.wave.api.shared.ua.v1.UA
import io.privonor.wave.api.shared.wrapper.v1.Wrapper
import okio.ByteString

/**
 * Field numbers jump from 2 to 4, so a tag 3 on the wire has no property here and is kept only
 * inside unknownFields. The REQUIRED label matches the non-null types: no instance can exist
 * without bid_request, sdk, session, placement_config_id and request_id.
 */
class RequestAdRequest(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.ssp.service.v1.BidRequest#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val bid_request: BidRequest,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.sdk.v1.SDK#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val sdk: SDK,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.shared.sdk.v1.Session#ADAPTER",
        label = WireField.Label.REQUIRED
    )
    val session: Session,
    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    val placement_config_id: String,
    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    val request_id: String,
    @field:WireField(
        tag = 7,
        adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdExt#ADAPTER"
    )
    val ext: RequestAdExt? = null,
    @field:WireField(
        tag = 8,
        adapter = "io.privonor.wave.api.shared.ua.v1.UA#ADAPTER"
    )
    val ua: UA? = null,
    @field:WireField(
        tag = 9,
        adapter = "io.privonor.wave.api.shared.wrapper.v1.Wrapper#ADAPTER"
    )
    val wrapper: Wrapper? = null,
    @field:WireField(
        tag = 10,
        adapter = "io.privonor.wave.api.ssp.service.v1.Consent#ADAPTER"
    )
    val consent: Consent? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<RequestAdRequest, Nothing>(ADAPTER, unknownFields) {
    // The builder type parameter is Nothing, so no builder exists. This override is hidden from
    // Kotlin callers so that copy is the way to derive a changed message.
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    // Any Java caller that reaches this gets an AssertionError rather than a builder.
    override fun newBuilder(): Nothing = throw AssertionError()

    // Every parameter defaults to the current value, so naming one argument changes only that
    // field. unknownFields are carried over unless they are passed explicitly.
    fun copy(
        bid_request: BidRequest = this.bid_request,
        sdk: SDK = this.sdk,
        session: Session = this.session,
        placement_config_id: String = this.placement_config_id,
        request_id: String = this.request_id,
        ext: RequestAdExt? = this.ext,
        ua: UA? = this.ua,
        wrapper: Wrapper? = this.wrapper,
        consent: Consent? = this.consent,
        unknownFields: ByteString = this.unknownFields
    ): RequestAdRequest = RequestAdRequest(bid_request, sdk, session, placement_config_id, request_id,
        ext, ua, wrapper, consent, unknownFields)

    // unknownFields are compared before the declared fields. Two messages with identical
    // properties but different unrecognised bytes are therefore unequal.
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

    // The hash is cached in the base class, with 0 meaning "not yet computed". A message whose
    // hash really comes out as 0 is recomputed on every call.
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            // Each step multiplies the running total by 37 before adding the next hash. For
            // example, starting hashes of 1 and then 2 give 1*37+2 = 39. An absent optional field
            // still costs a multiply but adds 0, so the order of fields matters.
            result = unknownFields.hashCode()
            result = result * 37 + bid_request.hashCode()
            result = result * 37 + sdk.hashCode()
            result = result * 37 + session.hashCode()
            result = result * 37 + placement_config_id.hashCode()
            result = result * 37 + request_id.hashCode()
            result = result * 37 + (ext?.hashCode() ?: 0)
            result = result * 37 + (ua?.hashCode() ?: 0)
            result = result * 37 + (wrapper?.hashCode() ?: 0)
            result = result * 37 + (consent?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    // Required fields always appear, while optional ones appear only when non-null and
    // unknownFields never do. The output has the shape "RequestAdRequest{bid_request=..., sdk=...,
    // ...}".
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """bid_request=$bid_request"""
        result += """sdk=$sdk"""
        result += """session=$session"""
        // The two string ids go through sanitize before they are joined into the text.
        result += """placement_config_id=${sanitize(placement_config_id)}"""
        result += """request_id=${sanitize(request_id)}"""
        if (ext != null) result += """ext=$ext"""
        if (ua != null) result += """ua=$ua"""
        if (wrapper != null) result += """wrapper=$wrapper"""
        if (consent != null) result += """consent=$consent"""
        return result.joinToString(prefix = "RequestAdRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        /**
         * The adapter describes the message as length-delimited proto2, under the type URL shown.
         * Encode, decode, size, redact and Parcel support all route through this one object.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<RequestAdRequest> = object : ProtoAdapter<RequestAdRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            RequestAdRequest::class,
            "type.googleapis.com/ssp.service.v1.RequestAdRequest",
            Syntax.PROTO_2,
            null
        ) {
            // The result must equal the byte count that encode produces, since writers size nested
            // messages before writing them. A null optional field adds nothing, and unknownFields
            // add their raw length.
            override fun encodedSize(value: RequestAdRequest): Int {
                var size = value.unknownFields.size
                size += BidRequest.ADAPTER.encodedSizeWithTag(1, value.bid_request)
                size += SDK.ADAPTER.encodedSizeWithTag(2, value.sdk)
                size += Session.ADAPTER.encodedSizeWithTag(4, value.session)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.placement_config_id)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.request_id)
                size += RequestAdExt.ADAPTER.encodedSizeWithTag(7, value.ext)
                size += UA.ADAPTER.encodedSizeWithTag(8, value.ua)
                size += Wrapper.ADAPTER.encodedSizeWithTag(9, value.wrapper)
                size += Consent.ADAPTER.encodedSizeWithTag(10, value.consent)
                return size
            }

            // Fields are written in ascending tag order, and the preserved unknown bytes are
            // appended unchanged at the end. A null optional field writes no bytes.
            override fun encode(writer: ProtoWriter, value: RequestAdRequest) {
                BidRequest.ADAPTER.encodeWithTag(writer, 1, value.bid_request)
                SDK.ADAPTER.encodeWithTag(writer, 2, value.sdk)
                Session.ADAPTER.encodeWithTag(writer, 4, value.session)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.placement_config_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.request_id)
                RequestAdExt.ADAPTER.encodeWithTag(writer, 7, value.ext)
                UA.ADAPTER.encodeWithTag(writer, 8, value.ua)
                Wrapper.ADAPTER.encodeWithTag(writer, 9, value.wrapper)
                Consent.ADAPTER.encodeWithTag(writer, 10, value.consent)
                writer.writeBytes(value.unknownFields)
            }

            // Everything is collected into nullable locals first, because tags can arrive in any
            // order. If a tag occurs more than once, the later assignment replaces the earlier
            // value.
            override fun decode(reader: ProtoReader): RequestAdRequest {
                var bid_request: BidRequest? = null
                var sdk: SDK? = null
                var session: Session? = null
                var placement_config_id: String? = null
                var request_id: String? = null
                var ext: RequestAdExt? = null
                var ua: UA? = null
                var wrapper: Wrapper? = null
                var consent: Consent? = null
                // forEachTag runs the block once per field, then returns the bytes that
                // readUnknownField gathered for tags not matched below.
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
                // If any required field never arrived, decoding fails with the exception from
                // missingRequiredFields naming that field, and no partial message is returned.
                // Optional fields simply stay null.
                return RequestAdRequest(
                    bid_request = bid_request ?: throw missingRequiredFields(bid_request, "bid_request"),
                    sdk = sdk ?: throw missingRequiredFields(sdk, "sdk"),
                    session = session ?: throw missingRequiredFields(session, "session"),
                    placement_config_id = placement_config_id ?: throw missingRequiredFields(placement_config_id, "placement_config_id"),
                    request_id = request_id ?: throw missingRequiredFields(request_id, "request_id"),
                    ext = ext,
                    ua = ua,
                    wrapper = wrapper,
                    consent = consent,
                    unknownFields = unknownFields
                )
            }

            // Nested messages are redacted through their own adapters, and null optionals stay
            // null. The two string ids are kept as they are, while unknownFields are always
            // cleared.
            override fun redact(value: RequestAdRequest): RequestAdRequest = value.copy(
                bid_request = BidRequest.ADAPTER.redact(value.bid_request),
                sdk = SDK.ADAPTER.redact(value.sdk),
                session = Session.ADAPTER.redact(value.session),
                ext = value.ext?.let(RequestAdExt.ADAPTER::redact),
                ua = value.ua?.let(UA.ADAPTER::redact),
                wrapper = value.wrapper?.let(Wrapper.ADAPTER::redact),
                consent = value.consent?.let(Consent.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcel transfer serialises the message with ADAPTER, so it follows the same field rules
         * as decode.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RequestAdRequest> = AndroidMessage.newCreator(ADAPTER)

        /**
         * This fixed value keeps Java serialization of this class pinned to version 0.
         */
        private const val serialVersionUID: Long = 0L
    }
}
