/*
 * Models an OpenRTB SKAdNetwork request as an immutable Wire protobuf message that moves between
 * objects, protobuf bytes and Android parcels. The constructor copies the three list fields into
 * immutable lists, and changes go through copy, which builds a new instance. In the companion
 * ADAPTER, encodedSize and encode visit the same fields with the same tags, so the computed length
 * matches the bytes written, and decode rebuilds an instance from a ProtoReader. CREATOR reuses
 * that adapter for parceling.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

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
import io.privonor.wave.SKAdNetworkFidelityType
import okio.ByteString

/**
 * SKAdNetworkRequest carries the SKAdNetwork version, versions, source app, network ids and fidelity types.
 */
class SKAdNetworkRequest(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val version: String? = null,
    versions: List<String> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    val sourceapp: String? = null,
    skadnetids: List<String> = emptyList(),
    fidelities: List<SKAdNetworkFidelityType> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<SKAdNetworkRequest, Nothing>(ADAPTER, unknownFields) {
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    /**
     * The passed list is copied into an immutable list, so later changes to the caller's list do
     * not reach this message; the same holds for skadnetids and fidelities.
     */
    val versions: List<String> = immutableCopyOf("versions", versions)

    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REPEATED
    )
    val skadnetids: List<String> = immutableCopyOf("skadnetids", skadnetids)

    /**
     * Packed encoding writes all fidelity values inside one length-delimited tag 5 record instead
     * of one tag per value.
     */
    @field:WireField(
        tag = 5,
        adapter = "io.privonor.wave.SKAdNetworkFidelityType#ADAPTER",
        label = WireField.Label.PACKED
    )
    val fidelities: List<SKAdNetworkFidelityType> = immutableCopyOf("fidelities", fidelities)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * The builder type is Nothing, so this always throws AssertionError; derive changed messages
     * with copy instead.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * Every parameter defaults to the current value, so copy(sourceapp = null) changes only that
     * field; the lists pass back through the constructor and are copied again.
     */
    fun copy(
        version: String? = this.version,
        versions: List<String> = this.versions,
        sourceapp: String? = this.sourceapp,
        skadnetids: List<String> = this.skadnetids,
        fidelities: List<SKAdNetworkFidelityType> = this.fidelities,
        unknownFields: ByteString = this.unknownFields
    ) = SKAdNetworkRequest(version, versions, sourceapp, skadnetids, fidelities, unknownFields)

    /**
     * Unknown bytes are compared first, then each field; lists compare element by element in
     * order, so the same ids in a different order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SKAdNetworkRequest) return false
        if (unknownFields != other.unknownFields) return false
        if (version != other.version) return false
        if (versions != other.versions) return false
        if (sourceapp != other.sourceapp) return false
        if (skadnetids != other.skadnetids) return false
        if (fidelities != other.fidelities) return false
        return true
    }

    /**
     * The result is cached in the inherited hashCode slot, where 0 means not yet computed, so a
     * message whose real hash is 0 is recomputed on every call; multiplying by 37 at each step
     * makes field order matter, and null strings count as 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + versions.hashCode()
            result = result * 37 + (sourceapp?.hashCode() ?: 0)
            result = result * 37 + skadnetids.hashCode()
            result = result * 37 + fidelities.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Null or empty fields are left out, so a message with nothing set prints
     * SKAdNetworkRequest{}; strings and string lists pass through sanitize, while fidelities print
     * with the enum's own toString.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (version != null) result += """version=${sanitize(version)}"""
        if (versions.isNotEmpty()) result += """versions=${sanitize(versions)}"""
        if (sourceapp != null) result += """sourceapp=${sanitize(sourceapp)}"""
        if (skadnetids.isNotEmpty()) result += """skadnetids=${sanitize(skadnetids)}"""
        if (fidelities.isNotEmpty()) result += """fidelities=$fidelities"""
        return result.joinToString(prefix = "SKAdNetworkRequest{", separator = ", ", postfix = "}")
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SKAdNetworkRequest> = object : ProtoAdapter<SKAdNetworkRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            SKAdNetworkRequest::class,
            "type.googleapis.com/third_party.iab.openrtb.v2.SKAdNetworkRequest",
            Syntax.PROTO_2,
            null
        ) {
            // Must count exactly what encode writes: a null string or empty list adds 0 bytes, and
            // a non-empty fidelities list adds one tag, one length and the varints of all its
            // values.
            override fun encodedSize(value: SKAdNetworkRequest): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.versions)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sourceapp)
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.skadnetids)
                size += SKAdNetworkFidelityType.ADAPTER.asPacked().encodedSizeWithTag(5, value.fidelities)
                return size
            }

            // Fields are written in declaration order (1, 4, 2, 3, 5) rather than tag order, which
            // decode accepts because it matches on tags in any order; unknown bytes go last so
            // they survive a round trip.
            override fun encode(writer: ProtoWriter, value: SKAdNetworkRequest) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.versions)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sourceapp)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.skadnetids)
                SKAdNetworkFidelityType.ADAPTER.asPacked().encodeWithTag(writer, 5, value.fidelities)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SKAdNetworkRequest {
                var version: String? = null
                val versions = mutableListOf<String>()
                var sourceapp: String? = null
                val skadnetids = mutableListOf<String>()
                val fidelities = mutableListOf<SKAdNetworkFidelityType>()
                // The token must be handed to endMessageAndGetUnknownFields once nextTag returns
                // -1.
                val token = reader.beginMessage()
                while (true) {
                    when (val tag = reader.nextTag()) {
                        -1 -> break
                        // If tag 1 or tag 2 appears more than once, the later value overwrites the
                        // earlier, so the last occurrence wins.
                        1 -> version = ProtoAdapter.STRING.decode(reader)
                        // Each occurrence of tag 4 or tag 3 appends one string, so the lists keep
                        // wire order.
                        4 -> versions.add(ProtoAdapter.STRING.decode(reader))
                        2 -> sourceapp = ProtoAdapter.STRING.decode(reader)
                        3 -> skadnetids.add(ProtoAdapter.STRING.decode(reader))
                        5 -> try {
                            fidelities.add(SKAdNetworkFidelityType.ADAPTER.decode(reader))
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // A fidelity number with no enum constant is not dropped: it is stored
                            // as an unknown varint under tag 5, so encoding the message again
                            // writes it back.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SKAdNetworkRequest(
                    version = version,
                    versions = versions,
                    sourceapp = sourceapp,
                    skadnetids = skadnetids,
                    fidelities = fidelities,
                    unknownFields = reader.endMessageAndGetUnknownFields(token)
                )
            }

            // Only the unknown bytes are cleared; all five declared fields are kept.
            override fun redact(value: SKAdNetworkRequest): SKAdNetworkRequest = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcels are written and read through ADAPTER, so parceling uses the same protobuf
         * encoding.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SKAdNetworkRequest> = AndroidMessage.newCreator(ADAPTER)

        private const val serialVersionUID: Long = 0L
    }
}
