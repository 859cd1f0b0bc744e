/*
 * Wraps a single optional consent value as an immutable Wire protobuf message for the OpenRTB user
 * extension. The constructor stores the value, copy derives changed instances, and the companion
 * ADAPTER converts between instances and bytes, while CREATOR reuses the same adapter for Android
 * parcels. A null consent means the field was absent and is neither encoded nor printed.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import okio.ByteString

/**
 * UserExtFlag represents the ExtFlag object inside the User object.
 */
class UserExtFlag(
    consent: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<UserExtFlag, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    /**
     * Held as a signed Int although encoded as UINT32, so wire values above Int.MAX_VALUE read
     * back negative, e.g. 4294967295 becomes -1.
     */
    val consent: Int? = consent

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError()

    fun copy(
        consent: Int? = this.consent,
        unknownFields: ByteString = this.unknownFields
    ) = UserExtFlag(consent, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UserExtFlag) return false
        if (unknownFields != other.unknownFields) return false
        if (consent != other.consent) return false
        return true
    }

    /**
     * Cached in the inherited slot with 0 meaning not yet computed; a null consent adds 0 after
     * the unknown bytes' hash is multiplied by 37.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (consent?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    /**
     * An absent consent gives UserExtFlag{}, while consent 1 gives UserExtFlag{consent=1}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (consent != null) result += """consent=$consent"""
        return result.joinToString(prefix = "UserExtFlag{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UserExtFlag> = object : ProtoAdapter<UserExtFlag>(
            FieldEncoding.LENGTH_DELIMITED,
            UserExtFlag::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.UserExtFlag",
            Syntax.PROTO_2,
            null
        ) {
            // For consent 1 this adds 2 bytes, one key byte for tag 1 and one varint value byte,
            // to the size of the unknown bytes; a null consent adds nothing.
            override fun encodedSize(value: UserExtFlag): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.consent)
                return size
            }

            override fun encode(writer: ProtoWriter, value: UserExtFlag) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.consent)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UserExtFlag {
                var consent: Int? = null
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // If tag 1 repeats, the last value wins; every other tag is kept in the
                        // unknown bytes.
                        1 -> consent = ProtoAdapter.UINT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UserExtFlag(
                    consent = consent,
                    unknownFields = reader.endMessageAndGetUnknownFields(token)
                )
            }

            // Only the unknown bytes are cleared; consent is kept.
            override fun redact(value: UserExtFlag): UserExtFlag = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserExtFlag> = AndroidMessage.newCreator(ADAPTER)

        /**
         * Decoding leaves consent null when tag 1 is absent rather than substituting this value.
         */
        const val DEFAULT_CONSENT = 0

        private const val serialVersionUID: Long = 0L
    }
}
