package io.privonor.wave

import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import com.iabtcf.encoder.TCStringEncoder
import com.iabtcf.exceptions.UnsupportedVersionException
import com.iabtcf.utils.BitReader
import com.iabtcf.utils.BitSetIntIterable
import com.iabtcf.utils.FieldDefs
import java.util.Base64
import java.util.Date

// The TC string's encoder and decoder are the IAB's own (com.iabtcf), under the names the consent
// code gives them.
typealias BitField = BitSetIntIterable
typealias RestrictionType = FieldDefs
typealias TcField = FieldDefs
typealias TcConsentString = TCString
typealias TcDecodeOption = DecoderOption
typealias TcVersionException = UnsupportedVersionException

/** One segment of a TC string, read as bits; it keeps its bytes. */
class TcBitReader(val bytes: ByteArray) : BitReader(bytes) {
    fun readByte(field: TcField): Byte = readBits6(field)
}

// The IAB decoder builds its version 1 and 2 strings only from text, so the segments go back to
// their text (URL-safe Base64 without padding) and through TCString.decode.
fun TcConsentStringV2(core: TcBitReader, segments: Array<TcBitReader>): TcConsentString =
    TCString.decode((listOf(core) + segments).joinToString(".") { segmentText(it) })

fun TcConsentStringV1(core: TcBitReader): TcConsentString = TCString.decode(segmentText(core))

private fun segmentText(segment: TcBitReader) = Base64.getUrlEncoder().withoutPadding().encodeToString(segment.bytes)

/**
 * The fields of a TC string, set one by one, then encoded by [build]. A null language or country
 * keeps the encoder's default.
 */
class TcStringBuilder {
    var version = 2
    var created = Date()
    var lastUpdated = Date()
    var cmpId = 0
    var cmpVersion = 0
    var consentScreen = 0
    var consentLanguage: String? = null
    var vendorListVersion = 0
    var tcfPolicyVersion = 0
    var isServiceSpecific = false
    var useNonStandardStacks = false
    var purposeOneTreatment = false
    var publisherCC: String? = null
    val specialFeatureOptIns: BitSetIntIterable.Builder = BitField.newBuilder()
    val purposesConsent: BitSetIntIterable.Builder = BitField.newBuilder()
    val purposesLITransparency: BitSetIntIterable.Builder = BitField.newBuilder()
    val vendorConsent: BitSetIntIterable.Builder = BitField.newBuilder()
    val vendorLegitimateInterest: BitSetIntIterable.Builder = BitField.newBuilder()

    /**
     * A two-letter code as [field] holds it: in upper case, each letter 6 bits. Throws
     * IllegalArgumentException for any other text.
     */
    fun validate(value: String?, field: RestrictionType): String? = value?.uppercase()?.also { code ->
        require(code.length * 6 == field.length && code.all { it in 'A'..'Z' }) { "$value does not fit $field" }
    }

    fun build(): String = TCStringEncoder.newBuilder()
        .version(version)
        .created(created.toInstant())
        .lastUpdated(lastUpdated.toInstant())
        .cmpId(cmpId)
        .cmpVersion(cmpVersion)
        .consentScreen(consentScreen)
        .vendorListVersion(vendorListVersion)
        .tcfPolicyVersion(tcfPolicyVersion)
        .isServiceSpecific(isServiceSpecific)
        .useNonStandardStacks(useNonStandardStacks)
        .purposeOneTreatment(purposeOneTreatment)
        .addSpecialFeatureOptIns(specialFeatureOptIns.build())
        .addPurposesConsent(purposesConsent.build())
        .addPurposesLITransparency(purposesLITransparency.build())
        .addVendorConsent(vendorConsent.build())
        .addVendorLegitimateInterest(vendorLegitimateInterest.build())
        .apply {
            consentLanguage?.let { consentLanguage(it) }
            publisherCC?.let { publisherCC(it) }
        }
        .encode()
}
