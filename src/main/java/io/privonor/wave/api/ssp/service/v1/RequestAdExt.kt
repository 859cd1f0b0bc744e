/*
 * Holds up to four optional nested request extensions, one per ad network adapter type, in one
 * message that converts to and from protobuf bytes and Android parcels. The companion ADAPTER
 * hands each present extension to that type's own ADAPTER under tags 1 to 4, both when sizing and
 * encoding and when decoding. The fields are independent, so any mix of them, including none, may
 * be set. Unread tags are kept in unknownFields and written back out, and CREATOR parcels through
 * the same ADAPTER.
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
import io.privonor.wave.api.ext.adapter.meta.v1.MetaRequestAdExt
import io.privonor.wave.api.ext.adapter.mintegral.v1.MintegralRequestAdExt
import io.privonor.wave.api.ext.adapter.pangle.v1.PangleRequestAdExt
import io.privonor.wave.api.ext.adapter.vungle.v1.VungleRequestAdExt
import okio.ByteString

class RequestAdExt(
  mintegral_ext: MintegralRequestAdExt? = null,
  vungle_ext: VungleRequestAdExt? = null,
  meta_ext: MetaRequestAdExt? = null,
  pangle_ext: PangleRequestAdExt? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<RequestAdExt, Nothing>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 1,
    adapter = "io.privonor.wave.api.ext.adapter.mintegral.v1.MintegralRequestAdExt#ADAPTER",
  )
  val mintegral_ext: MintegralRequestAdExt? = mintegral_ext

  @field:WireField(
    tag = 2,
    adapter = "io.privonor.wave.api.ext.adapter.vungle.v1.VungleRequestAdExt#ADAPTER",
  )
  val vungle_ext: VungleRequestAdExt? = vungle_ext

  @field:WireField(
    tag = 3,
    adapter = "io.privonor.wave.api.ext.adapter.meta.v1.MetaRequestAdExt#ADAPTER",
  )
  val meta_ext: MetaRequestAdExt? = meta_ext

  @field:WireField(
    tag = 4,
    adapter = "io.privonor.wave.api.ext.adapter.pangle.v1.PangleRequestAdExt#ADAPTER",
  )
  val pangle_ext: PangleRequestAdExt? = pangle_ext

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws and is hidden from Kotlin; use copy to get changed instances.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  fun copy(
    mintegral_ext: MintegralRequestAdExt? = this.mintegral_ext,
    vungle_ext: VungleRequestAdExt? = this.vungle_ext,
    meta_ext: MetaRequestAdExt? = this.meta_ext,
    pangle_ext: PangleRequestAdExt? = this.pangle_ext,
    unknownFields: ByteString = this.unknownFields,
  ): RequestAdExt = RequestAdExt(mintegral_ext, vungle_ext, meta_ext, pangle_ext, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RequestAdExt) return false
    // Equality compares unknown bytes first and then each nested extension by its own equals, so
    // the result depends on those types' equality.
    if (unknownFields != other.unknownFields) return false
    if (mintegral_ext != other.mintegral_ext) return false
    if (vungle_ext != other.vungle_ext) return false
    if (meta_ext != other.meta_ext) return false
    if (pangle_ext != other.pangle_ext) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is cached in the base class, with 0 meaning not yet computed. A null extension adds
    // 0 before the next multiply by 37, so the position of each field still affects the result.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (mintegral_ext?.hashCode() ?: 0)
      result = result * 37 + (vungle_ext?.hashCode() ?: 0)
      result = result * 37 + (meta_ext?.hashCode() ?: 0)
      result = result * 37 + (pangle_ext?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // Only present extensions are listed, each through its own toString, so a message with none
    // set prints as RequestAdExt{}.
    if (mintegral_ext != null) result += """mintegral_ext=$mintegral_ext"""
    if (vungle_ext != null) result += """vungle_ext=$vungle_ext"""
    if (meta_ext != null) result += """meta_ext=$meta_ext"""
    if (pangle_ext != null) result += """pangle_ext=$pangle_ext"""
    return result.joinToString(prefix = "RequestAdExt{", separator = ", ", postfix = "}")
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<RequestAdExt> = object : ProtoAdapter<RequestAdExt>(
      FieldEncoding.LENGTH_DELIMITED, 
      RequestAdExt::class, 
      "type.googleapis.com/ssp.service.v1.RequestAdExt", 
      Syntax.PROTO_2, 
      null
    ) {
      override fun encodedSize(value: RequestAdExt): Int {
        var size = value.unknownFields.size
        // Each nested message is sized as tag plus length prefix plus its own encoded size, and a
        // null one adds nothing. This total has to match what encode writes, because the length
        // prefix written for this message when it sits inside another one comes from it.
        size += MintegralRequestAdExt.ADAPTER.encodedSizeWithTag(1, value.mintegral_ext)
        size += VungleRequestAdExt.ADAPTER.encodedSizeWithTag(2, value.vungle_ext)
        size += MetaRequestAdExt.ADAPTER.encodedSizeWithTag(3, value.meta_ext)
        size += PangleRequestAdExt.ADAPTER.encodedSizeWithTag(4, value.pangle_ext)
        return size
      }

      override fun encode(writer: ProtoWriter, value: RequestAdExt) {
        MintegralRequestAdExt.ADAPTER.encodeWithTag(writer, 1, value.mintegral_ext)
        VungleRequestAdExt.ADAPTER.encodeWithTag(writer, 2, value.vungle_ext)
        MetaRequestAdExt.ADAPTER.encodeWithTag(writer, 3, value.meta_ext)
        PangleRequestAdExt.ADAPTER.encodeWithTag(writer, 4, value.pangle_ext)
        // Unknown bytes go after the four known fields, so their content is kept but not their
        // position among the known tags.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): RequestAdExt {
        var mintegral_ext: MintegralRequestAdExt? = null
        var vungle_ext: VungleRequestAdExt? = null
        var meta_ext: MetaRequestAdExt? = null
        var pangle_ext: PangleRequestAdExt? = null
        // forEachTag runs the block once for each field until this message's bytes end, and
        // returns everything passed to readUnknownField as the unknownFields value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each nested decode reads just that field's length-delimited bytes. If a tag appears
            // twice, the later decoded message replaces the earlier one rather than merging with
            // it.
            1 -> mintegral_ext = MintegralRequestAdExt.ADAPTER.decode(reader)
            2 -> vungle_ext = VungleRequestAdExt.ADAPTER.decode(reader)
            3 -> meta_ext = MetaRequestAdExt.ADAPTER.decode(reader)
            4 -> pangle_ext = PangleRequestAdExt.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return RequestAdExt(
          mintegral_ext = mintegral_ext,
          vungle_ext = vungle_ext,
          meta_ext = meta_ext,
          pangle_ext = pangle_ext,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses: each present extension is redacted by its own ADAPTER and null ones
      // stay null. Only this message's own unknownFields is cleared here; what is removed inside
      // each extension depends on that type's redact.
      override fun redact(value: RequestAdExt): RequestAdExt = value.copy(
        mintegral_ext = value.mintegral_ext?.let(MintegralRequestAdExt.ADAPTER::redact),
        vungle_ext = value.vungle_ext?.let(VungleRequestAdExt.ADAPTER::redact),
        meta_ext = value.meta_ext?.let(MetaRequestAdExt.ADAPTER::redact),
        pangle_ext = value.pangle_ext?.let(PangleRequestAdExt.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }
    private const val serialVersionUID: Long = 0L

    /**
     * A parcel carries the protobuf encoding from ADAPTER, so nested extensions travel in their
     * encoded form and are decoded again on the receiving side.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<RequestAdExt> = AndroidMessage.newCreator(ADAPTER)
  }
}
