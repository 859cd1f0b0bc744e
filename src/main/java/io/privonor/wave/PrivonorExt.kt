/*
 * Defines a proto2 message and three nested messages. Each is an immutable value class whose
 * companion holds a ProtoAdapter that sizes, encodes, decodes and redacts it, plus a Parcelable
 * creator built from that adapter. Data flows downward: the outer adapter hands tags 3, 4 and 6 to
 * the nested adapters for sizing, writing and reading, and each nested decode runs inside the
 * outer decode loop. Every message keeps the bytes of unrecognized tags in unknownFields, writes
 * them back after its known fields, and drops them on redact. Required fields are non-null
 * constructor parameters, and decode throws when one is absent.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.missingRequiredFields
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Bid extension carrying the tracking URLs, install prompt, campaign metadata and UI parameters.
 */
public class PrivonorExt(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REQUIRED,
    schemaIndex = 0,
  )
  public val view_url: String,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.REQUIRED,
    schemaIndex = 1,
  )
  public val click_url: String,
  @field:WireField(
    tag = 3,
    adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt\$InstallPrompt#ADAPTER",
    schemaIndex = 2,
  )
  public val install_prompt: InstallPrompt? = null,
  @field:WireField(
    tag = 4,
    adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt\$CampaignMetadata#ADAPTER",
    schemaIndex = 3,
  )
  public val campaign_metadata: CampaignMetadata? = null,
  @field:WireField(
    tag = 5,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    schemaIndex = 4,
  )
  public val direct_click_url: Boolean? = null,
  @field:WireField(
    tag = 6,
    adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt\$UIParameters#ADAPTER",
    schemaIndex = 5,
  )
  public val ui_params: UIParameters? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<PrivonorExt, Nothing>(ADAPTER, unknownFields) {
  /**
   * Hidden from Kotlin callers entirely, so Kotlin code builds instances through the constructor
   * and its default arguments rather than a builder.
   */
  @Deprecated(
    message = "Shouldn't be used in Kotlin",
    level = DeprecationLevel.HIDDEN,
  )
  /**
   * Always throws. The Nothing return type tells the compiler no value ever comes back, so any
   * caller that reaches this gets an AssertionError.
   */
  public override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Compares unknownFields before any declared field, so two messages with the same known values
   * but different preserved unknown bytes are unequal. Nested messages compare through their own
   * equals, which apply the same rule one level down.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PrivonorExt) return false
    if (unknownFields != other.unknownFields) return false
    if (view_url != other.view_url) return false
    if (click_url != other.click_url) return false
    if (install_prompt != other.install_prompt) return false
    if (campaign_metadata != other.campaign_metadata) return false
    if (direct_click_url != other.direct_click_url) return false
    if (ui_params != other.ui_params) return false
    return true
  }

  /**
   * Uses the inherited hashCode field as a cache, where 0 means not yet computed. Fields fold in
   * declaration order with a multiplier of 37, and null optionals contribute 0. If the final
   * result is itself 0, it is never cached and is recomputed on every call. The cache stays valid
   * because every property is a val and ByteString is immutable.
   */
  public override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // Worked step: if the running result were 2 and view_url hashed to 10, the result becomes 2
      // * 37 + 10 = 84.
      result = result * 37 + view_url.hashCode()
      result = result * 37 + click_url.hashCode()
      result = result * 37 + (install_prompt?.hashCode() ?: 0)
      result = result * 37 + (campaign_metadata?.hashCode() ?: 0)
      // Boolean.hashCode is 1231 for true and 1237 for false, so absent (0), true and false each
      // fold in differently.
      result = result * 37 + (direct_click_url?.hashCode() ?: 0)
      result = result * 37 + (ui_params?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  /**
   * The required fields are always listed first. Optional ones appear only when non-null, so an
   * instance with just the two required fields prints as PrivonorExt{view_url=..., click_url=...}.
   * String values go through sanitize, while nested messages print through their own toString.
   */
  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """view_url=${sanitize(view_url)}"""
    result += """click_url=${sanitize(click_url)}"""
    if (install_prompt != null) result += """install_prompt=$install_prompt"""
    if (campaign_metadata != null) result += """campaign_metadata=$campaign_metadata"""
    if (direct_click_url != null) result += """direct_click_url=$direct_click_url"""
    if (ui_params != null) result += """ui_params=$ui_params"""
    return result.joinToString(prefix = "PrivonorExt{", separator = ", ", postfix = "}")
  }

  /**
   * Nested message carried at tag 4 of PrivonorExt, with one required Long and nine optional
   * fields. Tag 9 is not declared, so a tag 9 on the wire falls to the unknown-field branch in
   * decode and is written back unchanged on re-encoding.
   */
  public class CampaignMetadata(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    public val user_impressions: Long,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      schemaIndex = 1,
    )
    public val device_cluster: Long? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      schemaIndex = 2,
    )
    public val days_since_last_uai: Long? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      schemaIndex = 3,
    )
    public val is_test_market: Boolean? = null,
    @field:WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      schemaIndex = 4,
    )
    public val privonor_impressions: Long? = null,
    @field:WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      schemaIndex = 5,
    )
    public val wave_impressions: Long? = null,
    @field:WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      schemaIndex = 6,
    )
    public val is_general_cluster_model: Boolean? = null,
    @field:WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 7,
    )
    public val model_version: String? = null,
    @field:WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      schemaIndex = 8,
    )
    public val is_general_publisher_app_cluster_model: Boolean? = null,
    @field:WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      schemaIndex = 9,
    )
    public val video_impressions: Long? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<CampaignMetadata, Nothing>(ADAPTER, unknownFields) {
    // Same hidden builder stub as the outer class.
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    // Always throws, as in the outer class.
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    // Checks unknownFields first, then all ten fields in declaration order. The != on the nullable
    // Longs compares values, not boxed identities.
    public override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is CampaignMetadata) return false
      if (unknownFields != other.unknownFields) return false
      if (user_impressions != other.user_impressions) return false
      if (device_cluster != other.device_cluster) return false
      if (days_since_last_uai != other.days_since_last_uai) return false
      if (is_test_market != other.is_test_market) return false
      if (privonor_impressions != other.privonor_impressions) return false
      if (wave_impressions != other.wave_impressions) return false
      if (is_general_cluster_model != other.is_general_cluster_model) return false
      if (model_version != other.model_version) return false
      if (is_general_publisher_app_cluster_model != other.is_general_publisher_app_cluster_model) return false
      if (video_impressions != other.video_impressions) return false
      return true
    }

    // user_impressions is non-null, so it contributes Long.hashCode directly. For example, a value
    // of 5 adds 5, because its high and low 32-bit halves xor to 5.
    public override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + user_impressions.hashCode()
        result = result * 37 + (device_cluster?.hashCode() ?: 0)
        result = result * 37 + (days_since_last_uai?.hashCode() ?: 0)
        result = result * 37 + (is_test_market?.hashCode() ?: 0)
        result = result * 37 + (privonor_impressions?.hashCode() ?: 0)
        result = result * 37 + (wave_impressions?.hashCode() ?: 0)
        result = result * 37 + (is_general_cluster_model?.hashCode() ?: 0)
        result = result * 37 + (model_version?.hashCode() ?: 0)
        result = result * 37 + (is_general_publisher_app_cluster_model?.hashCode() ?: 0)
        result = result * 37 + (video_impressions?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    // model_version is the only string in this message and so the only value passed through
    // sanitize. user_impressions is always printed, even when it is 0.
    public override fun toString(): String {
      val result = mutableListOf<String>()
      result += """user_impressions=$user_impressions"""
      if (device_cluster != null) result += """device_cluster=$device_cluster"""
      if (days_since_last_uai != null) result += """days_since_last_uai=$days_since_last_uai"""
      if (is_test_market != null) result += """is_test_market=$is_test_market"""
      if (privonor_impressions != null) result += """privonor_impressions=$privonor_impressions"""
      if (wave_impressions != null) result += """wave_impressions=$wave_impressions"""
      if (is_general_cluster_model != null) result += """is_general_cluster_model=$is_general_cluster_model"""
      if (model_version != null) result += """model_version=${sanitize(model_version)}"""
      if (is_general_publisher_app_cluster_model != null) result +=
          """is_general_publisher_app_cluster_model=$is_general_publisher_app_cluster_model"""
      if (video_impressions != null) result += """video_impressions=$video_impressions"""
      return result.joinToString(prefix = "CampaignMetadata{", separator = ", ", postfix = "}")
    }

    // Holds the adapter and the Parcelable creator. CREATOR is built from ADAPTER, so ADAPTER must
    // be declared first, as it is here.
    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<CampaignMetadata> = object :
          ProtoAdapter<CampaignMetadata>(
        FieldEncoding.LENGTH_DELIMITED, 
        CampaignMetadata::class, 
        "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt.CampaignMetadata", 
        PROTO_2, 
        null, 
        "third_party/iab/openrtb/v2/ext.proto"
      ) {
        // This must agree byte for byte with both encode overloads, because an enclosing PrivonorExt
        // uses it to size this message's length prefix. Null optional fields add 0. INT64 is a
        // plain varint, so a negative count costs 10 value bytes. For example, user_impressions =
        // 1 takes 2 bytes (one key byte and one value byte), while -1 takes 11.
        public override fun encodedSize(`value`: CampaignMetadata): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.user_impressions)
          size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.device_cluster)
          size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.days_since_last_uai)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.is_test_market)
          size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.privonor_impressions)
          size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.wave_impressions)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.is_general_cluster_model)
          size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.model_version)
          // Tag 10 follows tag 8 directly. The gap at 9 has no size entry, which matches both
          // encode overloads.
          size += ProtoAdapter.BOOL.encodedSizeWithTag(10,
              value.is_general_publisher_app_cluster_model)
          size += ProtoAdapter.INT64.encodedSizeWithTag(11, value.video_impressions)
          return size
        }

        // Writes the known fields in ascending tag order. encodeWithTag writes nothing for a null
        // optional.
        public override fun encode(writer: ProtoWriter, `value`: CampaignMetadata): Unit {
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.user_impressions)
          ProtoAdapter.INT64.encodeWithTag(writer, 2, value.device_cluster)
          ProtoAdapter.INT64.encodeWithTag(writer, 3, value.days_since_last_uai)
          ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_test_market)
          ProtoAdapter.INT64.encodeWithTag(writer, 5, value.privonor_impressions)
          ProtoAdapter.INT64.encodeWithTag(writer, 6, value.wave_impressions)
          ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.is_general_cluster_model)
          ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model_version)
          ProtoAdapter.BOOL.encodeWithTag(writer, 10,
              value.is_general_publisher_app_cluster_model)
          ProtoAdapter.INT64.encodeWithTag(writer, 11, value.video_impressions)
          // Unknown bytes go last, so re-encoding a decoded message places unrecognized tags after
          // the known ones.
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter fills its output from the end backward, so these calls run in the
        // exact reverse of the forward overload. unknownFields, written first here, ends up last,
        // and tag 1, written last, ends up first, so both overloads produce identical bytes.
        public override fun encode(writer: ReverseProtoWriter, `value`: CampaignMetadata): Unit {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.INT64.encodeWithTag(writer, 11, value.video_impressions)
          ProtoAdapter.BOOL.encodeWithTag(writer, 10,
              value.is_general_publisher_app_cluster_model)
          ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model_version)
          ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.is_general_cluster_model)
          ProtoAdapter.INT64.encodeWithTag(writer, 6, value.wave_impressions)
          ProtoAdapter.INT64.encodeWithTag(writer, 5, value.privonor_impressions)
          ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_test_market)
          ProtoAdapter.INT64.encodeWithTag(writer, 3, value.days_since_last_uai)
          ProtoAdapter.INT64.encodeWithTag(writer, 2, value.device_cluster)
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.user_impressions)
        }

        // Every local starts as null so that decode can tell an absent field from 0 or false.
        // forEachTag reads tags until this message's end and returns whatever readUnknownField
        // collected. If a tag repeats, the later value overwrites the earlier one.
        public override fun decode(reader: ProtoReader): CampaignMetadata {
          var user_impressions: Long? = null
          var device_cluster: Long? = null
          var days_since_last_uai: Long? = null
          var is_test_market: Boolean? = null
          var privonor_impressions: Long? = null
          var wave_impressions: Long? = null
          var is_general_cluster_model: Boolean? = null
          var model_version: String? = null
          var is_general_publisher_app_cluster_model: Boolean? = null
          var video_impressions: Long? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> user_impressions = ProtoAdapter.INT64.decode(reader)
              2 -> device_cluster = ProtoAdapter.INT64.decode(reader)
              3 -> days_since_last_uai = ProtoAdapter.INT64.decode(reader)
              4 -> is_test_market = ProtoAdapter.BOOL.decode(reader)
              5 -> privonor_impressions = ProtoAdapter.INT64.decode(reader)
              6 -> wave_impressions = ProtoAdapter.INT64.decode(reader)
              7 -> is_general_cluster_model = ProtoAdapter.BOOL.decode(reader)
              8 -> model_version = ProtoAdapter.STRING.decode(reader)
              // Tag 10 is matched right after 8. Tag 9, like any other undeclared tag, goes to the
              // else branch and is kept in unknownFields.
              10 -> is_general_publisher_app_cluster_model = ProtoAdapter.BOOL.decode(reader)
              11 -> video_impressions = ProtoAdapter.INT64.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // user_impressions is the only required field here. If tag 1 never appeared, decoding
          // throws instead of defaulting to 0. This decode runs inside PrivonorExt's decode, so the
          // failure aborts decoding of the whole enclosing PrivonorExt.
          return CampaignMetadata(
            user_impressions = user_impressions ?: throw
                missingRequiredFields(user_impressions, "user_impressions"),
            device_cluster = device_cluster,
            days_since_last_uai = days_since_last_uai,
            is_test_market = is_test_market,
            privonor_impressions = privonor_impressions,
            wave_impressions = wave_impressions,
            is_general_cluster_model = is_general_cluster_model,
            model_version = model_version,
            is_general_publisher_app_cluster_model = is_general_publisher_app_cluster_model,
            video_impressions = video_impressions,
            unknownFields = unknownFields
          )
        }

        // No field here is marked as redacted, so every declared value is copied as is and only
        // the preserved unknown bytes are dropped.
        public override fun redact(`value`: CampaignMetadata): CampaignMetadata = CampaignMetadata(
          user_impressions = value.user_impressions,
          device_cluster = value.device_cluster,
          days_since_last_uai = value.days_since_last_uai,
          is_test_market = value.is_test_market,
          privonor_impressions = value.privonor_impressions,
          wave_impressions = value.wave_impressions,
          is_general_cluster_model = value.is_general_cluster_model,
          model_version = value.model_version,
          is_general_publisher_app_cluster_model = value.is_general_publisher_app_cluster_model,
          video_impressions = value.video_impressions,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Parcelable creator that reads the message back through ADAPTER, so a parcel carries the
       * same protobuf bytes that encode produces.
       */
      @JvmField
      public val CREATOR: Parcelable.Creator<CampaignMetadata> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  /**
   * Nested message carried at tag 3 of PrivonorExt, with a required template_url string and an
   * optional params string.
   */
  public class InstallPrompt(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      schemaIndex = 0,
    )
    public val template_url: String,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 1,
    )
    public val params: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<InstallPrompt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin, like the other builder stubs.
     */
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws, as in the outer class.
     */
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Checks unknownFields first, then template_url and params. A null params equals only another
     * null params.
     */
    public override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is InstallPrompt) return false
      if (unknownFields != other.unknownFields) return false
      if (template_url != other.template_url) return false
      if (params != other.params) return false
      return true
    }

    /**
     * With unknownFields empty and params null, the result is the empty ByteString's hash times 37
     * plus template_url's hash, then that times 37 plus 0.
     */
    public override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + template_url.hashCode()
        result = result * 37 + (params?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * Both strings pass through sanitize. params is omitted when null, which gives
     * InstallPrompt{template_url=...}.
     */
    public override fun toString(): String {
      val result = mutableListOf<String>()
      result += """template_url=${sanitize(template_url)}"""
      if (params != null) result += """params=${sanitize(params)}"""
      return result.joinToString(prefix = "InstallPrompt{", separator = ", ", postfix = "}")
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<InstallPrompt> = object :
          ProtoAdapter<InstallPrompt>(
        FieldEncoding.LENGTH_DELIMITED, 
        InstallPrompt::class, 
        "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt.InstallPrompt", 
        PROTO_2, 
        null, 
        "third_party/iab/openrtb/v2/ext.proto"
      ) {
        // Must match both encode overloads. Tag 1 always counts, and tag 2 adds nothing when
        // params is null. A string costs a key byte, a varint length and its UTF-8 bytes, so
        // template_url = "abc" adds 1 + 1 + 3 = 5.
        public override fun encodedSize(`value`: InstallPrompt): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.template_url)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.params)
          return size
        }

        // Writes tags 1 and 2 in ascending order, then the unknown bytes.
        public override fun encode(writer: ProtoWriter, `value`: InstallPrompt): Unit {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.template_url)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.params)
          writer.writeBytes(value.unknownFields)
        }

        // Mirror image of the forward overload for the backward-filling writer, so the final bytes
        // come out in the same order.
        public override fun encode(writer: ReverseProtoWriter, `value`: InstallPrompt): Unit {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.params)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.template_url)
        }

        // Only template_url is required. A missing tag 1 throws through missingRequiredFields, and
        // a missing tag 2 leaves params null.
        public override fun decode(reader: ProtoReader): InstallPrompt {
          var template_url: String? = null
          var params: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> template_url = ProtoAdapter.STRING.decode(reader)
              2 -> params = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          // Because this runs inside PrivonorExt's decode, a missing template_url aborts decoding
          // of the whole enclosing message.
          return InstallPrompt(
            template_url = template_url ?: throw
                missingRequiredFields(template_url, "template_url"),
            params = params,
            unknownFields = unknownFields
          )
        }

        // Copies both strings and drops only the unknown bytes.
        public override fun redact(`value`: InstallPrompt): InstallPrompt = InstallPrompt(
          template_url = value.template_url,
          params = value.params,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Parcelable creator backed by ADAPTER, as for the other nested messages.
       */
      @JvmField
      public val CREATOR: Parcelable.Creator<InstallPrompt> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  /**
   * Nested message carried at tag 6 of PrivonorExt, with no required fields. Decoding an empty
   * body yields an instance with both values null, which prints as UIParameters{}.
   */
  public class UIParameters(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 0,
    )
    public val icon_url: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      schemaIndex = 1,
    )
    public val playable_end_card: Boolean? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<UIParameters, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin, like the other builder stubs.
     */
    @Deprecated(
      message = "Shouldn't be used in Kotlin",
      level = DeprecationLevel.HIDDEN,
    )
    /**
     * Always throws, as in the outer class.
     */
    public override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    /**
     * Checks unknownFields first, then icon_url and playable_end_card.
     */
    public override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is UIParameters) return false
      if (unknownFields != other.unknownFields) return false
      if (icon_url != other.icon_url) return false
      if (playable_end_card != other.playable_end_card) return false
      return true
    }

    /**
     * Neither field is required, so both use the 0 fallback. A set playable_end_card folds in 1231
     * for true or 1237 for false.
     */
    public override fun hashCode(): Int {
      var result = hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (icon_url?.hashCode() ?: 0)
        result = result * 37 + (playable_end_card?.hashCode() ?: 0)
        hashCode = result
      }
      return result
    }

    /**
     * Only non-null fields are listed, and icon_url goes through sanitize.
     */
    public override fun toString(): String {
      val result = mutableListOf<String>()
      if (icon_url != null) result += """icon_url=${sanitize(icon_url)}"""
      if (playable_end_card != null) result += """playable_end_card=$playable_end_card"""
      return result.joinToString(prefix = "UIParameters{", separator = ", ", postfix = "}")
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<UIParameters> = object :
          ProtoAdapter<UIParameters>(
        FieldEncoding.LENGTH_DELIMITED, 
        UIParameters::class, 
        "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt.UIParameters", 
        PROTO_2, 
        null, 
        "third_party/iab/openrtb/v2/ext.proto"
      ) {
        // A bool costs one key byte and one value byte, so a set playable_end_card adds 2 whatever
        // its value, and a null icon_url adds 0.
        public override fun encodedSize(`value`: UIParameters): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.icon_url)
          size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.playable_end_card)
          return size
        }

        // Ascending tag order, with the unknown bytes last.
        public override fun encode(writer: ProtoWriter, `value`: UIParameters): Unit {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.icon_url)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.playable_end_card)
          writer.writeBytes(value.unknownFields)
        }

        // Reverse order for the backward-filling writer, which yields the same bytes as the
        // forward overload.
        public override fun encode(writer: ReverseProtoWriter, `value`: UIParameters): Unit {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.playable_end_card)
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.icon_url)
        }

        // No required check follows the loop, so any set of tags, including none, produces a
        // result.
        public override fun decode(reader: ProtoReader): UIParameters {
          var icon_url: String? = null
          var playable_end_card: Boolean? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> icon_url = ProtoAdapter.STRING.decode(reader)
              2 -> playable_end_card = ProtoAdapter.BOOL.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return UIParameters(
            icon_url = icon_url,
            playable_end_card = playable_end_card,
            unknownFields = unknownFields
          )
        }

        // Copies both fields and drops only the unknown bytes.
        public override fun redact(`value`: UIParameters): UIParameters = UIParameters(
          icon_url = value.icon_url,
          playable_end_card = value.playable_end_card,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Parcelable creator backed by ADAPTER.
       */
      @JvmField
      public val CREATOR: Parcelable.Creator<UIParameters> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  /**
   * This single codec handles encoding, decoding, redaction and parceling of PrivonorExt.
   * LENGTH_DELIMITED matches how a message is written when nested: with a length prefix. PROTO_2
   * keeps optional fields nullable, so "absent" stays distinct from false or 0.
   */
  public companion object {
    /**
     * Tags 3, 4 and 6 are handed to the nested adapters, which produce their own key and length
     * prefix through encodedSizeWithTag and encodeWithTag.
     */
    @JvmField
    public val ADAPTER: ProtoAdapter<PrivonorExt> = object : ProtoAdapter<PrivonorExt>(
      FieldEncoding.LENGTH_DELIMITED, 
      PrivonorExt::class, 
      "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt", 
      PROTO_2, 
      null, 
      "third_party/iab/openrtb/v2/ext.proto"
    ) {
      // For a nested message, encodedSizeWithTag adds the key, a varint of the nested encodedSize
      // and that size itself. A null nested message adds 0, and an empty UIParameters at tag 6
      // adds 2: one key byte plus a zero length byte.
      public override fun encodedSize(`value`: PrivonorExt): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.view_url)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.click_url)
        size += InstallPrompt.ADAPTER.encodedSizeWithTag(3, value.install_prompt)
        size += CampaignMetadata.ADAPTER.encodedSizeWithTag(4, value.campaign_metadata)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(5, value.direct_click_url)
        size += UIParameters.ADAPTER.encodedSizeWithTag(6, value.ui_params)
        return size
      }

      // Ascends by tag in the same order as encodedSize. The nested adapters write their key and
      // length before their body, and the outer unknown bytes come last.
      public override fun encode(writer: ProtoWriter, `value`: PrivonorExt): Unit {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.view_url)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.click_url)
        InstallPrompt.ADAPTER.encodeWithTag(writer, 3, value.install_prompt)
        CampaignMetadata.ADAPTER.encodeWithTag(writer, 4, value.campaign_metadata)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.direct_click_url)
        UIParameters.ADAPTER.encodeWithTag(writer, 6, value.ui_params)
        writer.writeBytes(value.unknownFields)
      }

      // Runs in the exact reverse of the forward overload and ends with tag 1, so tag 1 comes
      // first in the output. The nested adapters also write backward, so each nested body is laid
      // down before its length prefix.
      public override fun encode(writer: ReverseProtoWriter, `value`: PrivonorExt): Unit {
        writer.writeBytes(value.unknownFields)
        UIParameters.ADAPTER.encodeWithTag(writer, 6, value.ui_params)
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.direct_click_url)
        CampaignMetadata.ADAPTER.encodeWithTag(writer, 4, value.campaign_metadata)
        InstallPrompt.ADAPTER.encodeWithTag(writer, 3, value.install_prompt)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.click_url)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.view_url)
      }

      // Each nested tag calls that adapter's decode, which reads only the field's length-delimited
      // span. A repeated tag 3, 4 or 6 replaces the earlier nested message instead of merging with
      // it.
      public override fun decode(reader: ProtoReader): PrivonorExt {
        var view_url: String? = null
        var click_url: String? = null
        var install_prompt: InstallPrompt? = null
        var campaign_metadata: CampaignMetadata? = null
        var direct_click_url: Boolean? = null
        var ui_params: UIParameters? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> view_url = ProtoAdapter.STRING.decode(reader)
            2 -> click_url = ProtoAdapter.STRING.decode(reader)
            3 -> install_prompt = InstallPrompt.ADAPTER.decode(reader)
            4 -> campaign_metadata = CampaignMetadata.ADAPTER.decode(reader)
            5 -> direct_click_url = ProtoAdapter.BOOL.decode(reader)
            6 -> ui_params = UIParameters.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        // view_url and click_url are both required. A missing one throws with that field's name,
        // so a caller never sees a partially filled PrivonorExt.
        return PrivonorExt(
          view_url = view_url ?: throw missingRequiredFields(view_url, "view_url"),
          click_url = click_url ?: throw missingRequiredFields(click_url, "click_url"),
          install_prompt = install_prompt,
          campaign_metadata = campaign_metadata,
          direct_click_url = direct_click_url,
          ui_params = ui_params,
          unknownFields = unknownFields
        )
      }

      // Recurses into each non-null nested message, so their unknown bytes are dropped too. Null
      // nested messages stay null through ?.let. The scalar and string fields are copied
      // unchanged.
      public override fun redact(`value`: PrivonorExt): PrivonorExt = PrivonorExt(
        view_url = value.view_url,
        click_url = value.click_url,
        install_prompt = value.install_prompt?.let(InstallPrompt.ADAPTER::redact),
        campaign_metadata = value.campaign_metadata?.let(CampaignMetadata.ADAPTER::redact),
        direct_click_url = value.direct_click_url,
        ui_params = value.ui_params?.let(UIParameters.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Lets a PrivonorExt travel through an Android Parcel by way of ADAPTER's bytes. It is
     * declared after ADAPTER because it is built from it.
     */
    @JvmField
    public val CREATOR: Parcelable.Creator<PrivonorExt> = AndroidMessage.newCreator(ADAPTER)
  }
}
