/*
 * Models one ad-request reply as an immutable proto2 protocol buffers message that can also be
 * passed between Android components as a Parcelable. Each class keeps its values as read-only
 * properties and hands all byte work to the ADAPTER in its companion. encodedSize measures a
 * value, the two encode overloads write it, decode rebuilds it, and redact copies it without
 * retained unknown bytes. Decoding collects fields tag by tag and then calls the constructor, so
 * every decoded value passes both the required-field checks in decode and the adapter_params check
 * in init. The four nested parameter classes follow the same pattern and travel as tags 9 to 12 of
 * the outer message.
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
import com.squareup.wire.internal.countNonNull
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * The three REQUIRED fields have no default and are non-null. Every other field defaults to null,
 * which means absent on the wire and skipped by encode and toString. unknownFields defaults to
 * empty and holds tags that decode did not recognise, so they survive a decode and re-encode round
 * trip. All properties are val, which the cached hashCode below depends on.
 */
class RequestAdResponse(
  @field:WireField(
    tag = 1,
    adapter = "io.privonor.wave.api.ssp.service.v1.BidResponse#ADAPTER",
    label = WireField.Label.REQUIRED,
    schemaIndex = 0,
  )
  val bidResponse: AdContent,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REQUIRED,
    schemaIndex = 1,
  )
  val requestId: String,
  @field:WireField(
    tag = 3,
    adapter = "io.privonor.wave.api.shared.placement.v1.Placement#ADAPTER",
    label = WireField.Label.REQUIRED,
    schemaIndex = 2,
  )
  val placement: Placement,
  @field:WireField(
    tag = 4,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    schemaIndex = 3,
  )
  val isTestUser: Boolean? = null,
  @field:WireField(
    tag = 5,
    adapter = "io.privonor.wave.api.shared.experiment.v1.Experiment#ADAPTER",
    schemaIndex = 4,
  )
  val experiment: Experiment? = null,
  @field:WireField(
    tag = 6,
    adapter = "io.privonor.wave.api.shared.extra.v1.Extra#ADAPTER",
    schemaIndex = 5,
  )
  val extra: Extra? = null,
  @field:WireField(
    tag = 7,
    adapter = "com.squareup.wire.ProtoAdapter#INT64",
    schemaIndex = 6,
  )
  val bannerRefreshRateSeconds: Long? = null,
  @field:WireField(
    tag = 8,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    schemaIndex = 7,
  )
  val realisticTesting: Boolean? = null,
  @field:WireField(
    tag = 9,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}MintegralParams#ADAPTER",
    oneofName = "adapter_params",
    schemaIndex = 8,
  )
  val mintegral: MintegralParams? = null,
  @field:WireField(
    tag = 10,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}MetaParams#ADAPTER",
    oneofName = "adapter_params",
    schemaIndex = 9,
  )
  val meta: MetaParams? = null,
  @field:WireField(
    tag = 11,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}VungleParams#ADAPTER",
    oneofName = "adapter_params",
    schemaIndex = 10,
  )
  val vungle: VungleParams? = null,
  @field:WireField(
    tag = 12,
    adapter = "io.privonor.wave.api.ssp.service.v1.RequestAdResponse${'$'}PangleParams#ADAPTER",
    oneofName = "adapter_params",
    schemaIndex = 11,
  )
  val pangle: PangleParams? = null,
  @field:WireField(
    tag = 13,
    adapter = "io.privonor.wave.api.shared.experiments.v1.Experiments#ADAPTER",
    schemaIndex = 12,
  )
  val experiments: Experiments? = null,
  @field:WireField(
    tag = 14,
    adapter = "io.privonor.wave.api.ssp.service.v1.UiOptions#ADAPTER",
    schemaIndex = 13,
  )
  val uiOptions: AdConfig? = null,
  @field:WireField(
    tag = 15,
    adapter = "io.privonor.wave.api.ssp.service.v1.Price#ADAPTER",
    schemaIndex = 14,
  )
  val price: BidPrice? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<RequestAdResponse, Nothing>(ADAPTER, unknownFields) {
  // This runs on every construction, including the one at the end of ADAPTER.decode. For example,
  // a payload with both tag 9 and tag 10 sets mintegral and meta, so countNonNull returns 2 and
  // require throws IllegalArgumentException instead of returning a message. Having none of the
  // four set is allowed.
  init {
    // adapter_params is a oneof: only one network's params may be set
    require(countNonNull(mintegral, meta, vungle, pangle) <= 1) {
      "At most one of mintegral, meta, vungle, pangle may be non-null"
    }
  }

  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  // Hidden from Kotlin and throws AssertionError on every call. Instances come only from the
  // constructor or from ADAPTER.decode, never from a builder.
  override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  // Structural equality over every field. unknownFields is compared first, so two replies with
  // identical known values but different retained unknown bytes are not equal. Nullable fields use
  // ==, so null equals only null.
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is RequestAdResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (bidResponse != other.bidResponse) return false
    if (requestId != other.requestId) return false
    if (placement != other.placement) return false
    if (isTestUser != other.isTestUser) return false
    if (experiment != other.experiment) return false
    if (extra != other.extra) return false
    if (bannerRefreshRateSeconds != other.bannerRefreshRateSeconds) return false
    if (realisticTesting != other.realisticTesting) return false
    if (mintegral != other.mintegral) return false
    if (meta != other.meta) return false
    if (vungle != other.vungle) return false
    if (pangle != other.pangle) return false
    if (experiments != other.experiments) return false
    if (uiOptions != other.uiOptions) return false
    if (price != other.price) return false
    return true
  }

  // Starts from the unknownFields hash and folds in each field in declaration order with
  // multiplier 37, where a null field adds 0. Int overflow wraps silently. The result is cached in
  // the inherited hashCode property, and 0 means not yet computed, so a value whose hash really is
  // 0 is recomputed on every call.
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + bidResponse.hashCode()
      result = result * 37 + requestId.hashCode()
      result = result * 37 + placement.hashCode()
      result = result * 37 + (isTestUser?.hashCode() ?: 0)
      result = result * 37 + (experiment?.hashCode() ?: 0)
      result = result * 37 + (extra?.hashCode() ?: 0)
      result = result * 37 + (bannerRefreshRateSeconds?.hashCode() ?: 0)
      result = result * 37 + (realisticTesting?.hashCode() ?: 0)
      result = result * 37 + (mintegral?.hashCode() ?: 0)
      result = result * 37 + (meta?.hashCode() ?: 0)
      result = result * 37 + (vungle?.hashCode() ?: 0)
      result = result * 37 + (pangle?.hashCode() ?: 0)
      result = result * 37 + (experiments?.hashCode() ?: 0)
      result = result * 37 + (uiOptions?.hashCode() ?: 0)
      result = result * 37 + (price?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  // Collects name=value pieces using the proto field names. The three required fields are always
  // listed, and an optional field appears only when it is non-null. A reply with just the required
  // fields and price prints as RequestAdResponse{bid_response=…, request_id=…, placement=…,
  // price=…}. Unknown fields are never printed.
  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """bid_response=$bidResponse"""
    // The string field goes through sanitize, while nested messages rely on their own toString.
    result += """request_id=${sanitize(requestId)}"""
    result += """placement=$placement"""
    if (isTestUser != null) result += """is_test_user=$isTestUser"""
    if (experiment != null) result += """experiment=$experiment"""
    if (extra != null) result += """extra=$extra"""
    if (bannerRefreshRateSeconds != null) result += """banner_refresh_rate_seconds=$bannerRefreshRateSeconds"""
    if (realisticTesting != null) result += """realistic_testing=$realisticTesting"""
    if (mintegral != null) result += """mintegral=$mintegral"""
    if (meta != null) result += """meta=$meta"""
    if (vungle != null) result += """vungle=$vungle"""
    if (pangle != null) result += """pangle=$pangle"""
    if (experiments != null) result += """experiments=$experiments"""
    if (uiOptions != null) result += """ui_options=$uiOptions"""
    if (price != null) result += """price=$price"""
    return result.joinToString(
      prefix = "RequestAdResponse{",
      separator = ", ",
      postfix = "}",
    )
  }

  // Parameters for the mintegral branch of adapter_params. It has two required strings, carried as
  // tags 1 and 2 inside the outer tag-9 field. Equality, hashing and encoding follow the same
  // rules as the outer class.
  class MintegralParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    val placementId: String,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 1,
    )
    val unitId: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<MintegralParams, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Throws on every call, so MintegralParams values are built only through the constructor or
     * ADAPTER.decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Equal only when the unknown bytes and both strings all match. A swapped placementId and
     * unitId therefore compare unequal.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is MintegralParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placementId != other.placementId) return false
      if (unitId != other.unitId) return false
      return true
    }

    /**
     * With unknownFields hash u, placementId hash p and unitId hash q, the result is (u*37 + p)*37
     * + q. It is cached unless it comes out as 0.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placementId.hashCode()
        result = result * 37 + unitId.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Both strings go through sanitize, which gives the shape MintegralParams{placement_id=…,
     * unit_id=…}.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placementId)}"""
      result += """unit_id=${sanitize(unitId)}"""
      return result.joinToString(
        prefix = "MintegralParams{",
        separator = ", ",
        postfix = "}",
      )
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MintegralParams> = object : ProtoAdapter<MintegralParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        MintegralParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.MintegralParams", 
        Syntax.PROTO_2, 
        null, 
        "ssp/service/v1/service.proto"
      ) {
        // Adds the retained unknown bytes to each tagged string. For placementId "p1" and unitId
        // "u1" with no unknown bytes, each field takes 1 key byte, 1 length byte and 2 content
        // bytes, so the total is 8. This must match what encode writes, because the parent uses it
        // as the length prefix.
        override fun encodedSize(`value`: MintegralParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placementId)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.unitId)
          return size
        }

        // The forward writer emits tag 1, then tag 2, then the raw unknown bytes at the end.
        override fun encode(writer: ProtoWriter, `value`: MintegralParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.unitId)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter fills its output from the end toward the start. The calls therefore
        // run in the opposite order to the forward encode and produce the same byte sequence.
        override fun encode(writer: ReverseProtoWriter, `value`: MintegralParams) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.unitId)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
        }

        // Each tag 1 or 2 stores its string. A repeated tag overwrites the earlier value, so the
        // last one wins. Any other tag is copied into the ByteString that forEachTag returns.
        override fun decode(reader: ProtoReader): MintegralParams {
          var placementId: String? = null
          var unitId: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placementId = ProtoAdapter.STRING.decode(reader)
              2 -> unitId = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // If either required string is absent, missingRequiredFields builds an exception that is
          // thrown here, so no partially filled object is ever returned.
          return MintegralParams(
            placementId = placementId ?: throw missingRequiredFields(placementId, "placement_id"),
            unitId = unitId ?: throw missingRequiredFields(unitId, "unit_id"),
            unknownFields = unknownFields
          )
        }

        // No field is treated as sensitive here. The copy keeps both strings and drops only the
        // unknown bytes.
        override fun redact(`value`: MintegralParams): MintegralParams = MintegralParams(
          placementId = value.placementId,
          unitId = value.unitId,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Companion properties initialise in declaration order, so this must stay below ADAPTER,
       * which it receives. Unparcelling decodes through ADAPTER and so enforces the same
       * required-field checks.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<MintegralParams> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  // Parameters for the meta branch of adapter_params. It has a single required placementId at tag
  // 1, nested inside the outer tag-10 field.
  class MetaParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    val placementId: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<MetaParams, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Throws AssertionError whenever it is called. Use the constructor to create values.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Equal only when the retained unknown bytes and placementId both match.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is MetaParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placementId != other.placementId) return false
      return true
    }

    /**
     * The result is u*37 + p, where u is the unknown-bytes hash and p is the placementId hash. It
     * is cached in the inherited field unless it is 0.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placementId.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Prints MetaParams{placement_id=…} with the value passed through sanitize.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placementId)}"""
      return result.joinToString(
        prefix = "MetaParams{",
        separator = ", ",
        postfix = "}",
      )
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MetaParams> = object : ProtoAdapter<MetaParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        MetaParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.MetaParams", 
        Syntax.PROTO_2, 
        null, 
        "ssp/service/v1/service.proto"
      ) {
        // For placementId "abc" with no unknown bytes, the size is 1 key byte, 1 length byte and 3
        // content bytes, which is 5.
        override fun encodedSize(`value`: MetaParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placementId)
          return size
        }

        // The field is written first and the retained unknown bytes are appended after it.
        override fun encode(writer: ProtoWriter, `value`: MetaParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
          writer.writeBytes(value.unknownFields)
        }

        // This mirrors the forward encode in reverse call order, because this writer prepends.
        override fun encode(writer: ReverseProtoWriter, `value`: MetaParams) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
        }

        // Reads tags until the message ends. Only tag 1 is recognised, the last occurrence wins,
        // and everything else is kept as unknown bytes.
        override fun decode(reader: ProtoReader): MetaParams {
          var placementId: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placementId = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // An absent tag 1 makes decode throw rather than return a MetaParams.
          return MetaParams(
            placementId = placementId ?: throw missingRequiredFields(placementId, "placement_id"),
            unknownFields = unknownFields
          )
        }

        // The copy keeps placementId unchanged and clears only unknownFields.
        override fun redact(`value`: MetaParams): MetaParams = MetaParams(
          placementId = value.placementId,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Declared after ADAPTER because it is initialised with it. Parcels are read back through
       * ADAPTER.decode.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<MetaParams> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  // Parameters for the vungle branch of adapter_params, at outer tag 11. Its layout matches
  // MetaParams, but it is a separate type, so the outer tag alone decides which branch a decoded
  // value fills.
  class VungleParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    val placementId: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<VungleParams, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws AssertionError. Construct VungleParams directly instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Compares unknown bytes first, then placementId.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is VungleParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placementId != other.placementId) return false
      return true
    }

    /**
     * Same single-field fold as MetaParams: unknown-bytes hash times 37 plus the placementId hash,
     * cached unless it is 0.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placementId.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Output looks like VungleParams{placement_id=…}, with the value sanitized.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placementId)}"""
      return result.joinToString(
        prefix = "VungleParams{",
        separator = ", ",
        postfix = "}",
      )
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<VungleParams> = object : ProtoAdapter<VungleParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        VungleParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.VungleParams", 
        Syntax.PROTO_2, 
        null, 
        "ssp/service/v1/service.proto"
      ) {
        // The size is the unknown byte count plus the tagged placementId. This must agree with
        // encode because the outer message writes it as this field's length.
        override fun encodedSize(`value`: VungleParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placementId)
          return size
        }

        // Writes the known field before the retained unknown bytes.
        override fun encode(writer: ProtoWriter, `value`: VungleParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse call order of the forward encode, which yields identical bytes with the
        // prepending writer.
        override fun encode(writer: ReverseProtoWriter, `value`: VungleParams) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
        }

        // Tag 1 fills placementId, a repeated tag replaces it, and other tags accumulate as
        // unknown bytes.
        override fun decode(reader: ProtoReader): VungleParams {
          var placementId: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placementId = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // A payload without tag 1 ends in a thrown exception here.
          return VungleParams(
            placementId = placementId ?: throw missingRequiredFields(placementId, "placement_id"),
            unknownFields = unknownFields
          )
        }

        // Returns a copy with unknownFields emptied and placementId kept.
        override fun redact(`value`: VungleParams): VungleParams = VungleParams(
          placementId = value.placementId,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Must follow ADAPTER in the companion, because it is built from it during initialisation.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<VungleParams> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  // Parameters for the pangle branch of adapter_params, at outer tag 12. It has one required
  // placementId, structured like the other single-field parameter classes.
  class PangleParams(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    val placementId: String,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<PangleParams, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Throws AssertionError on any call, so values come from the constructor or decode.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Two values are equal only if the unknown bytes and placementId both match.
     */
    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is PangleParams) return false
      if (unknownFields != other.unknownFields) return false
      if (placementId != other.placementId) return false
      return true
    }

    /**
     * Computed once as the unknown-bytes hash times 37 plus the placementId hash, then reused
     * unless that sum is 0.
     */
    override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + placementId.hashCode()
        hashCode = result
      }
      return result
    }

    /**
     * Prints PangleParams{placement_id=…} after sanitize.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      result += """placement_id=${sanitize(placementId)}"""
      return result.joinToString(
        prefix = "PangleParams{",
        separator = ", ",
        postfix = "}",
      )
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<PangleParams> = object : ProtoAdapter<PangleParams>(
        FieldEncoding.LENGTH_DELIMITED, 
        PangleParams::class, 
        "type.googleapis.com/ssp.service.v1.RequestAdResponse.PangleParams", 
        Syntax.PROTO_2, 
        null, 
        "ssp/service/v1/service.proto"
      ) {
        // Adds the unknown byte count to the encoded size of tag 1.
        override fun encodedSize(`value`: PangleParams): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.placementId)
          return size
        }

        // Writes tag 1 and then appends the unknown bytes.
        override fun encode(writer: ProtoWriter, `value`: PangleParams) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
          writer.writeBytes(value.unknownFields)
        }

        // Reversed order, for the writer that builds output back to front.
        override fun encode(writer: ReverseProtoWriter, `value`: PangleParams) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.placementId)
        }

        // Only tag 1 is recognised, with later copies replacing earlier ones. All other tags are
        // preserved as unknown bytes.
        override fun decode(reader: ProtoReader): PangleParams {
          var placementId: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placementId = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // Decoding fails with an exception when tag 1 never appears.
          return PangleParams(
            placementId = placementId ?: throw missingRequiredFields(placementId, "placement_id"),
            unknownFields = unknownFields
          )
        }

        // Keeps placementId and drops the retained unknown bytes.
        override fun redact(`value`: PangleParams): PangleParams = PangleParams(
          placementId = value.placementId,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Placed after ADAPTER so that ADAPTER is already set when this creator is built.
       */
      @JvmField
      val CREATOR: Parcelable.Creator<PangleParams> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  // Holds the codec for the outer message and the Parcelable creator built from it. Both are used
  // by the AndroidMessage base and by any caller that serialises replies.
  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<RequestAdResponse> = object : ProtoAdapter<RequestAdResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      RequestAdResponse::class, 
      "type.googleapis.com/ssp.service.v1.RequestAdResponse", 
      Syntax.PROTO_2, 
      null, 
      "ssp/service/v1/service.proto"
    ) {
      // Sums the unknown byte count and every field's tagged size. encodedSizeWithTag adds nothing
      // for a null optional field, so only present fields count. A message with all four
      // adapter_params fields null contributes 0 for tags 9 to 12.
      override fun encodedSize(`value`: RequestAdResponse): Int {
        var size = value.unknownFields.size
        size += AdContent.ADAPTER.encodedSizeWithTag(1, value.bidResponse)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.requestId)
        size += Placement.ADAPTER.encodedSizeWithTag(3, value.placement)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.isTestUser)
        size += Experiment.ADAPTER.encodedSizeWithTag(5, value.experiment)
        size += Extra.ADAPTER.encodedSizeWithTag(6, value.extra)
        size += ProtoAdapter.INT64.encodedSizeWithTag(7, value.bannerRefreshRateSeconds)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(8, value.realisticTesting)
        size += MintegralParams.ADAPTER.encodedSizeWithTag(9, value.mintegral)
        size += MetaParams.ADAPTER.encodedSizeWithTag(10, value.meta)
        size += VungleParams.ADAPTER.encodedSizeWithTag(11, value.vungle)
        size += PangleParams.ADAPTER.encodedSizeWithTag(12, value.pangle)
        size += Experiments.ADAPTER.encodedSizeWithTag(13, value.experiments)
        size += AdConfig.ADAPTER.encodedSizeWithTag(14, value.uiOptions)
        size += BidPrice.ADAPTER.encodedSizeWithTag(15, value.price)
        return size
      }

      // Writes tags 1 to 8, then 13 to 15, then the adapter_params tags 9 to 12, and finally the
      // retained unknown bytes. Null fields write nothing. Decode does not depend on this order,
      // because it dispatches on each tag as it arrives.
      override fun encode(writer: ProtoWriter, `value`: RequestAdResponse) {
        AdContent.ADAPTER.encodeWithTag(writer, 1, value.bidResponse)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.requestId)
        Placement.ADAPTER.encodeWithTag(writer, 3, value.placement)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isTestUser)
        Experiment.ADAPTER.encodeWithTag(writer, 5, value.experiment)
        Extra.ADAPTER.encodeWithTag(writer, 6, value.extra)
        ProtoAdapter.INT64.encodeWithTag(writer, 7, value.bannerRefreshRateSeconds)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.realisticTesting)
        Experiments.ADAPTER.encodeWithTag(writer, 13, value.experiments)
        AdConfig.ADAPTER.encodeWithTag(writer, 14, value.uiOptions)
        BidPrice.ADAPTER.encodeWithTag(writer, 15, value.price)
        MintegralParams.ADAPTER.encodeWithTag(writer, 9, value.mintegral)
        MetaParams.ADAPTER.encodeWithTag(writer, 10, value.meta)
        VungleParams.ADAPTER.encodeWithTag(writer, 11, value.vungle)
        PangleParams.ADAPTER.encodeWithTag(writer, 12, value.pangle)
        writer.writeBytes(value.unknownFields)
      }

      // Exact mirror of the forward sequence, unknown bytes first and tag 1 last. Because this
      // writer prepends, the final bytes match the forward encode, so both sequences must change
      // together.
      override fun encode(writer: ReverseProtoWriter, `value`: RequestAdResponse) {
        writer.writeBytes(value.unknownFields)
        PangleParams.ADAPTER.encodeWithTag(writer, 12, value.pangle)
        VungleParams.ADAPTER.encodeWithTag(writer, 11, value.vungle)
        MetaParams.ADAPTER.encodeWithTag(writer, 10, value.meta)
        MintegralParams.ADAPTER.encodeWithTag(writer, 9, value.mintegral)
        BidPrice.ADAPTER.encodeWithTag(writer, 15, value.price)
        AdConfig.ADAPTER.encodeWithTag(writer, 14, value.uiOptions)
        Experiments.ADAPTER.encodeWithTag(writer, 13, value.experiments)
        ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.realisticTesting)
        ProtoAdapter.INT64.encodeWithTag(writer, 7, value.bannerRefreshRateSeconds)
        Extra.ADAPTER.encodeWithTag(writer, 6, value.extra)
        Experiment.ADAPTER.encodeWithTag(writer, 5, value.experiment)
        ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isTestUser)
        Placement.ADAPTER.encodeWithTag(writer, 3, value.placement)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.requestId)
        AdContent.ADAPTER.encodeWithTag(writer, 1, value.bidResponse)
      }

      // Every field starts as null, and null afterward means its tag was never seen.
      override fun decode(reader: ProtoReader): RequestAdResponse {
        var bidResponse: AdContent? = null
        var requestId: String? = null
        var placement: Placement? = null
        var isTestUser: Boolean? = null
        var experiment: Experiment? = null
        var extra: Extra? = null
        var bannerRefreshRateSeconds: Long? = null
        var realisticTesting: Boolean? = null
        var mintegral: MintegralParams? = null
        var meta: MetaParams? = null
        var vungle: VungleParams? = null
        var pangle: PangleParams? = null
        var experiments: Experiments? = null
        var uiOptions: AdConfig? = null
        var price: BidPrice? = null
        // Each recognised tag decodes with its field's adapter. A repeated tag replaces the
        // previous value rather than combining with it. Unrecognised tags are read into the
        // returned ByteString, so they are kept.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> bidResponse = AdContent.ADAPTER.decode(reader)
            2 -> requestId = ProtoAdapter.STRING.decode(reader)
            3 -> placement = Placement.ADAPTER.decode(reader)
            4 -> isTestUser = ProtoAdapter.BOOL.decode(reader)
            5 -> experiment = Experiment.ADAPTER.decode(reader)
            6 -> extra = Extra.ADAPTER.decode(reader)
            7 -> bannerRefreshRateSeconds = ProtoAdapter.INT64.decode(reader)
            8 -> realisticTesting = ProtoAdapter.BOOL.decode(reader)
            9 -> mintegral = MintegralParams.ADAPTER.decode(reader)
            10 -> meta = MetaParams.ADAPTER.decode(reader)
            11 -> vungle = VungleParams.ADAPTER.decode(reader)
            12 -> pangle = PangleParams.ADAPTER.decode(reader)
            13 -> experiments = Experiments.ADAPTER.decode(reader)
            14 -> uiOptions = AdConfig.ADAPTER.decode(reader)
            15 -> price = BidPrice.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // A missing tag 1, 2 or 3 throws before construction. Passing that point, the
        // constructor's init still rejects payloads that set more than one of tags 9 to 12.
        return RequestAdResponse(
          bidResponse = bidResponse ?: throw missingRequiredFields(bidResponse, "bid_response"),
          requestId = requestId ?: throw missingRequiredFields(requestId, "request_id"),
          placement = placement ?: throw missingRequiredFields(placement, "placement"),
          isTestUser = isTestUser,
          experiment = experiment,
          extra = extra,
          bannerRefreshRateSeconds = bannerRefreshRateSeconds,
          realisticTesting = realisticTesting,
          mintegral = mintegral,
          meta = meta,
          vungle = vungle,
          pangle = pangle,
          experiments = experiments,
          uiOptions = uiOptions,
          price = price,
          unknownFields = unknownFields
        )
      }

      // Nested message fields are passed through their own adapters' redact. Null optional fields
      // stay null through let. requestId, the booleans and bannerRefreshRateSeconds are copied
      // unchanged, and unknownFields is emptied.
      override fun redact(`value`: RequestAdResponse): RequestAdResponse = RequestAdResponse(
        bidResponse = AdContent.ADAPTER.redact(value.bidResponse),
        requestId = value.requestId,
        placement = Placement.ADAPTER.redact(value.placement),
        isTestUser = value.isTestUser,
        experiment = value.experiment?.let(Experiment.ADAPTER::redact),
        extra = value.extra?.let(Extra.ADAPTER::redact),
        bannerRefreshRateSeconds = value.bannerRefreshRateSeconds,
        realisticTesting = value.realisticTesting,
        mintegral = value.mintegral?.let(MintegralParams.ADAPTER::redact),
        meta = value.meta?.let(MetaParams.ADAPTER::redact),
        vungle = value.vungle?.let(VungleParams.ADAPTER::redact),
        pangle = value.pangle?.let(PangleParams.ADAPTER::redact),
        experiments = value.experiments?.let(Experiments.ADAPTER::redact),
        uiOptions = value.uiOptions?.let(AdConfig.ADAPTER::redact),
        price = value.price?.let(BidPrice.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Initialised after ADAPTER, which it receives. Recreating a reply from a Parcel goes through
     * ADAPTER.decode and so applies the required-field and adapter_params checks.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<RequestAdResponse> = AndroidMessage.newCreator(ADAPTER)
  }
}
