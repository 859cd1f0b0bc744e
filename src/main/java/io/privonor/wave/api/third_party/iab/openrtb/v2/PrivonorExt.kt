/*
 * Defines three proto2 message types that Wire serializes: an outer extension message with two
 * required strings and two optional nested messages, InstallPrompt and CampaignMetadata. Each type
 * pairs an immutable value class with a companion ProtoAdapter. Encoding walks the outer adapter,
 * which hands tags 3 and 4 to the nested adapters, and decoding follows the same path in reverse,
 * rejecting input that lacks any required field. Each class caches its hash code in the inherited
 * hashCode field, makes copies through copy rather than a builder, and is Parcelable through a
 * CREATOR built on its ADAPTER. Unrecognized tags are kept as unknownFields and written back after
 * the known fields.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import kotlin.DeprecationLevel
import okio.ByteString

/**
 * Immutable value: view_url and click_url are non-null, so an instance can't exist without them,
 * while install_prompt and campaign_metadata stay null when absent from the wire. unknownFields
 * carries the bytes of tags this class doesn't know, so they survive a decode-encode round trip.
 */
class PrivonorExt(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
    )
    val view_url: String,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED,
    )
    val click_url: String,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt${'$'}InstallPrompt#ADAPTER",
    )
    val install_prompt: InstallPrompt? = null,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.PrivonorExt${'$'}CampaignMetadata#ADAPTER",
    )
    val campaign_metadata: CampaignMetadata? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<PrivonorExt, Nothing>(ADAPTER, unknownFields) {
    /**
     * Calling newBuilder always throws AssertionError, and the HIDDEN deprecation keeps it out of
     * Kotlin call sites; build instances through the constructor or copy instead.
     */
    @Suppress("ImplicitNullableNothingType")
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Returns a new instance with the named arguments replaced and every other value,
     * unknownFields included, taken from this one. The adapter's redact relies on this to swap out
     * only the nested messages and the unknown bytes.
     */
    fun copy(
        view_url: String = this.view_url,
        click_url: String = this.click_url,
        install_prompt: InstallPrompt? = this.install_prompt,
        campaign_metadata: CampaignMetadata? = this.campaign_metadata,
        unknownFields: ByteString = this.unknownFields,
    ): PrivonorExt = PrivonorExt(view_url, click_url, install_prompt, campaign_metadata, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PrivonorExt) return false
        // Unknown fields are compared first, so two messages with identical known values but
        // different retained unknown bytes are not equal. Nested messages compare through their
        // own equals.
        if (unknownFields != other.unknownFields) return false
        if (view_url != other.view_url) return false
        if (click_url != other.click_url) return false
        if (install_prompt != other.install_prompt) return false
        if (campaign_metadata != other.campaign_metadata) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hashCode
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // message whose hash really comes out to 0 is recomputed on every call, with the same
        // result. Each step multiplies by 37 and adds the next field's hash, with null counting as
        // 0 and Int overflow wrapping. With unknown-bytes hash u and both nested messages null,
        // the result is ((u*37 + hash(view_url))*37 + hash(click_url))*37*37.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + view_url.hashCode()
            result = result * 37 + click_url.hashCode()
            result = result * 37 + (install_prompt?.hashCode() ?: 0)
            result = result * 37 + (campaign_metadata?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Required fields are always listed; optional ones appear only when non-null, and
     * unknownFields never shows. Strings go through Wire's sanitize, while nested messages print
     * through their own toString, so a minimal message prints as PrivonorExt{view_url=a,
     * click_url=b}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """view_url=${sanitize(view_url)}"""
        result += """click_url=${sanitize(click_url)}"""
        if (install_prompt != null) result += """install_prompt=$install_prompt"""
        if (campaign_metadata != null) result += """campaign_metadata=$campaign_metadata"""
        return result.joinToString(prefix = "PrivonorExt{", separator = ", ", postfix = "}")
    }

    /**
     * Nested message carried under tag 3 of the outer type: template_url is required and params is
     * null when absent. Its adapter works standalone and is also called by the outer adapter,
     * which length-prefixes the bytes it writes.
     */
    class InstallPrompt(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
        )
        val template_url: String,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val params: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<InstallPrompt, Nothing>(ADAPTER, unknownFields) {
        @Suppress("ImplicitNullableNothingType")
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN
        )
        override fun newBuilder(): Nothing = throw AssertionError()

        fun copy(
            template_url: String = this.template_url,
            params: String? = this.params,
            unknownFields: ByteString = this.unknownFields,
        ): InstallPrompt = InstallPrompt(template_url, params, unknownFields)

        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is InstallPrompt) return false
            if (unknownFields != other.unknownFields) return false
            if (template_url != other.template_url) return false
            if (params != other.params) return false
            return true
        }

        /**
         * Same cached scheme as the outer hashCode: with unknown-bytes hash u, template hash t and
         * params null, the result is (u*37 + t)*37.
         */
        override fun hashCode(): Int {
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
         * template_url always appears; params is sanitized and shown only when non-null.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """template_url=${sanitize(template_url)}"""
            if (params != null) result += """params=${sanitize(params)}"""
            return result.joinToString(prefix = "InstallPrompt{", separator = ", ", postfix = "}")
        }

        companion object {
            /**
             * Shared codec passed to the superclass constructor, named in the outer install_prompt
             * field's annotation and used by CREATOR.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<InstallPrompt> = object : ProtoAdapter<InstallPrompt>(
                FieldEncoding.LENGTH_DELIMITED, 
                InstallPrompt::class, 
                "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt.InstallPrompt", 
                PROTO_2, 
                null
            ) {
                // Must return exactly the byte count that encode writes, because the outer adapter
                // uses it as the length prefix for tag 3. A null params adds 0. A template_url of
                // "abc" costs 5 bytes: one tag byte, one length byte and three UTF-8 bytes.
                override fun encodedSize(`value`: InstallPrompt): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.template_url)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.params)
                    return size
                }

                // Writes the known fields in tag order, skipping a null params, then appends the
                // retained unknown bytes verbatim.
                override fun encode(writer: ProtoWriter, `value`: InstallPrompt) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.template_url)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.params)
                    writer.writeBytes(value.unknownFields)
                }

                // Fields may arrive in any order, and a tag seen twice keeps its last value. Tags
                // other than 1 and 2 are consumed by readUnknownField and collected into the
                // ByteString that forEachTag returns.
                override fun decode(reader: ProtoReader): InstallPrompt {
                    var template_url: String? = null
                    var params: String? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> template_url = ProtoAdapter.STRING.decode(reader)
                            2 -> params = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // A missing template_url makes decode throw instead of returning a partial
                    // message; params may stay null.
                    return InstallPrompt(
                        template_url = template_url ?: throw missingRequiredFields(template_url,
                            "template_url"),
                        params = params,
                        unknownFields = unknownFields
                    )
                }

                // No field here is marked redacted, so redaction keeps both strings and drops only
                // the unknown bytes.
                override fun redact(`value`: InstallPrompt): InstallPrompt = value.copy(
                    unknownFields = ByteString.EMPTY
                )
            }

            /**
             * Rebuilds instances from a Parcel by decoding through ADAPTER, so unparceling applies
             * the same required-field check as decode.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<InstallPrompt> = AndroidMessage.newCreator(ADAPTER)

            /**
             * Fixed serial version for the Java serialization inherited through the message base
             * class.
             */
            private const val serialVersionUID: Long = 0L
        }
    }

    /**
     * Nested message carried under tag 4: only user_impressions is required. Every other field is
     * nullable, which keeps proto2 presence, so null and false (or null and 0) differ in equals,
     * in hashCode and on the wire.
     */
    class CampaignMetadata(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED,
        )
        val user_impressions: Long,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
        )
        val device_cluster: Long? = null,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
        )
        val days_since_last_uai: Long? = null,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        )
        val is_test_market: Boolean? = null,
        @field:WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
        )
        val privonor_impressions: Long? = null,
        @field:WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
        )
        val wave_impressions: Long? = null,
        @field:WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        )
        val is_general_cluster_model: Boolean? = null,
        @field:WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val model_version: String? = null,
        @field:WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val ipm_class: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<CampaignMetadata, Nothing>(ADAPTER, unknownFields) {
        @Suppress("ImplicitNullableNothingType")
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN
        )
        override fun newBuilder(): Nothing = throw AssertionError()

        // Calls the constructor positionally, so the argument order here must follow the
        // constructor whenever fields are added or reordered.
        fun copy(
            user_impressions: Long = this.user_impressions,
            device_cluster: Long? = this.device_cluster,
            days_since_last_uai: Long? = this.days_since_last_uai,
            is_test_market: Boolean? = this.is_test_market,
            privonor_impressions: Long? = this.privonor_impressions,
            wave_impressions: Long? = this.wave_impressions,
            is_general_cluster_model: Boolean? = this.is_general_cluster_model,
            model_version: String? = this.model_version,
            ipm_class: String? = this.ipm_class,
            unknownFields: ByteString = this.unknownFields,
        ): CampaignMetadata = CampaignMetadata(user_impressions, device_cluster, days_since_last_uai,
            is_test_market, privonor_impressions, wave_impressions, is_general_cluster_model,
            model_version, ipm_class, unknownFields)

        override fun equals(other: Any?): Boolean {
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
            if (ipm_class != other.ipm_class) return false
            return true
        }

        // After the unknown-bytes hash, nine field hashes are folded in tag order, each null
        // adding 0. Reordering these lines changes the hash value but not equality.
        override fun hashCode(): Int {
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
                result = result * 37 + (ipm_class?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        // Numbers and Booleans print raw and only the two strings are sanitized. Null optionals
        // are omitted, for example CampaignMetadata{user_impressions=5, is_test_market=false}.
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """user_impressions=$user_impressions"""
            if (device_cluster != null) result += """device_cluster=$device_cluster"""
            if (days_since_last_uai != null) result += """days_since_last_uai=$days_since_last_uai"""
            if (is_test_market != null) result += """is_test_market=$is_test_market"""
            if (privonor_impressions != null) result += """privonor_impressions=$privonor_impressions"""
            if (wave_impressions != null) result += """wave_impressions=$wave_impressions"""
            if (is_general_cluster_model != null) result +=
                    """is_general_cluster_model=$is_general_cluster_model"""
            if (model_version != null) result += """model_version=${sanitize(model_version)}"""
            if (ipm_class != null) result += """ipm_class=${sanitize(ipm_class)}"""
            return result.joinToString(prefix = "CampaignMetadata{", separator = ", ", postfix = "}")
        }

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<CampaignMetadata> = object : ProtoAdapter<CampaignMetadata>(
                FieldEncoding.LENGTH_DELIMITED, 
                CampaignMetadata::class, 
                "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt.CampaignMetadata", 
                PROTO_2, 
                null
            ) {
                // INT64 values are varints, so their sizes vary: a user_impressions of 300 costs 3
                // bytes (a tag byte plus two varint bytes), while any negative value costs 11,
                // because negatives are sign-extended to ten varint bytes. Any non-null Boolean,
                // false included, costs 2.
                override fun encodedSize(`value`: CampaignMetadata): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.user_impressions)
                    size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.device_cluster)
                    size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.days_since_last_uai)
                    size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.is_test_market)
                    size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.privonor_impressions)
                    size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.wave_impressions)
                    size +=
                            ProtoAdapter.BOOL.encodedSizeWithTag(7, value.is_general_cluster_model)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.model_version)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.ipm_class)
                    return size
                }

                // Every non-null value is written, even 0 or false, so a decoded copy keeps field
                // presence. Unknown bytes follow the known fields.
                override fun encode(writer: ProtoWriter, `value`: CampaignMetadata) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 1, value.user_impressions)
                    ProtoAdapter.INT64.encodeWithTag(writer, 2, value.device_cluster)
                    ProtoAdapter.INT64.encodeWithTag(writer, 3, value.days_since_last_uai)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.is_test_market)
                    ProtoAdapter.INT64.encodeWithTag(writer, 5, value.privonor_impressions)
                    ProtoAdapter.INT64.encodeWithTag(writer, 6, value.wave_impressions)
                    ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.is_general_cluster_model)
                    ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model_version)
                    ProtoAdapter.STRING.encodeWithTag(writer, 9, value.ipm_class)
                    writer.writeBytes(value.unknownFields)
                }

                // Each field starts as null and is set only when its tag appears, which is how
                // absent optionals stay null. A repeated tag overwrites the earlier value.
                override fun decode(reader: ProtoReader): CampaignMetadata {
                    var user_impressions: Long? = null
                    var device_cluster: Long? = null
                    var days_since_last_uai: Long? = null
                    var is_test_market: Boolean? = null
                    var privonor_impressions: Long? = null
                    var wave_impressions: Long? = null
                    var is_general_cluster_model: Boolean? = null
                    var model_version: String? = null
                    var ipm_class: String? = null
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
                            9 -> ipm_class = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Only user_impressions is checked here, and the exception names that field.
                    return CampaignMetadata(
                        user_impressions = user_impressions ?: throw
                                missingRequiredFields(user_impressions,
                                "user_impressions"),
                        device_cluster = device_cluster,
                        days_since_last_uai = days_since_last_uai,
                        is_test_market = is_test_market,
                        privonor_impressions = privonor_impressions,
                        wave_impressions = wave_impressions,
                        is_general_cluster_model = is_general_cluster_model,
                        model_version = model_version,
                        ipm_class = ipm_class,
                        unknownFields = unknownFields
                    )
                }

                // Keeps every known field and clears only the unknown bytes.
                override fun redact(`value`: CampaignMetadata): CampaignMetadata = value.copy(
                    unknownFields = ByteString.EMPTY
                )
            }

            @JvmField
            val CREATOR: Parcelable.Creator<CampaignMetadata> = AndroidMessage.newCreator(ADAPTER)

            private const val serialVersionUID: Long = 0L
        }
    }

    companion object {
        /**
         * Root codec for the extension. For tags 3 and 4 it hands the nested values to
         * InstallPrompt.ADAPTER and CampaignMetadata.ADAPTER, which write them as length-delimited
         * submessages.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<PrivonorExt> = object : ProtoAdapter<PrivonorExt>(
            FieldEncoding.LENGTH_DELIMITED, 
            PrivonorExt::class, 
            "type.googleapis.com/third_party.iab.openrtb.v2.PrivonorExt", 
            PROTO_2, 
            null
        ) {
            // A present nested message adds a tag byte, a varint length and its own encodedSize:
            // for an InstallPrompt of 5 bytes that is 1 + 1 + 5 = 7. Null nested values add
            // nothing.
            override fun encodedSize(`value`: PrivonorExt): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.view_url)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.click_url)
                size +=
                        InstallPrompt.ADAPTER.encodedSizeWithTag(3, value.install_prompt)
                size +=
                        CampaignMetadata.ADAPTER.encodedSizeWithTag(4, value.campaign_metadata)
                return size
            }

            // Writes tags 1 to 4 in the same order that encodedSize counts them. A null nested
            // message is skipped entirely rather than written as an empty one.
            override fun encode(writer: ProtoWriter, `value`: PrivonorExt) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.view_url)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.click_url)
                InstallPrompt.ADAPTER.encodeWithTag(writer, 3, value.install_prompt)
                CampaignMetadata.ADAPTER.encodeWithTag(writer, 4,
                        value.campaign_metadata)
                // Unknown bytes go last, after every known tag, matching the size already counted
                // in encodedSize.
                writer.writeBytes(value.unknownFields)
            }

            // The nested adapters decode tags 3 and 4, so a nested message that lacks its own
            // required field fails the whole outer decode. A repeated tag 3 or 4 replaces the
            // earlier nested value instead of merging with it.
            override fun decode(reader: ProtoReader): PrivonorExt {
                var view_url: String? = null
                var click_url: String? = null
                var install_prompt: InstallPrompt? = null
                var campaign_metadata: CampaignMetadata? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> view_url = ProtoAdapter.STRING.decode(reader)
                        2 -> click_url = ProtoAdapter.STRING.decode(reader)
                        3 -> install_prompt = InstallPrompt.ADAPTER.decode(reader)
                        4 -> campaign_metadata = CampaignMetadata.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // view_url is checked before click_url, so when both are missing the exception
                // reports only view_url.
                return PrivonorExt(
                    view_url = view_url ?: throw missingRequiredFields(view_url, "view_url"),
                    click_url = click_url ?: throw missingRequiredFields(click_url, "click_url"),
                    install_prompt = install_prompt,
                    campaign_metadata = campaign_metadata,
                    unknownFields = unknownFields
                )
            }

            // Unlike the nested redacts, this one recurses: each non-null nested message is
            // replaced by its redacted copy and nulls stay null, so unknown bytes are dropped at
            // both levels.
            override fun redact(`value`: PrivonorExt): PrivonorExt = value.copy(
                install_prompt = value.install_prompt?.let(InstallPrompt.ADAPTER::redact),
                campaign_metadata = value.campaign_metadata?.let(CampaignMetadata.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcel round trips serialize through ADAPTER, so the nested messages travel inside the
         * same byte stream as the outer one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PrivonorExt> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
