package io.privonor.wave.api.ext.adapter.vungle.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * What an ad request tells the SSP about the Vungle adapter (its bidding token). Its fields come
 * with that adapter (issue 10); until then they are kept as unknown fields.
 */
class VungleRequestAdExt(
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<VungleRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?): Boolean =
        other === this || other is VungleRequestAdExt && unknownFields == other.unknownFields

    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String = "VungleRequestAdExt{}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VungleRequestAdExt> = object : ProtoAdapter<VungleRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            VungleRequestAdExt::class,
            "type.googleapis.com/ext.adapter.vungle.v1.VungleRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/vungle/v1/vungle.proto",
        ) {
            override fun encodedSize(value: VungleRequestAdExt): Int = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: VungleRequestAdExt) = writer.writeBytes(value.unknownFields)

            override fun decode(reader: ProtoReader): VungleRequestAdExt =
                VungleRequestAdExt(reader.forEachTag { tag -> reader.readUnknownField(tag) })

            override fun redact(value: VungleRequestAdExt): VungleRequestAdExt = VungleRequestAdExt()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VungleRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }
}
