/*
 * Defines a protobuf message with three required parts (bid_response, request_id, placement),
 * several optional settings, and at most one of four nested params messages: mintegral, meta,
 * vungle or pangle. Each class keeps read-only fields and has a companion ProtoAdapter. The
 * adapter sizes an instance, writes its fields in tag order followed by preserved unknown bytes,
 * reads tags back into nullable locals, and rejects input that lacks a required field. The outer
 * adapter hands nested fields to the adapters of BidResponse, Placement, Experiment, Extra and the
 * four params classes. Adding or changing a field therefore means editing the constructor, copy,
 * equals, hashCode, toString and all four adapter methods together.
 */
package io.privonor.wave.api.ssp.service.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import io.privonor.wave.api.shared.experiment.v1.Experiment
import io.privonor.wave.api.shared.extra.v1.Extra
import io.privonor.wave.api.shared.placement.v1.Placement
import okio.ByteString

/**
 * Required fields are non-null constructor parameters, and optional ones default to null. Under
 * proto2, null means the tag was absent on the wire, which differs from false or 0, so
 * is_test_user == null is not the same as is_test_user == false. unknownFields carries the bytes
 * of tags this class does not recognise, so they survive a decode followed by a re-encode.
 */
class RequestAdResponse(
  @field:WireField(
    tag = 1,
    adapter = "io.privonor.wave.api.ssp.service.v1.BidResponse#ADAPTER",
    label = WireField.Label.REQUIRED,
  )
  val bid_response: BidResponse,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REQUIRED,
  )
  val request_id: String,
  @field:WireField(
    tag = 3,
    adapter = "io.privonor.wave.api.shared.placement.v1.Placement#ADAPTER",
    label = WireField.Label.REQUIRED,
  )
  val placement: Placement,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  val is_test_user: Boolean? = null,
  @field:WireField(
    tag = 5,
    adapter = "io.privonor.wave.api.shared.experiment.v1.Experiment#ADAPTER",
  )
  val experiment: Experiment? = null,
  @field:WireField(
    tag = 6,
    adapter = "io.privonor.wave.api.shared.extra.v1.Extra#ADAPTER",
  )
  val extra: Extra? = null,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
  )
  val banner_refresh_rate_seconds: Long? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
  )
  val realistic_testing: Boolean? = null,
  @field:WireField(
    tag = 9,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}MintegralParams#ADAPTER",
  )
  val mintegral: MintegralParams? = null,
  @field:WireField(
    tag = 10,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}MetaParams#ADAPTER",
  )
  val meta: MetaParams? = null,
  @field:WireField(
    tag = 11,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}VungleParams#ADAPTER",
  )
  val vungle: VungleParams? = null,
  @field:WireField(
    tag = 12,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}PangleParams#ADAPTER",
  )
  val pangle: PangleParams? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<RequestAdResponse, Nothing>(ADAPTER, unknownFields) {
  // Enforces the one-of rule on every construction path, including copy, ADAPTER.decode and
  // redact. Input carrying both tag 9 and tag 10 fails here with the IllegalArgumentException from
  // require, instead of yielding a message with two params set.
  init {
    // countNonNull counts the non-null arguments. With all four null the count is 0 and the check
    // passes, so having no params message at all is allowed.
    require(countNonNull(mintegral, meta, vungle, pangle) <= 1) {
      "At most one of mintegral, meta, vungle, pangle may be non-null"
    }
  }

  // Builds a new instance with any subset of fields replaced. Because it calls the constructor,
  // the init check runs again: setting meta on a copy whose mintegral is set throws unless
  // mintegral is also passed as null.
  fun copy(
    bid_response: BidResponse = this.bid_response,
    request_id: String = this.request_id,
    placement: Placement = this.placement,
    is_test_user: Boolean? = this.is_test_user,
    experiment: Experiment? = this.experiment,
    extra: Extra? = this.extra,
    banner_refresh_rate_seconds: Long? = this.banner_refresh_rate_seconds,
    realistic_testing: Boolean? = this.realistic_testing,
    mintegral: MintegralParams? = this.mintegral,
    meta: MetaParams? = this.meta,
    vungle: VungleParams? = this.vungle,
    pangle: PangleParams? = this.pangle,
    unknownFields: ByteString = this.unknownFields,
  ): RequestAdResponse = RequestAdResponse(bid_response, request_id, placement, is_test_user,
      experiment, extra, banner_refresh_rate_seconds, realistic_testing, mintegral, meta, vungle,
      pangle, unknownFields)

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RequestAdResponse) return false
    // unknownFields takes part in equality, so two instances with identical known fields but
    // different preserved unknown bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (bid_response != other.bid_response) return false
    if (request_id != other.request_id) return false
    if (placement != other.placement) return false
    if (is_test_user != other.is_test_user) return false
    if (experiment != other.experiment) return false
    if (extra != other.extra) return false
    if (banner_refresh_rate_seconds != other.banner_refresh_rate_seconds) return false
    if (realistic_testing != other.realistic_testing) return false
    if (mintegral != other.mintegral) return false
    if (meta != other.meta) return false
    if (vungle != other.vungle) return false
    if (pangle != other.pangle) return false
    return true
  }

  override fun hashCode(): Int {
    // hashCode here is a cache held by the base message, where 0 means not yet computed, so a real
    // result of 0 is recomputed on every call. Fields are folded in constructor order with
    // multiplier 37, and a null optional contributes 0.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Example: if unknownFields hashes to 1 and bid_response to 5, this line gives 1 * 37 + 5 =
      // 42, and the next line gives 42 * 37 plus the request_id hash.
      result = result * 37 + bid_response.hashCode()
      result = result * 37 + request_id.hashCode()
      result = result * 37 + placement.hashCode()
      result = result * 37 + (is_test_user?.hashCode() ?: 0)
      result = result * 37 + (experiment?.hashCode() ?: 0)
      result = result * 37 + (extra?.hashCode() ?: 0)
      result = result * 37 + (banner_refresh_rate_seconds?.hashCode() ?: 0)
      result = result * 37 + (realistic_testing?.hashCode() ?: 0)
      result = result * 37 + (mintegral?.hashCode() ?: 0)
      result = result * 37 + (meta?.hashCode() ?: 0)
      result = result * 37 + (vungle?.hashCode() ?: 0)
      result = result * 37 + (pangle?.hashCode() ?: 0)
      // All fields are read-only vals, so the cached value stays valid for the life of the
      // instance.
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """bid_response=$bid_response"""
    result += """request_id=${sanitize(request_id)}"""
    result += """placement=$placement"""
    // Required fields are always printed, while optional ones appear only when non-null, so an
    // absent is_test_user is left out rather than shown as null.
    if (is_test_user != null) result += """is_test_user=$is_test_user"""
    if (experiment != null) result += """experiment=$experiment"""
    if (extra != null) result += """extra=$extra"""
    if (banner_refresh_rate_seconds != null) result +=
        """banner_refresh_rate_seconds=$banner_refresh_rate_seconds"""
    if (realistic_testing != null) result += """realistic_testing=$realistic_testing"""
    if (mintegral != null) result += """mintegral=$mintegral"""
    if (meta != null) result += """meta=$meta"""
    if (vungle != null) result += """vungle=$vungle"""
    if (pangle != null) result += """pangle=$pangle"""
    // With only the required fields set, the output reads RequestAdResponse{bid_response=...,
    // request_id=..., placement=...}, and nested messages render through their own toString.
    return result.joinToString(prefix = "RequestAdResponse{", separator = ", ", postfix = "}")
  }

  // The builder type is Nothing and the method is hidden from Kotlin. Reaching it throws
  // AssertionError, so new values come from the constructor or copy.
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder(): Nothing = throw AssertionError()

  // Holds two required strings, placement_id at tag 1 and unit_id at tag 2, and is nested under
  // tag 9 of the outer message. The other three params classes carry only placement_id.
  class MintegralParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
    )
    val placement_id: String,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
    )
    val unit_id: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<MintegralParams, Nothing>(ADAPTER, unknownFields) {
    // Keeps unknownFields unless a replacement is passed; redact relies on this to clear them
    // while leaving both strings as they are.
    fun copy(
      placement_id: String = this.placement_id,
      unit_id: String = this.unit_id,
      unknownFields: ByteString = this.unknownFields,
    ): MintegralParams = MintegralParams(placement_id, unit_id, unknownFields)

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is MintegralParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placement_id != other.placement_id) return false
      if (unit_id != other.unit_id) return false
      return true
    }

    // Uses the same cached fold as the outer class: the unknownFields hash, then placement_id,
    // then unit_id, multiplying by 37 before each step.
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placement_id.hashCode()
        result = result * 37 + unit_id.hashCode()
        hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placement_id)}"""
      result += """unit_id=${sanitize(unit_id)}"""
      return result.joinToString(prefix = "MintegralParams{", separator = ", ", postfix = "}")
    }

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
      // The type URL identifies this message when it is packed into a protobuf Any.
      // LENGTH_DELIMITED means that inside a parent it is written as a length-prefixed run of
      // bytes.
      @JvmField
      val ADAPTER: ProtoAdapter<MintegralParams> = object : ProtoAdapter<MintegralParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        MintegralParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.MintegralParams", 
        PROTO_2, 
        null
      ) {
        // Must match exactly the bytes that encode writes, because a parent uses this number as
        // the length prefix. Example: placement_id "ab" costs 1 key byte + 1 length byte + 2 = 4,
        // and unit_id "xyz" costs 5, giving a total of 9 with no unknown bytes.
        override fun encodedSize(value: MintegralParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placement_id)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.unit_id)
          return size
        }

        override fun encode(writer: ProtoWriter, value: MintegralParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placement_id)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.unit_id)
          // Unknown bytes go after the known tags. Decoding does not depend on tag order, so they
          // still round-trip.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): MintegralParams {
          var placement_id: String? = null
          var unit_id: String? = null
          // forEachTag reads field after field until the message ends and returns the bytes of
          // every tag sent to readUnknownField. If a tag appears twice, the later value overwrites
          // the earlier one in the local.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placement_id = ProtoAdapter.STRING.decode(reader)
              2 -> unit_id = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // A missing tag leaves its local null, and missingRequiredFields builds the exception
          // that is thrown, naming that field. Arguments are evaluated in order, so an input of
          // zero bytes fails on placement_id first.
          return MintegralParams(
            placement_id = placement_id ?: throw missingRequiredFields(placement_id, "placement_id"),
            unit_id = unit_id ?: throw missingRequiredFields(unit_id, "unit_id"),
            unknownFields = unknownFields
          )
        }

        // Only unknownFields is cleared; both strings are kept, since neither WireField annotation
        // asks for redaction.
        override fun redact(value: MintegralParams): MintegralParams = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      // Lets Android parcel this message by writing and reading the ADAPTER encoding, so the
      // required-field check also applies when reading from a parcel.
      @JvmField
      val CREATOR: Parcelable.Creator<MintegralParams> = AndroidMessage.newCreator(ADAPTER)

      // A fixed value keeps the Java serialization identity of the class stable.
      private const val serialVersionUID: Long = 0L
    }
  }

  // Holds a single required placement_id at tag 1 and is nested under tag 10 of the outer message.
  class MetaParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
    )
    val placement_id: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<MetaParams, Nothing>(ADAPTER, unknownFields) {
    fun copy(placement_id: String = this.placement_id, unknownFields: ByteString =
        this.unknownFields): MetaParams = MetaParams(placement_id, unknownFields)

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is MetaParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placement_id != other.placement_id) return false
      return true
    }

    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placement_id.hashCode()
        hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placement_id)}"""
      return result.joinToString(prefix = "MetaParams{", separator = ", ", postfix = "}")
    }

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MetaParams> = object : ProtoAdapter<MetaParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        MetaParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.MetaParams", 
        PROTO_2, 
        null
      ) {
        // Example: placement_id "123" costs 1 key byte + 1 length byte + 3 = 5 bytes, plus any
        // unknown bytes.
        override fun encodedSize(value: MetaParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placement_id)
          return size
        }

        override fun encode(writer: ProtoWriter, value: MetaParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placement_id)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): MetaParams {
          var placement_id: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placement_id = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // A body with no tag 1 throws here. An empty string that is present on the wire still
          // counts as present and is accepted.
          return MetaParams(
            placement_id = placement_id ?: throw missingRequiredFields(placement_id, "placement_id"),
            unknownFields = unknownFields
          )
        }

        // Redacts the same way as MintegralParams: placement_id is kept and the unknown bytes are
        // dropped.
        override fun redact(value: MetaParams): MetaParams = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      @JvmField
      val CREATOR: Parcelable.Creator<MetaParams> = AndroidMessage.newCreator(ADAPTER)

      private const val serialVersionUID: Long = 0L
    }
  }

  // Has the same layout as MetaParams with its own type URL, and is nested under tag 11 of the
  // outer message.
  class VungleParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
    )
    val placement_id: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<VungleParams, Nothing>(ADAPTER, unknownFields) {
    fun copy(placement_id: String = this.placement_id, unknownFields: ByteString =
        this.unknownFields): VungleParams = VungleParams(placement_id, unknownFields)

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is VungleParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placement_id != other.placement_id) return false
      return true
    }

    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placement_id.hashCode()
        hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placement_id)}"""
      return result.joinToString(prefix = "VungleParams{", separator = ", ", postfix = "}")
    }

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<VungleParams> = object : ProtoAdapter<VungleParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        VungleParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.VungleParams", 
        PROTO_2, 
        null
      ) {
        override fun encodedSize(value: VungleParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placement_id)
          return size
        }

        override fun encode(writer: ProtoWriter, value: VungleParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placement_id)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): VungleParams {
          var placement_id: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placement_id = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // Unknown tags are kept, so fields this class does not define survive a round trip
          // through it.
          return VungleParams(
            placement_id = placement_id ?: throw missingRequiredFields(placement_id, "placement_id"),
            unknownFields = unknownFields
          )
        }

        override fun redact(value: VungleParams): VungleParams = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      @JvmField
      val CREATOR: Parcelable.Creator<VungleParams> = AndroidMessage.newCreator(ADAPTER)

      private const val serialVersionUID: Long = 0L
    }
  }

  // Has the same layout as MetaParams with its own type URL, and is nested under tag 12 of the
  // outer message.
  class PangleParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
    )
    val placement_id: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<PangleParams, Nothing>(ADAPTER, unknownFields) {
    fun copy(placement_id: String = this.placement_id, unknownFields: ByteString =
        this.unknownFields): PangleParams = PangleParams(placement_id, unknownFields)

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is PangleParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placement_id != other.placement_id) return false
      return true
    }

    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placement_id.hashCode()
        hashCode = result
      }
      return result
    }

    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placement_id)}"""
      return result.joinToString(prefix = "PangleParams{", separator = ", ", postfix = "}")
    }

    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<PangleParams> = object : ProtoAdapter<PangleParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        PangleParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.PangleParams", 
        PROTO_2, 
        null
      ) {
        // Example: a 200-character ASCII placement_id needs a 2-byte length varint, since 200
        // exceeds 127, so it costs 1 + 2 + 200 = 203 bytes.
        override fun encodedSize(value: PangleParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placement_id)
          return size
        }

        override fun encode(writer: ProtoWriter, value: PangleParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placement_id)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): PangleParams {
          var placement_id: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placement_id = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return PangleParams(
            placement_id = placement_id ?: throw missingRequiredFields(placement_id, "placement_id"),
            unknownFields = unknownFields
          )
        }

        override fun redact(value: PangleParams): PangleParams = value.copy(
          unknownFields = ByteString.EMPTY
        )
      }

      @JvmField
      val CREATOR: Parcelable.Creator<PangleParams> = AndroidMessage.newCreator(ADAPTER)

      private const val serialVersionUID: Long = 0L
    }
  }

  companion object {
    /**
     * Nested message fields are handed to their own adapters, so their wire layout is defined in
     * those classes, not here.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<RequestAdResponse> = object : ProtoAdapter<RequestAdResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      RequestAdResponse::class, 
      "type.googleapis.com/ssp.service.v1.RequestAdResponse", 
      PROTO_2, 
      null
    ) {
      // encodedSizeWithTag adds 0 for a null optional, so absent fields cost nothing, while the
      // three required fields are always counted.
      override fun encodedSize(value: RequestAdResponse): Int {
        var size = value.unknownFields.size
        size += BidResponse.ADAPTER.encodedSizeWithTag(1, value.bid_response)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.request_id)
        size += Placement.ADAPTER.encodedSizeWithTag(3, value.placement)
        // Example: is_test_user = true costs 1 key byte + 1 value byte = 2; null costs 0.
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.is_test_user)
        size += Experiment.ADAPTER.encodedSizeWithTag(5, value.experiment)
        size += Extra.ADAPTER.encodedSizeWithTag(6, value.extra)
        // INT64 is a plain varint. A value of 30 costs 1 key byte + 1 value byte = 2, while any
        // negative value takes 10 value bytes.
        size += ProtoAdapter.INT64.encodedSizeWithTag(7, value.banner_refresh_rate_seconds)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.realistic_testing)
        // The init check allows at most one of tags 9 to 12 to be non-null, so at most one of
        // these four lines adds bytes.
        size += MintegralParams.ADAPTER.encodedSizeWithTag(9, value.mintegral)
        size += MetaParams.ADAPTER.encodedSizeWithTag(10, value.meta)
        size += VungleParams.ADAPTER.encodedSizeWithTag(11, value.vungle)
        size += PangleParams.ADAPTER.encodedSizeWithTag(12, value.pangle)
        return size
      }

      // Writes fields in ascending tag order and skips null optionals. The byte count must equal
      // encodedSize, which is why both methods walk the same fields.
      override fun encode(writer: ProtoWriter, value: RequestAdResponse) {
        BidResponse.ADAPTER.encodeWithTag(writer, 1, value.bid_response)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.request_id)
        Placement.ADAPTER.encodeWithTag(writer, 3, value.placement)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_test_user)
        Experiment.ADAPTER.encodeWithTag(writer, 5, value.experiment)
        Extra.ADAPTER.encodeWithTag(writer, 6, value.extra)
        ProtoAdapter.INT64.encodeWithTag(writer, 7, value.banner_refresh_rate_seconds)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.realistic_testing)
        MintegralParams.ADAPTER.encodeWithTag(writer, 9, value.mintegral)
        MetaParams.ADAPTER.encodeWithTag(writer, 10, value.meta)
        VungleParams.ADAPTER.encodeWithTag(writer, 11, value.vungle)
        PangleParams.ADAPTER.encodeWithTag(writer, 12, value.pangle)
        // Appends the unknown bytes after the known fields, so a decode then re-encode keeps them,
        // though they may land in a different position than they arrived in.
        writer.writeBytes(value.unknownFields)
      }

      // Every field starts as a null local, so its absence can be detected after the loop.
      override fun decode(reader: ProtoReader): RequestAdResponse {
        var bid_response: BidResponse? = null
        var request_id: String? = null
        var placement: Placement? = null
        var is_test_user: Boolean? = null
        var experiment: Experiment? = null
        var extra: Extra? = null
        var banner_refresh_rate_seconds: Long? = null
        var realistic_testing: Boolean? = null
        var mintegral: MintegralParams? = null
        var meta: MetaParams? = null
        var vungle: VungleParams? = null
        var pangle: PangleParams? = null
        // Unmatched tags are read as unknown, and their bytes are returned here to be carried on
        // the new instance.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> bid_response = BidResponse.ADAPTER.decode(reader)
            2 -> request_id = ProtoAdapter.STRING.decode(reader)
            3 -> placement = Placement.ADAPTER.decode(reader)
            4 -> is_test_user = ProtoAdapter.BOOL.decode(reader)
            5 -> experiment = Experiment.ADAPTER.decode(reader)
            6 -> extra = Extra.ADAPTER.decode(reader)
            7 -> banner_refresh_rate_seconds = ProtoAdapter.INT64.decode(reader)
            8 -> realistic_testing = ProtoAdapter.BOOL.decode(reader)
            // Each params branch decodes a whole nested message. If the input holds two different
            // params tags, both locals end up set and the constructor's init check rejects the
            // result.
            9 -> mintegral = MintegralParams.ADAPTER.decode(reader)
            10 -> meta = MetaParams.ADAPTER.decode(reader)
            11 -> vungle = VungleParams.ADAPTER.decode(reader)
            12 -> pangle = PangleParams.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // Required fields are checked in the order bid_response, request_id, placement, so input
        // missing all three reports bid_response.
        return RequestAdResponse(
          bid_response = bid_response ?: throw missingRequiredFields(bid_response, "bid_response"),
          request_id = request_id ?: throw missingRequiredFields(request_id, "request_id"),
          placement = placement ?: throw missingRequiredFields(placement, "placement"),
          is_test_user = is_test_user,
          experiment = experiment,
          extra = extra,
          banner_refresh_rate_seconds = banner_refresh_rate_seconds,
          realistic_testing = realistic_testing,
          mintegral = mintegral,
          meta = meta,
          vungle = vungle,
          pangle = pangle,
          unknownFields = unknownFields
        )
      }

      // Nested messages are redacted through their own adapters, and null optionals stay null
      // through let. request_id and the scalar fields pass through unchanged, and unknown bytes
      // are dropped. Because copy builds the result, the one-of check runs again on it.
      override fun redact(value: RequestAdResponse): RequestAdResponse = value.copy(
        bid_response = BidResponse.ADAPTER.redact(value.bid_response),
        placement = Placement.ADAPTER.redact(value.placement),
        experiment = value.experiment?.let(Experiment.ADAPTER::redact),
        extra = value.extra?.let(Extra.ADAPTER::redact),
        mintegral = value.mintegral?.let(MintegralParams.ADAPTER::redact),
        meta = value.meta?.let(MetaParams.ADAPTER::redact),
        vungle = value.vungle?.let(VungleParams.ADAPTER::redact),
        pangle = value.pangle?.let(PangleParams.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Adds parcel support for the outer message through ADAPTER, so the required-field and one-of
     * checks both apply when a message is read back from a parcel.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<RequestAdResponse> = AndroidMessage.newCreator(ADAPTER)

    private const val serialVersionUID: Long = 0L
  }
}
