/*
 * Defines the TCF config section as a Wire proto2 message, together with the ProtoAdapter that
 * reads and writes its protobuf bytes. All nine fields are optional, and null means absent: encode
 * skips null fields, encodedSize counts them as zero, and decode leaves a field null when its tag
 * never appears. Tags the adapter does not know are kept as raw bytes in unknownFields and written
 * back after the known fields, so a message passes through without losing data. CREATOR lets the
 * message travel in an Android Parcel by way of the same adapter.
 */
package io.privonor.wave.api.config.service.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

/**
 * The consent (TCF) section of the SDK config: where the consent screen's config is, its version, and the publisher's settings.
 */
class TCF(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val url: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val version: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 2)
    val gdprApplies: Boolean? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 3)
    val cmpSdkVersion: Int? = null,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 4)
    val consentLanguage: String? = null,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 5)
    val publisherCountryCode: String? = null,
    @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 6)
    val purposeOneTreatment: Boolean? = null,
    @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 7)
    val language: String? = null,
    @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 8)
    val publisherPrivacyPolicyUrl: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<TCF, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin. Java callers that reach it get an AssertionError, so messages are built
     * with the constructor.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equality needs every known field and the retained unknown bytes to match. Two messages with
     * the same fields but different unknown tags compare unequal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is TCF &&
        unknownFields == other.unknownFields &&
        url == other.url &&
        version == other.version &&
        gdprApplies == other.gdprApplies &&
        cmpSdkVersion == other.cmpSdkVersion &&
        consentLanguage == other.consentLanguage &&
        publisherCountryCode == other.publisherCountryCode &&
        purposeOneTreatment == other.purposeOneTreatment &&
        language == other.language &&
        publisherPrivacyPolicyUrl == other.publisherPrivacyPolicyUrl

    override fun hashCode(): Int {
        // hashCode is the cache field inherited from Wire's Message and stays 0 until first
        // computed. A hash that happens to come out as 0 is therefore recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // With the hash r so far, each step gives r * 37 plus the field's hash, using 0 for a
            // null field; Int overflow simply wraps.
            result = result * 37 + (url?.hashCode() ?: 0)
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + (gdprApplies?.hashCode() ?: 0)
            result = result * 37 + (cmpSdkVersion?.hashCode() ?: 0)
            result = result * 37 + (consentLanguage?.hashCode() ?: 0)
            result = result * 37 + (publisherCountryCode?.hashCode() ?: 0)
            result = result * 37 + (purposeOneTreatment?.hashCode() ?: 0)
            result = result * 37 + (language?.hashCode() ?: 0)
            result = result * 37 + (publisherPrivacyPolicyUrl?.hashCode() ?: 0)
            // Caching holds because every field is a val and unknownFields is an immutable
            // ByteString, so the message cannot change after construction.
            hashCode = result
        }
        return result
    }

    /**
     * Shows the nine known fields only; unknownFields is left out.
     */
    override fun toString(): String = "TCF{url=$url, version=$version, gdprApplies=$gdprApplies, cmpSdkVersion=$cmpSdkVersion, consentLanguage=$consentLanguage, publisherCountryCode=$publisherCountryCode, purposeOneTreatment=$purposeOneTreatment, language=$language, publisherPrivacyPolicyUrl=$publisherPrivacyPolicyUrl}"

    companion object {
        /**
         * With length-delimited encoding, a TCF inside another message is written as a length
         * prefix followed by these bytes.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<TCF> = object : ProtoAdapter<TCF>(
            FieldEncoding.LENGTH_DELIMITED,
            TCF::class,
            "type.googleapis.com/config.service.v1.TCF",
            Syntax.PROTO_2,
            null,
            "config/service/v1/service.proto",
        ) {
            // The result must equal the number of bytes encode writes, because Wire uses it for
            // length prefixes. Example: url "abc" costs 1 key byte, 1 length byte and 3 bytes, so
            // 5; gdprApplies true costs 2; each null field costs 0.
            override fun encodedSize(value: TCF): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.url)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(3, value.gdprApplies)
                // INT32 writes a negative number as a ten-byte varint, so a negative cmpSdkVersion
                // costs 11 bytes with its key.
                size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.cmpSdkVersion)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.consentLanguage)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.publisherCountryCode)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(7, value.purposeOneTreatment)
                size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.language)
                size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.publisherPrivacyPolicyUrl)
                return size
            }

            // Known fields are written in tag order, then the unknown bytes exactly as decode read
            // them; a null field writes nothing.
            override fun encode(writer: ProtoWriter, value: TCF) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.gdprApplies)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.cmpSdkVersion)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.consentLanguage)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.publisherCountryCode)
                ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.purposeOneTreatment)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.language)
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.publisherPrivacyPolicyUrl)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): TCF {
                var url: String? = null
                var version: String? = null
                var gdprApplies: Boolean? = null
                var cmpSdkVersion: Int? = null
                var consentLanguage: String? = null
                var publisherCountryCode: String? = null
                var purposeOneTreatment: Boolean? = null
                var language: String? = null
                var publisherPrivacyPolicyUrl: String? = null
                // forEachTag loops until the message ends. It returns the bytes of every tag
                // passed to readUnknownField, and these become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag appears more than once, the later value replaces the earlier
                        // one.
                        1 -> url = ProtoAdapter.STRING.decode(reader)
                        2 -> version = ProtoAdapter.STRING.decode(reader)
                        3 -> gdprApplies = ProtoAdapter.BOOL.decode(reader)
                        4 -> cmpSdkVersion = ProtoAdapter.INT32.decode(reader)
                        5 -> consentLanguage = ProtoAdapter.STRING.decode(reader)
                        6 -> publisherCountryCode = ProtoAdapter.STRING.decode(reader)
                        7 -> purposeOneTreatment = ProtoAdapter.BOOL.decode(reader)
                        8 -> language = ProtoAdapter.STRING.decode(reader)
                        9 -> publisherPrivacyPolicyUrl = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields that never appear stay null, so empty input yields a TCF with every field
                // null.
                return TCF(
                    url = url,
                    version = version,
                    gdprApplies = gdprApplies,
                    cmpSdkVersion = cmpSdkVersion,
                    consentLanguage = consentLanguage,
                    publisherCountryCode = publisherCountryCode,
                    purposeOneTreatment = purposeOneTreatment,
                    language = language,
                    publisherPrivacyPolicyUrl = publisherPrivacyPolicyUrl,
                    unknownFields = unknownFields,
                )
            }

            // Redaction drops only the unknown bytes. Every known field, including both URLs, is
            // kept as it is.
            override fun redact(value: TCF): TCF = TCF(
                url = value.url,
                version = value.version,
                gdprApplies = value.gdprApplies,
                cmpSdkVersion = value.cmpSdkVersion,
                consentLanguage = value.consentLanguage,
                publisherCountryCode = value.publisherCountryCode,
                purposeOneTreatment = value.purposeOneTreatment,
                language = value.language,
                publisherPrivacyPolicyUrl = value.publisherPrivacyPolicyUrl,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * The Parcel creator rebuilds a TCF by decoding its bytes with ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TCF> = AndroidMessage.newCreator(ADAPTER)
    }
}
