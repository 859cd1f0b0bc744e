/*
 * Defines the Meta adapter's ad-request extension as a Wire proto2 message of three optional
 * strings, along with its ProtoAdapter. encode writes tags 1 to 3 in order, skipping nulls, then
 * appends the unknown bytes that decode collected; encodedSize adds up the same parts. redact and
 * copy both keep the three fields and drop the unknown bytes. CREATOR carries the message through
 * an Android Parcel by way of ADAPTER.
 */
package io.privonor.wave.api.ext.adapter.meta.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/** What an ad request tells the SSP about the Meta adapter: its bidder token and the app at Meta. */
class MetaRequestAdExt(
    val bidder_token: String? = null,
    val app_id: String? = null,
    val platform_id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<MetaRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin and throws for Java callers, so use the constructor or copy.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Unknown bytes count toward equality, so messages with equal fields but different unknown
     * tags are not equal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is MetaRequestAdExt && unknownFields == other.unknownFields && bidder_token == other.bidder_token && app_id == other.app_id && platform_id == other.platform_id

    /**
     * Recomputed on every call rather than cached: r * 37 plus each field's hash, with 0 for a
     * null field.
     */
    override fun hashCode(): Int {
        var result = unknownFields.hashCode()
        result = result * 37 + (bidder_token?.hashCode() ?: 0)
        result = result * 37 + (app_id?.hashCode() ?: 0)
        result = result * 37 + (platform_id?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MetaRequestAdExt{bidder_token=$bidder_token, app_id=$app_id, platform_id=$platform_id}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MetaRequestAdExt> = object : ProtoAdapter<MetaRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            MetaRequestAdExt::class,
            "type.googleapis.com/ext.adapter.meta.v1.MetaRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/meta/v1/meta.proto",
        ) {
            // Example: a bidder_token of "xy" with the other fields null costs 1 key byte, 1
            // length byte and 2 bytes, so 4, plus any unknown bytes.
            override fun encodedSize(value: MetaRequestAdExt): Int = value.unknownFields.size +
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.bidder_token) +
                ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_id) +
                ProtoAdapter.STRING.encodedSizeWithTag(3, value.platform_id)

            override fun encode(writer: ProtoWriter, value: MetaRequestAdExt) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.bidder_token)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_id)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.platform_id)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): MetaRequestAdExt {
                var bidder_token: String? = null
                var app_id: String? = null
                var platform_id: String? = null
                // Unrecognised tags are collected into the returned bytes, and a repeated tag
                // keeps its last value.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> bidder_token = ProtoAdapter.STRING.decode(reader)
                        2 -> app_id = ProtoAdapter.STRING.decode(reader)
                        3 -> platform_id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return MetaRequestAdExt(bidder_token, app_id, platform_id, unknownFields)
            }

            // Only unknownFields is cleared; the bidder token and both ids are kept.
            override fun redact(value: MetaRequestAdExt): MetaRequestAdExt = value.copy()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MetaRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }

    /**
     * Takes no arguments, unlike a data class copy, and always clears unknownFields; redact
     * depends on this.
     */
    fun copy() = MetaRequestAdExt(bidder_token, app_id, platform_id, ByteString.EMPTY)
}
