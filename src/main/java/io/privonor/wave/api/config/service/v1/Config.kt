package io.privonor.wave.api.config.service.v1

import android.os.Parcelable

import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField

import kotlin.DeprecationLevel

import okio.ByteString

/**
 * The only field is optional, so any input decodes, even an empty one. A missing tcf stays null.
 */
class Config(
    @WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.config.service.v1.TCF#ADAPTER"
    )
    val tcf: TCF? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<Config, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Config) return false
        if (unknownFields != other.unknownFields) return false
        if (tcf != other.tcf) return false
        return true
    }

    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (tcf?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // toString leaves tcf out entirely when it is null, so an empty message prints as
        // "Config{}".
        if (tcf != null) result += """tcf=$tcf"""
        return result.joinToString(prefix = "Config{", separator = ", ", postfix = "}")
    }

    fun copy(
        tcf: TCF? = this.tcf,
        unknownFields: ByteString = this.unknownFields
    ): Config = Config(tcf, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Config> = object :
            ProtoAdapter<Config>(
            FieldEncoding.LENGTH_DELIMITED, 
            Config::class, 
            "type.googleapis.com/config.service.v1.Config", 
            Syntax.PROTO_2, 
            null
        ) {
            override fun encodedSize(value: Config): Int {
                var size = value.unknownFields.size
                // A null tcf adds no bytes to the size, and encode writes no tag 1 for it, so the
                // field is simply absent on the wire.
                size += TCF.ADAPTER.encodedSizeWithTag(1, value.tcf)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Config) {
                TCF.ADAPTER.encodeWithTag(writer, 1, value.tcf)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Config {
                var tcf: TCF? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears more than once, the last value read is kept.
                        1 -> tcf = TCF.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Config(
                    tcf = tcf,
                    unknownFields = unknownFields
                )
            }

            // Redaction recurses only when tcf is present, and it always discards unknown fields.
            override fun redact(value: Config): Config = value.copy(
                tcf = value.tcf?.let(TCF.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }
        @JvmField
        val CREATOR: Parcelable.Creator<Config> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
