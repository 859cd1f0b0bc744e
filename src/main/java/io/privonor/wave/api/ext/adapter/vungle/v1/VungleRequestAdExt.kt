/*
 * Defines the Vungle adapter's ad-request extension as a Wire proto2 message of four optional
 * strings at tags 1 to 4, along with its ProtoAdapter. encodedSize and encode walk the same tags
 * in the same order and skip null fields, and both add the unknown bytes that decode kept for
 * unrecognised tags. redact and copy rebuild the message without those bytes. CREATOR carries the
 * message through an Android Parcel by way of ADAPTER.
 */
package io.privonor.wave.api.ext.adapter.vungle.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/** What an ad request tells the SSP about the Vungle adapter: the app at Vungle and its bidding token. */
class VungleRequestAdExt(
    val app_id: String? = null,
    val sdk_version: String? = null,
    val bidding_token: String? = null,
    val placement_reference_id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<VungleRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin and throws for Java callers, so use the constructor or copy.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equality needs all four strings and the unknown bytes to match.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is VungleRequestAdExt && unknownFields == other.unknownFields && app_id == other.app_id && sdk_version == other.sdk_version && bidding_token == other.bidding_token && placement_reference_id == other.placement_reference_id

    /**
     * Recomputed on every call: r * 37 plus each field's hash, with 0 for a null field.
     */
    override fun hashCode(): Int {
        var result = unknownFields.hashCode()
        result = result * 37 + (app_id?.hashCode() ?: 0)
        result = result * 37 + (sdk_version?.hashCode() ?: 0)
        result = result * 37 + (bidding_token?.hashCode() ?: 0)
        result = result * 37 + (placement_reference_id?.hashCode() ?: 0)
        return result
    }

    /**
     * Shows the four fields; unknownFields is left out.
     */
    override fun toString(): String = "VungleRequestAdExt{app_id=$app_id, sdk_version=$sdk_version, bidding_token=$bidding_token, placement_reference_id=$placement_reference_id}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VungleRequestAdExt> = object : ProtoAdapter<VungleRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            VungleRequestAdExt::class,
            "type.googleapis.com/ext.adapter.vungle.v1.VungleRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/vungle/v1/vungle.proto",
        ) {
            // Example: a placement_reference_id of "p1" with the rest null costs 1 key byte, 1
            // length byte and 2 bytes, so 4, plus any unknown bytes.
            override fun encodedSize(value: VungleRequestAdExt): Int = value.unknownFields.size +
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.app_id) +
                ProtoAdapter.STRING.encodedSizeWithTag(2, value.sdk_version) +
                ProtoAdapter.STRING.encodedSizeWithTag(3, value.bidding_token) +
                ProtoAdapter.STRING.encodedSizeWithTag(4, value.placement_reference_id)

            // The write order matches encodedSize, with the unknown bytes last.
            override fun encode(writer: ProtoWriter, value: VungleRequestAdExt) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.app_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sdk_version)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.bidding_token)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.placement_reference_id)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): VungleRequestAdExt {
                var app_id: String? = null
                var sdk_version: String? = null
                var bidding_token: String? = null
                var placement_reference_id: String? = null
                // Unrecognised tags are read into the returned bytes, and a repeated tag keeps its
                // last value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> app_id = ProtoAdapter.STRING.decode(reader)
                        2 -> sdk_version = ProtoAdapter.STRING.decode(reader)
                        // The bidding token is read like every other field, as a string; no other
                        // check is made here.
                        3 -> bidding_token = ProtoAdapter.STRING.decode(reader)
                        4 -> placement_reference_id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields that never appear stay null.
                return VungleRequestAdExt(app_id, sdk_version, bidding_token, placement_reference_id, unknownFields)
            }

            // Drops only the unknown bytes; the bidding token and the other fields are kept.
            override fun redact(value: VungleRequestAdExt): VungleRequestAdExt = value.copy()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VungleRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }

    /**
     * Keeps all four fields and always clears unknownFields; redact depends on this.
     */
    fun copy() = VungleRequestAdExt(app_id, sdk_version, bidding_token, placement_reference_id, ByteString.EMPTY)
}
