package io.privonor.wave.api.config.service.v1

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

import kotlin.DeprecationLevel

import okio.ByteString

class ConfigRequest(
    preferred_languages: List<String> = emptyList(),
    /**
     * Versioning for the TCF config.
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val tcf_config_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<ConfigRequest, Nothing>(ADAPTER, unknownFields) {
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    /**
     * The property holds Internal.immutableCopyOf of the constructor argument, not the argument
     * itself. That is why the annotation sits on this property and not on the parameter.
     */
    val preferred_languages: List<String> = immutableCopyOf("preferred_languages", preferred_languages)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (preferred_languages != other.preferred_languages) return false
        if (tcf_config_version != other.tcf_config_version) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + preferred_languages.hashCode()
            result = result * 37 + (tcf_config_version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list and a null version are left out of the text, so a default request prints
        // as "ConfigRequest{}".
        if (preferred_languages.isNotEmpty()) result +=
            """preferred_languages=${sanitize(preferred_languages)}"""
        if (tcf_config_version != null) result += """tcf_config_version=$tcf_config_version"""
        return result.joinToString(prefix = "ConfigRequest{", separator = ", ", postfix = "}")
    }

    fun copy(
        preferred_languages: List<String> = this.preferred_languages,
        tcf_config_version: Int? = this.tcf_config_version,
        unknownFields: ByteString = this.unknownFields
    ): ConfigRequest = ConfigRequest(preferred_languages, tcf_config_version, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ConfigRequest> = object :
            ProtoAdapter<ConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED, 
            ConfigRequest::class, 
            "type.googleapis.com/config.service.v1.ConfigRequest", 
            Syntax.PROTO_2, 
            null
        ) {
            override fun encodedSize(value: ConfigRequest): Int {
                var size = value.unknownFields.size
                // Each language is written as its own tag-1 field, and an empty list adds 0 bytes.
                // For example, ["en","de"] gives two fields of 4 bytes each (1 tag, 1 length, 2
                // characters), 8 in total.
                size += STRING.asRepeated().encodedSizeWithTag(1, value.preferred_languages)
                size += INT32.encodedSizeWithTag(2, value.tcf_config_version)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ConfigRequest) {
                STRING.asRepeated().encodeWithTag(writer, 1, value.preferred_languages)
                INT32.encodeWithTag(writer, 2, value.tcf_config_version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ConfigRequest {
                val preferred_languages = mutableListOf<String>()
                var tcf_config_version: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                        when(tag)  {
                            // Each tag-1 entry appends one language, so the wire order is kept and
                            // duplicates are not removed.
                            1 ->  preferred_languages.add(STRING.decode(reader))
                            // A repeated tag 2 overwrites the earlier version. When tag 2 is
                            // absent the version stays null, which is distinct from 0.
                            2 ->  tcf_config_version = INT32.decode(reader)
                            else ->  reader.readUnknownField(tag)
                        } 
                    }
                return ConfigRequest(
                    preferred_languages = preferred_languages,
                    tcf_config_version = tcf_config_version,
                    unknownFields = unknownFields
                )
            }

            // Only unknown fields are dropped; the languages and the config version are kept as
            // they are.
            override fun redact(value: ConfigRequest): ConfigRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigRequest> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
