/*
 * Immutable protobuf message holding a consent string, a GDPR-applies flag and a map of integer
 * vendor IDs to booleans, with Android Parcelable support. The companion ADAPTER does all
 * serialization: decode builds an instance from a ProtoReader, while encodedSize and the two
 * encode overloads write it back. CREATOR parcels through that same adapter. Tags outside the
 * schema are kept as unknownFields and written out again, and equals, hashCode and toString cover
 * every field.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * Both scalar fields are nullable, so an absent field stays distinct from false or an empty
 * string, and a null field is skipped when encoding.
 */
public class ConsentMessage(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 0,
  )
  @JvmField
  public val tc_string: String? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    schemaIndex = 1,
  )
  @JvmField
  public val gdpr_applies: Boolean? = null,
  additional_vendors: Map<Int, Boolean> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<ConsentMessage, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 3,
    keyAdapter = "com.squareup.wire.ProtoAdapter#INT32",
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    schemaIndex = 2,
  )
  /**
   * Copied into an immutable map, so later changes to the passed map, such as the mutable map
   * built in decode, never reach the message.
   */
  @JvmField
  public val additional_vendors: Map<Int, Boolean> = immutableCopyOf("additional_vendors", additional_vendors)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws, and the HIDDEN level keeps it out of Kotlin code, so instances come only from
   * the constructor or from ADAPTER.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; " +
      "see https://square.github.io/wire/wire_compiler/#kotlin")

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConsentMessage) return false
    // Unknown bytes take part, so two messages with equal known fields but different preserved
    // unknown tags are unequal.
    if (unknownFields != other.unknownFields) return false
    if (tc_string != other.tc_string) return false
    if (gdpr_applies != other.gdpr_applies) return false
    if (additional_vendors != other.additional_vendors) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode is a cached field where 0 means not yet computed, so a combination that happens to
    // hash to 0 is recomputed on every call. Each step multiplies by 37 and adds the next field,
    // counting a null field as 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (tc_string?.hashCode() ?: 0)
      result = result * 37 + (gdpr_applies?.hashCode() ?: 0)
      result = result * 37 + additional_vendors.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Null fields and an empty map are left out; a message with only gdpr_applies = true prints
    // Consent{gdpr_applies=true}, and an empty message prints Consent{}.
    if (tc_string != null) result += """tc_string=${sanitize(tc_string)}"""
    if (gdpr_applies != null) result += """gdpr_applies=$gdpr_applies"""
    if (additional_vendors.isNotEmpty()) result += """additional_vendors=$additional_vendors"""
    return result.joinToString(prefix = "Consent{", separator = ", ", postfix = "}")
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ConsentMessage> = object : ProtoAdapter<ConsentMessage>(
      FieldEncoding.LENGTH_DELIMITED,
      ConsentMessage::class,
      "type.googleapis.com/ssp.service.v1.Consent",
      Syntax.PROTO_2,
      null,
      "ssp/service/v1/consent.proto"
    ) {
      // The map field travels as repeated entries, each with an INT32 key and a BOOL value; the
      // adapter is built on first use.
      private val vendorsAdapter: ProtoAdapter<Map<Int, Boolean>> by lazy {
        val valueAdapter = ProtoAdapter.BOOL
        ProtoAdapter.newMapAdapter(ProtoAdapter.INT32, valueAdapter)
      }

      override fun encodedSize(`value`: ConsentMessage): Int {
        // Must equal the byte count encode produces: the preserved unknown bytes plus each tagged
        // field.
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.tc_string)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.gdpr_applies)
        size += vendorsAdapter.encodedSizeWithTag(3, value.additional_vendors)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ConsentMessage) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.tc_string)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.gdpr_applies)
        vendorsAdapter.encodeWithTag(writer, 3, value.additional_vendors)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: ConsentMessage) {
        // ReverseProtoWriter fills its buffer from the end, so writing the unknown bytes first and
        // field 1 last yields the same order as the forward encoder: fields 1, 2, 3, then unknown
        // bytes.
        writer.writeBytes(value.unknownFields)
        vendorsAdapter.encodeWithTag(writer, 3, value.additional_vendors)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.gdpr_applies)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.tc_string)
      }

      override fun decode(reader: ProtoReader): ConsentMessage {
        var tc_string: String? = null
        var gdpr_applies: Boolean? = null
        val additional_vendors = mutableMapOf<Int, Boolean>()
        // For tags 1 and 2 a later occurrence overwrites an earlier one; each tag 3 entry merges
        // into the map, so a key seen twice keeps its last value. All other tags are collected
        // into unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> tc_string = ProtoAdapter.STRING.decode(reader)
            2 -> gdpr_applies = ProtoAdapter.BOOL.decode(reader)
            3 -> additional_vendors.putAll(vendorsAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return ConsentMessage(
          tc_string = tc_string,
          gdpr_applies = gdpr_applies,
          additional_vendors = additional_vendors,
          unknownFields = unknownFields
        )
      }

      // Keeps every known field, the consent string included, and drops only the unknown bytes.
      override fun redact(`value`: ConsentMessage): ConsentMessage = ConsentMessage(
        tc_string = value.tc_string,
        gdpr_applies = value.gdpr_applies,
        additional_vendors = value.additional_vendors,
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    public val CREATOR: Parcelable.Creator<ConsentMessage> = AndroidMessage.newCreator(ADAPTER)
  }
}
