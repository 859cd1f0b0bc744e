/*
 * Models a proto2 message with one optional string at tag 1, and keeps every other tag as raw
 * bytes so that they survive a decode and re-encode. The companion ADAPTER does all the wire work.
 * decode loops over the tags, encode writes field 1 and then the saved bytes, and encodedSize adds
 * up the same two parts. Instances are immutable: copy builds changed ones, and CREATOR gives
 * Android parcel support through the same ADAPTER.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

class UserExtTCString(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val consent: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<UserExtTCString, Nothing>(ADAPTER, unknownFields) {
    fun copy(consent: String? = this.consent, unknownFields: ByteString = this.unknownFields): UserExtTCString = UserExtTCString(consent, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UserExtTCString) return false
        if (unknownFields != other.unknownFields) return false
        if (consent != other.consent) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, and 0 means not yet computed, so a
        // value whose hash really is 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // A null consent counts as 0; for example, an unknown-fields hash of 2 and a consent
            // hash of 5 give 2 * 37 + 5 = 79.
            result = result * 37 + (consent?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // A null consent leaves the list empty, which prints "UserExtTCString{}".
        if (consent != null) result += """consent=${sanitize(consent)}"""
        return result.joinToString(prefix = "UserExtTCString{", separator = ", ", postfix = "}")
    }

    @Deprecated(level = DeprecationLevel.HIDDEN, message = "Shouldn't be used in Kotlin")
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
        private const val serialVersionUID: Long = 0L

        @JvmField
        val ADAPTER: ProtoAdapter<UserExtTCString> = object : ProtoAdapter<UserExtTCString>(
            FieldEncoding.LENGTH_DELIMITED, 
            UserExtTCString::class, 
            "type.googleapis.com/third_party.iab.openrtb.v2.UserExtTCString",
            Syntax.PROTO_2, 
            null
        ) {
            override fun encodedSize(value: UserExtTCString): Int {
                // The unknown bytes are counted because encode writes them after field 1; a null
                // consent adds 0.
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.consent)
                return size
            }

            override fun encode(writer: ProtoWriter, value: UserExtTCString) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.consent)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UserExtTCString {
                var consent: String? = null
                // Each tag other than 1 is kept by readUnknownField, and those bytes are returned
                // here; if tag 1 appears twice, the last value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> consent = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UserExtTCString(
                    consent = consent,
                    unknownFields = unknownFields
                )
            }

            // Only the unknown fields are cleared; consent is left as it is.
            override fun redact(value: UserExtTCString): UserExtTCString = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
        @JvmField
        val CREATOR = AndroidMessage.newCreator(ADAPTER)
    }
}
