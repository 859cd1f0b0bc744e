/*
 * Wire proto2 message describing the client app: package name, app version, platform, version
 * code, locale, timezone and advertising id, all optional, plus preserved unknown wire bytes.
 * Encoding and the base64 toString go through the companion ClientInfoAdapter handed to the
 * Message superclass, and equals and hashCode include unknownFields along with all seven fields.
 */
package io.privonor.wave

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import okio.ByteString

class ClientInfoMessage(
    val package_name: String? = null,
    val app_version: String? = null,
    val platform: PlatformType2? = null,
    val version_code: Int? = null,
    val locale: String? = null,
    val timezone: String? = null,
    val advertising_id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ClientInfoMessage, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws AssertionError, so instances can only be made through the constructor.
     */
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ClientInfoMessage) return false
        if (unknownFields != other.unknownFields) return false
        if (package_name != other.package_name) return false
        if (app_version != other.app_version) return false
        if (platform != other.platform) return false
        if (version_code != other.version_code) return false
        if (locale != other.locale) return false
        if (timezone != other.timezone) return false
        if (advertising_id != other.advertising_id) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = hashCode
        // The Message hashCode field caches the result, and 0 means not computed, so a true hash
        // of 0 is recomputed on each call.
        if (result == 0) {
            result = unknownFields.hashCode()
            // slot of a leading field that is always null
            result = result * 37
            // With every field null, the hash is the unknownFields hash times 37 to the eighth
            // power, because each of the eight multiply steps adds nothing; Int overflow wraps.
            result = result * 37 + (package_name?.hashCode() ?: 0)
            result = result * 37 + (app_version?.hashCode() ?: 0)
            result = result * 37 + (platform?.hashCode() ?: 0)
            // An Int's hash is its own value, so a version_code of 7 adds exactly 7 at this step.
            result = result * 37 + (version_code?.hashCode() ?: 0)
            result = result * 37 + (locale?.hashCode() ?: 0)
            result = result * 37 + (timezone?.hashCode() ?: 0)
            result = result * 37 + (advertising_id?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Returns base64 of the encoded message, not a field listing.
     */
    public override fun toString(): String = adapter().encodeByteString(this).base64()

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ClientInfoMessage> = ClientInfoAdapter(
            FieldEncoding.LENGTH_DELIMITED,
            ClientInfoMessage::class,
            Syntax.PROTO_2
        )
    }
}
