/*
 * Holds consent data (an optional TC string, an optional GDPR flag and a map from int keys to
 * booleans) and converts it to and from protobuf bytes and Android parcels. The companion ADAPTER
 * does all sizing, encoding, decoding and redaction, and CREATOR parcels through it. Instances are
 * immutable, and copy derives changed ones. Bytes under tags the adapter does not know are kept in
 * unknownFields and written back out on encode.
 */
package io.privonor.wave.api.ssp.service.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.internal.immutableCopyOf
import com.squareup.wire.internal.sanitize
import okio.ByteString

class Consent(
  tc_string: String? = null,
  gdpr_applies: Boolean? = null,
  additional_vendors: Map<Int, Boolean> = emptyMap(),
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Consent, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
  )
  val tc_string: String? = tc_string

  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  val gdpr_applies: Boolean? = gdpr_applies

  @field:WireField(
    tag = 3,
    keyAdapter = "com.squareup.wire.ProtoAdapter#INT32",
    adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  /**
   * The map is copied into an immutable one, so later changes to the caller's map, such as the
   * mutable map filled by decode, cannot reach this message.
   */
  val additional_vendors: Map<Int, Boolean> = immutableCopyOf("additional_vendors", additional_vendors)

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws and is hidden from Kotlin; use copy to get changed instances.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  fun copy(
    tc_string: String? = this.tc_string,
    gdpr_applies: Boolean? = this.gdpr_applies,
    additional_vendors: Map<Int, Boolean> = this.additional_vendors,
    unknownFields: ByteString = this.unknownFields,
  ): Consent = Consent(tc_string, gdpr_applies, additional_vendors, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Consent) return false
    // Unknown bytes count toward equality, so messages with the same known fields but different
    // unread tags are not equal.
    if (unknownFields != other.unknownFields) return false
    if (tc_string != other.tc_string) return false
    if (gdpr_applies != other.gdpr_applies) return false
    if (additional_vendors != other.additional_vendors) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in the base class, with 0 meaning not yet computed; a message whose hash
    // works out to exactly 0 is recomputed on every call, with the same result.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (tc_string?.hashCode() ?: 0)
      result = result * 37 + (gdpr_applies?.hashCode() ?: 0)
      result = result * 37 + additional_vendors.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    val tc_string = this.tc_string
    // Null fields and an empty map are left out, so an empty message prints as Consent{}.
    if (tc_string != null) result += """tc_string=${sanitize(tc_string)}"""
    val gdpr_applies = this.gdpr_applies
    if (gdpr_applies != null) result += """gdpr_applies=$gdpr_applies"""
    if (additional_vendors.isNotEmpty()) result += """additional_vendors=$additional_vendors"""
    return result.joinToString(prefix = "Consent{", separator = ", ", postfix = "}")
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Consent> = object : ProtoAdapter<Consent>(
      FieldEncoding.LENGTH_DELIMITED, 
      Consent::class, 
      "type.googleapis.com/ssp.service.v1.Consent", 
      Syntax.PROTO_2, 
      null
    ) {
      // The map adapter writes each entry as its own key/value record under one tag, and it is
      // built on first use.
      private val additional_vendorsAdapter: ProtoAdapter<Map<Int, Boolean>> by lazy {
        ProtoAdapter.newMapAdapter(ProtoAdapter.INT32, ProtoAdapter.BOOL)
      }

      override fun encodedSize(value: Consent): Int {
        var size = value.unknownFields.size
        // A null field adds nothing; for example, tc_string "abc" adds 5 bytes (1 tag byte, 1
        // length byte, 3 characters) and gdpr_applies adds 2.
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.tc_string)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.gdpr_applies)
        size += additional_vendorsAdapter.encodedSizeWithTag(3, value.additional_vendors)
        return size
      }

      override fun encode(writer: ProtoWriter, value: Consent) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.tc_string)
        ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.gdpr_applies)
        additional_vendorsAdapter.encodeWithTag(writer, 3, value.additional_vendors)
        // Unknown bytes go after all known fields, so their content survives a round trip but
        // their original position among the known tags does not.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): Consent {
        var tc_string: String? = null
        var gdpr_applies: Boolean? = null
        val additional_vendors = mutableMapOf<Int, Boolean>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> tc_string = ProtoAdapter.STRING.decode(reader)
            2 -> gdpr_applies = ProtoAdapter.BOOL.decode(reader)
            // Each tag 3 record holds entries that putAll merges into the map, so a repeated key
            // keeps its last value: 5=true then 5=false gives {5=false}. For tags 1 and 2 the last
            // occurrence also wins.
            3 -> additional_vendors.putAll(additional_vendorsAdapter.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }
        return Consent(
          tc_string = tc_string,
          gdpr_applies = gdpr_applies,
          additional_vendors = additional_vendors,
          unknownFields = unknownFields
        )
      }

      // Only unknownFields is dropped; the TC string, flag and map stay as they are.
      override fun redact(value: Consent): Consent = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
    private const val serialVersionUID: Long = 0L

    /**
     * A parcel carries the message's protobuf encoding, so parcelling follows the same rules as
     * encode and decode.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<Consent> = AndroidMessage.newCreator(ADAPTER)
  }
}
