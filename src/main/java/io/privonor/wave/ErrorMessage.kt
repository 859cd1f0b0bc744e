/*
 * Wire proto2 message carrying an optional numeric error code and error message, with unknown wire
 * bytes preserved. None of its constructor parameters has a default, so callers pass nulls and
 * ByteString.EMPTY themselves. Encoding and the base64 toString go through the companion
 * ErrorAdapter.
 */
package io.privonor.wave

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import okio.ByteString

class ErrorMessage(
    public val error_code: Int?,
    public val error_message: String?,
    unknownFields: ByteString,
) : Message<ErrorMessage, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ErrorMessage) return false
        if (unknownFields != other.unknownFields) return false
        if (error_code != other.error_code) return false
        if (error_message != other.error_message) return false
        return true
    }

    public override fun hashCode(): Int {
        // The Message hashCode field caches the value, and 0 means not yet computed, so a genuine
        // 0 hash is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // For error_code 5 and a null message, the result is (u * 37 + 5) * 37, where u is the
            // unknownFields hash.
            result = result * 37 + (error_code?.hashCode() ?: 0)
            result = result * 37 + (error_message?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    public override fun toString(): String = adapter().encodeByteString(this).base64()

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<ErrorMessage> = ErrorAdapter(
            FieldEncoding.LENGTH_DELIMITED,
            ErrorMessage::class,
            Syntax.PROTO_2
        )
    }
}
