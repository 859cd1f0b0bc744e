/*
 * Defines the Pangle adapter's ad-request extension as a Wire proto2 message, with a ProtoAdapter
 * for each of its two levels. The outer message holds a nested AppInfo at tag 1 and a bidding
 * token string at tag 2. The outer adapter hands the app field to AppInfo.ADAPTER, which writes it
 * as a length-delimited submessage, so the outer encodedSize depends on the inner one being exact.
 * Both levels keep unknown tags as raw bytes and write them back after their known fields; redact
 * and copy drop those bytes at the level they are called on.
 */
package io.privonor.wave.api.ext.adapter.pangle.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/** What an ad request tells the SSP about the Pangle adapter: the app at Pangle and its bidding token. */
class PangleRequestAdExt(
    val app: AppInfo? = null,
    val bidding_token: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<PangleRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin and throws for Java callers, so use the constructor or copy.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * app is compared with AppInfo's equals, which includes the nested unknown bytes.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is PangleRequestAdExt && unknownFields == other.unknownFields && app == other.app && bidding_token == other.bidding_token

    /**
     * Recomputed on every call; app contributes AppInfo's own hash, or 0 when null.
     */
    override fun hashCode(): Int {
        var result = unknownFields.hashCode()
        result = result * 37 + (app?.hashCode() ?: 0)
        result = result * 37 + (bidding_token?.hashCode() ?: 0)
        return result
    }

    /**
     * app is shown through AppInfo's toString; neither level shows its unknown bytes.
     */
    override fun toString(): String = "PangleRequestAdExt{app=$app, bidding_token=$bidding_token}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PangleRequestAdExt> = object : ProtoAdapter<PangleRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            PangleRequestAdExt::class,
            "type.googleapis.com/ext.adapter.pangle.v1.PangleRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/pangle/v1/pangle.proto",
        ) {
            // AppInfo's share is a key byte, a length prefix and its own encodedSize. Example:
            // app_id "ab" with app_name null gives an inner 4 bytes, so 1 + 1 + 4 = 6 here.
            override fun encodedSize(value: PangleRequestAdExt): Int = value.unknownFields.size +
                AppInfo.ADAPTER.encodedSizeWithTag(1, value.app) +
                ProtoAdapter.STRING.encodedSizeWithTag(2, value.bidding_token)

            // Tag 1 goes first, then tag 2, then the unknown bytes, matching the order encodedSize
            // counts.
            override fun encode(writer: ProtoWriter, value: PangleRequestAdExt) {
                AppInfo.ADAPTER.encodeWithTag(writer, 1, value.app)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.bidding_token)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PangleRequestAdExt {
                var app: AppInfo? = null
                var bidding_token: String? = null
                // Unrecognised tags are gathered into the bytes that forEachTag returns.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // AppInfo.ADAPTER reads only the submessage's bytes. If tag 1 appears
                        // twice, the second AppInfo replaces the first.
                        1 -> app = AppInfo.ADAPTER.decode(reader)
                        2 -> bidding_token = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields that never appear stay null.
                return PangleRequestAdExt(app, bidding_token, unknownFields)
            }

            // Delegates to copy, so only this level's unknown bytes are dropped.
            override fun redact(value: PangleRequestAdExt): PangleRequestAdExt = value.copy()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PangleRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }

    /**
     * app is passed on as the same object, so only this level's unknown bytes are cleared and the
     * nested AppInfo keeps its own.
     */
    fun copy() = PangleRequestAdExt(app, bidding_token, ByteString.EMPTY)

    /** The app at Pangle. */
    class AppInfo(
        val app_id: String? = null,
        val app_name: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<AppInfo, Nothing>(ADAPTER, unknownFields) {
        // Hidden from Kotlin and throws for Java callers.
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        // Unknown bytes count toward equality here too.
        override fun equals(other: Any?): Boolean =
            other === this || other is AppInfo && unknownFields == other.unknownFields && app_id == other.app_id && app_name == other.app_name

        // Recomputed on every call: r * 37 plus each string's hash, with 0 for null.
        override fun hashCode(): Int {
            var result = unknownFields.hashCode()
            result = result * 37 + (app_id?.hashCode() ?: 0)
            result = result * 37 + (app_name?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String = "AppInfo{app_id=$app_id, app_name=$app_name}"

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<AppInfo> = object : ProtoAdapter<AppInfo>(
                FieldEncoding.LENGTH_DELIMITED,
                AppInfo::class,
                "type.googleapis.com/ext.adapter.pangle.v1.PangleRequestAdExt.AppInfo",
                Syntax.PROTO_2,
                null,
                "ext/adapter/pangle/v1/pangle.proto",
            ) {
                // A null app_id or app_name adds nothing; each present string costs a key byte, a
                // length prefix and its bytes.
                override fun encodedSize(value: AppInfo): Int = value.unknownFields.size +
                    ProtoAdapter.STRING.encodedSizeWithTag(1, value.app_id) +
                    ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_name)

                // Tag 1, then tag 2, then the kept unknown bytes.
                override fun encode(writer: ProtoWriter, value: AppInfo) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.app_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_name)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): AppInfo {
                    var app_id: String? = null
                    var app_name: String? = null
                    // forEachTag stops at the end of this submessage and returns its unknown
                    // bytes; a repeated tag keeps its last value.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> app_id = ProtoAdapter.STRING.decode(reader)
                            2 -> app_name = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return AppInfo(app_id, app_name, unknownFields)
                }

                // Keeps both names and drops the unknown bytes.
                override fun redact(value: AppInfo): AppInfo = value.copy()
            }

            @JvmField
            val CREATOR: Parcelable.Creator<AppInfo> = AndroidMessage.newCreator(ADAPTER)
        }

        // Always clears unknownFields and keeps both fields.
        fun copy() = AppInfo(app_id, app_name, ByteString.EMPTY)
    }
}
