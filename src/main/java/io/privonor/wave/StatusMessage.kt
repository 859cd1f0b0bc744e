/*
 * Wire proto2 message holding a single required StatusCode plus preserved unknown wire bytes. The
 * companion StatusAdapter, passed to the Message superclass, handles encoding and the base64
 * toString, and equals and hashCode cover both values.
 */
package io.privonor.wave

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import okio.ByteString

class StatusMessage(
    public val status: StatusCode,
    unknownFields: ByteString,
) : Message<StatusMessage, Nothing>(ADAPTER, unknownFields) {
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is StatusMessage) return false
        if (unknownFields != other.unknownFields) return false
        // Checked after unknownFields, so two messages with the same status but different unread
        // bytes are unequal.
        return status == other.status
    }

    public override fun hashCode(): Int {
        var result = hashCode
        // Cached in the inherited hashCode field; a computed 0 is not remembered and is recomputed
        // next time.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + status.hashCode()
            hashCode = result
        }
        return result
    }

    public override fun toString(): String = adapter().encodeByteString(this).base64()

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<StatusMessage> = StatusAdapter(
            FieldEncoding.LENGTH_DELIMITED,
            StatusMessage::class,
            Syntax.PROTO_2
        )
    }
}
