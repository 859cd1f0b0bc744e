/*
 * Defines the Mintegral adapter's ad-request extension as a Wire proto2 message, along with its
 * ProtoAdapter. It holds four optional strings plus an orientation at tag 2, which Orientation's
 * own adapter writes and reads. encodedSize, encode and decode must agree on tags 1 to 5 and on
 * their adapters, because a size that differs from the written bytes corrupts an enclosing
 * message's length prefix. Unrecognised tags are kept in unknownFields and written back last, and
 * redact and copy drop them.
 */
package io.privonor.wave.api.ext.adapter.mintegral.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import io.privonor.wave.Orientation
import okio.ByteString

/** What an ad request tells the SSP about the Mintegral adapter: its buyer uid (the bidding token), the screen's orientation, the adapter's version and the app at Mintegral. */
class MintegralRequestAdExt(
    val buyer_uid: String? = null,
    val orientation: Orientation? = null,
    val sdk_version: String? = null,
    val app_key: String? = null,
    val app_id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<MintegralRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin and throws for Java callers, so messages are built with the constructor
     * or copy.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Compares all five fields plus the unknown bytes. orientation is compared with Orientation's
     * own equals.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is MintegralRequestAdExt && unknownFields == other.unknownFields && buyer_uid == other.buyer_uid && orientation == other.orientation && sdk_version == other.sdk_version && app_key == other.app_key && app_id == other.app_id

    /**
     * Recomputed on every call: r * 37 plus each field's hash, with 0 for a null field, in
     * constructor order.
     */
    override fun hashCode(): Int {
        var result = unknownFields.hashCode()
        result = result * 37 + (buyer_uid?.hashCode() ?: 0)
        result = result * 37 + (orientation?.hashCode() ?: 0)
        result = result * 37 + (sdk_version?.hashCode() ?: 0)
        result = result * 37 + (app_key?.hashCode() ?: 0)
        result = result * 37 + (app_id?.hashCode() ?: 0)
        return result
    }

    /**
     * Shows all five fields; unknownFields is left out.
     */
    override fun toString(): String = "MintegralRequestAdExt{buyer_uid=$buyer_uid, orientation=$orientation, sdk_version=$sdk_version, app_key=$app_key, app_id=$app_id}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MintegralRequestAdExt> = object : ProtoAdapter<MintegralRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            MintegralRequestAdExt::class,
            "type.googleapis.com/ext.adapter.mintegral.v1.MintegralRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/mintegral/v1/mintegral.proto",
        ) {
            // Null fields add nothing. The orientation's share is whatever Orientation.ADAPTER
            // reports for tag 2, and each string costs a key byte, a length prefix and its UTF-8
            // bytes.
            override fun encodedSize(value: MintegralRequestAdExt): Int = value.unknownFields.size +
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.buyer_uid) +
                Orientation.ADAPTER.encodedSizeWithTag(2, value.orientation) +
                ProtoAdapter.STRING.encodedSizeWithTag(3, value.sdk_version) +
                ProtoAdapter.STRING.encodedSizeWithTag(4, value.app_key) +
                ProtoAdapter.STRING.encodedSizeWithTag(5, value.app_id)

            // Writes in tag order, matching encodedSize, then appends the unknown bytes kept by
            // decode.
            override fun encode(writer: ProtoWriter, value: MintegralRequestAdExt) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.buyer_uid)
                Orientation.ADAPTER.encodeWithTag(writer, 2, value.orientation)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sdk_version)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_key)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.app_id)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): MintegralRequestAdExt {
                var buyer_uid: String? = null
                var orientation: Orientation? = null
                var sdk_version: String? = null
                var app_key: String? = null
                var app_id: String? = null
                // forEachTag returns the bytes of every tag sent to readUnknownField; a repeated
                // tag keeps its last value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> buyer_uid = ProtoAdapter.STRING.decode(reader)
                        // Decoding is left entirely to Orientation.ADAPTER, so that adapter
                        // decides how an unrecognised value is handled.
                        2 -> orientation = Orientation.ADAPTER.decode(reader)
                        3 -> sdk_version = ProtoAdapter.STRING.decode(reader)
                        4 -> app_key = ProtoAdapter.STRING.decode(reader)
                        5 -> app_id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MintegralRequestAdExt(buyer_uid, orientation, sdk_version, app_key, app_id, unknownFields)
            }

            // Drops only the unknown bytes; the buyer uid, app key and the other fields are kept.
            override fun redact(value: MintegralRequestAdExt): MintegralRequestAdExt = value.copy()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MintegralRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }

    /**
     * Keeps every known field and always clears unknownFields.
     */
    fun copy() = MintegralRequestAdExt(buyer_uid, orientation, sdk_version, app_key, app_id, ByteString.EMPTY)
}
