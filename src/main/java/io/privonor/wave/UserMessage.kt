/*
 * Defines the immutable proto2 user message (id, year of birth, gender, and a nested extension
 * holding a consent value and an external id) and its Wire ProtoAdapter codecs. The outer ADAPTER
 * handles tag 4 through UserExt.ADAPTER. Both adapters keep unread tags as unknownFields, so a
 * decode followed by an encode carries them. Each CREATOR reuses its ADAPTER so that instances can
 * travel through Android Parcels, and a null field means absent.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Instances come only from this constructor or from ADAPTER.decode; unknownFields holds the raw
 * bytes of tags that this schema does not define.
 */
class UserMessage(
  @field:WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 0,
  )
  @JvmField
  public val userId: String? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#INT32",
    schemaIndex = 1,
  )
  @JvmField
  public val yearOfBirth: Int? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    schemaIndex = 2,
  )
  @JvmField
  public val gender: String? = null,
  @field:WireField(
    tag = 4,
    adapter = "io.privonor.wave.api.shared.user.v1.User${'$'}Ext#ADAPTER",
    schemaIndex = 3,
  )
  @JvmField
  public val ext: UserExt? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<UserMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * Always throws, so this message has no builder.
   */
  override fun newBuilder(): Nothing = throw
      AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

  /**
   * Unknown fields count here, so two messages with equal known fields but different unknown bytes
   * are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is UserMessage) return false
    if (unknownFields != other.unknownFields) return false
    if (userId != other.userId) return false
    if (yearOfBirth != other.yearOfBirth) return false
    if (gender != other.gender) return false
    if (ext != other.ext) return false
    return true
  }

  /**
   * The hash is cached in the base class, where 0 means not yet computed. With only yearOfBirth =
   * 42 set, the result is ((u*37*37 + 42)*37)*37, where u is the unknownFields hash and Int
   * overflow wraps.
   */
  override fun hashCode(): Int {
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + (userId?.hashCode() ?: 0)
      result = result * 37 + (yearOfBirth?.hashCode() ?: 0)
      result = result * 37 + (gender?.hashCode() ?: 0)
      result = result * 37 + (ext?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  /**
   * Unset fields are left out and strings pass through sanitize. UserMessage(yearOfBirth = 42)
   * prints User{yob=42}, and an empty message prints User{}.
   */
  override fun toString(): String {
    val result = mutableListOf<String>()
    if (userId != null) result += """id=${sanitize(userId)}"""
    if (yearOfBirth != null) result += """yob=$yearOfBirth"""
    if (gender != null) result += """gender=${sanitize(gender)}"""
    if (ext != null) result += """ext=$ext"""
    return result.joinToString(prefix = "User{", separator = ", ", postfix = "}")
  }

  /**
   * This is the nested extension carried at tag 4. consent is an unsigned 32-bit field held in a
   * Kotlin Int, so values above Int.MAX_VALUE read back negative.
   */
  public class UserExt(
    @field:WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      schemaIndex = 0,
    )
    @JvmField
    public val consent: Int? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      schemaIndex = 1,
    )
    @JvmField
    public val externalUserId: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : AndroidMessage<UserExt, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw
        AssertionError("Builders are deprecated and only available in a javaInterop build; see https://square.github.io/wire/wire_compiler/#kotlin")

    override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is UserExt) return false
      if (unknownFields != other.unknownFields) return false
      if (consent != other.consent) return false
      if (externalUserId != other.externalUserId) return false
      return true
    }

    /**
     * Cached in the same way as the outer hash. With only consent = 5 set, the result is (u*37 +
     * 5)*37.
     */
    override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + (consent?.hashCode() ?: 0)
        result = result * 37 + (externalUserId?.hashCode() ?: 0)
        super.hashCode = result
      }
      return result
    }

    /**
     * An empty extension prints Ext{}, and inside User it appears as ext=Ext{...}.
     */
    override fun toString(): String {
      val result = mutableListOf<String>()
      if (consent != null) result += """consent=$consent"""
      if (externalUserId != null) result += """external_user_id=${sanitize(externalUserId)}"""
      return result.joinToString(prefix = "Ext{", separator = ", ", postfix = "}")
    }

    public companion object {
      /**
       * LENGTH_DELIMITED because this message is written as a length-prefixed block inside its
       * parent. The null is the identity value, and the last argument is the proto source path.
       */
      @JvmField
      public val ADAPTER: ProtoAdapter<UserExt> = object : ProtoAdapter<UserExt>(
        FieldEncoding.LENGTH_DELIMITED, 
        UserExt::class, 
        "type.googleapis.com/shared.user.v1.User.Ext", 
        Syntax.PROTO_2, 
        null, 
        "shared/user/v1/user.proto"
      ) {
        // A null field adds 0. UserExt(consent = 5, externalUserId = "ab") takes 2 bytes (tag and
        // varint 5) plus 4 bytes (tag, length and two UTF-8 bytes), 6 in all, plus any unknown
        // bytes.
        override fun encodedSize(`value`: UserExt): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.UINT32.encodedSizeWithTag(1, value.consent)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.externalUserId)
          return size
        }

        // Writes fields in tag order and puts the unknown fields last.
        override fun encode(writer: ProtoWriter, `value`: UserExt) {
          ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.consent)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.externalUserId)
          writer.writeBytes(value.unknownFields)
        }

        // ReverseProtoWriter fills its output from the end, so fields are written last to first to
        // give the same byte order as the forward encode.
        override fun encode(writer: ReverseProtoWriter, `value`: UserExt) {
          writer.writeBytes(value.unknownFields)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.externalUserId)
          ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.consent)
        }

        // Fields absent from the input stay null. A repeated tag overwrites, so its last value
        // wins, and forEachTag collects unrecognised tags into unknownFields.
        override fun decode(reader: ProtoReader): UserExt {
          var consent: Int? = null
          var externalUserId: String? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> consent = ProtoAdapter.UINT32.decode(reader)
              2 -> externalUserId = ProtoAdapter.STRING.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return UserExt(
            consent = consent,
            externalUserId = externalUserId,
            unknownFields = unknownFields
          )
        }

        // No field here is marked redacted, so redaction only drops the unknown fields.
        override fun redact(`value`: UserExt): UserExt = UserExt(
          consent = value.consent,
          externalUserId = value.externalUserId,
          unknownFields = ByteString.EMPTY
        )
      }

      /**
       * Writes the encoded bytes to the Parcel and decodes them back through ADAPTER.
       */
      @JvmField
      public val CREATOR: Parcelable.Creator<UserExt> = AndroidMessage.newCreator(ADAPTER)
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UserMessage> = object : ProtoAdapter<UserMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      UserMessage::class, 
      "type.googleapis.com/shared.user.v1.User", 
      Syntax.PROTO_2, 
      null, 
      "shared/user/v1/user.proto"
    ) {
      // The nested ext adds its tag, a length prefix and its own encodedSize. yearOfBirth = 42
      // adds 2 bytes, while a negative INT32 takes a 10-byte varint plus its tag.
      override fun encodedSize(`value`: UserMessage): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.userId)
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.yearOfBirth)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.gender)
        size += UserExt.ADAPTER.encodedSizeWithTag(4, value.ext)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: UserMessage) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userId)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.yearOfBirth)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.gender)
        UserExt.ADAPTER.encodeWithTag(writer, 4, value.ext)
        writer.writeBytes(value.unknownFields)
      }

      // Writing 4 down to 1 after the unknown bytes makes the output read tags 1 to 4 followed by
      // the unknown fields.
      override fun encode(writer: ReverseProtoWriter, `value`: UserMessage) {
        writer.writeBytes(value.unknownFields)
        UserExt.ADAPTER.encodeWithTag(writer, 4, value.ext)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.gender)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.yearOfBirth)
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.userId)
      }

      // Tag 4 is decoded by UserExt.ADAPTER, so the unknown fields of the extension stay inside
      // ext rather than here.
      override fun decode(reader: ProtoReader): UserMessage {
        var userId: String? = null
        var yearOfBirth: Int? = null
        var gender: String? = null
        var ext: UserExt? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> userId = ProtoAdapter.STRING.decode(reader)
            2 -> yearOfBirth = ProtoAdapter.INT32.decode(reader)
            3 -> gender = ProtoAdapter.STRING.decode(reader)
            4 -> ext = UserExt.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return UserMessage(
          userId = userId,
          yearOfBirth = yearOfBirth,
          gender = gender,
          ext = ext,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into ext and clears the unknown fields at both levels, while the user
      // fields are kept as they are.
      override fun redact(`value`: UserMessage): UserMessage = UserMessage(
        userId = value.userId,
        yearOfBirth = value.yearOfBirth,
        gender = value.gender,
        ext = value.ext?.let(UserExt.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    @JvmField
    public val CREATOR: Parcelable.Creator<UserMessage> = AndroidMessage.newCreator(ADAPTER)
  }
}
