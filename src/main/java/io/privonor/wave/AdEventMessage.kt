/*
 * Wire proto2 message for one ad event: a required placement plus an optional campaign, creative,
 * device, consent flag, session, user agent, user context and revenue, with unread wire bytes kept
 * in unknownFields. The companion ADAPTER, an AdEventAdapter set up for length-delimited proto2
 * encoding, is passed to the Message superclass, so encoding and toString both go through it.
 * equals and hashCode cover unknownFields and every declared field, so two decoded events that
 * differ only in unread bytes are not equal.
 */
package io.privonor.wave

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import okio.ByteString

class AdEventMessage(
    public val placement: AdPlacement,
    public val campaign: CampaignInfo? = null,
    public val creative: CreativeInfo? = null,
    public val device: DeviceInfo? = null,
    public val consent: Boolean? = null,
    public val session: SessionInfo? = null,
    public val user_agent: String? = null,
    public val context: UserContext? = null,
    public val revenue: Double? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<AdEventMessage, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws AssertionError, so any caller asking for a builder fails at runtime; instances
     * come from the constructor.
     */
    public override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AdEventMessage) return false
        if (unknownFields != other.unknownFields) return false
        if (placement != other.placement) return false
        if (campaign != other.campaign) return false
        if (creative != other.creative) return false
        if (device != other.device) return false
        if (consent != other.consent) return false
        if (session != other.session) return false
        if (user_agent != other.user_agent) return false
        if (context != other.context) return false
        if (revenue != other.revenue) return false
        return true
    }

    public override fun hashCode(): Int {
        // hashCode is the cache field inherited from Message, where 0 means not yet computed, so a
        // hash that really comes out as 0 is recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step is result * 37 plus the next field's hash, or 0 for null, so field order
            // matters and swapping two values changes the hash.
            result = result * 37 + placement.hashCode()
            result = result * 37 + (campaign?.hashCode() ?: 0)
            result = result * 37 + (creative?.hashCode() ?: 0)
            result = result * 37 + (device?.hashCode() ?: 0)
            result = result * 37 + (consent?.hashCode() ?: 0)
            result = result * 37 + (session?.hashCode() ?: 0)
            result = result * 37 + (user_agent?.hashCode() ?: 0)
            result = result * 37 + (context?.hashCode() ?: 0)
            result = result * 37 + (revenue?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Prints base64 of the encoded bytes rather than field names, so logged text must be decoded
     * with ADAPTER to be read.
     */
    public override fun toString(): String = adapter().encodeByteString(this).base64()

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<AdEventMessage> = AdEventAdapter(
            FieldEncoding.LENGTH_DELIMITED,
            AdEventMessage::class,
            Syntax.PROTO_2
        )
    }
}
