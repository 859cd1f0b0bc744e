package io.privonor.wave.api.ext.adapter.pangle.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * What an ad request tells the SSP about the Pangle adapter (its bidding token). Its fields come
 * with that adapter (issue 10); until then they are kept as unknown fields.
 */
class PangleRequestAdExt(
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<PangleRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?): Boolean =
        other === this || other is PangleRequestAdExt && unknownFields == other.unknownFields

    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String = "PangleRequestAdExt{}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PangleRequestAdExt> = object : ProtoAdapter<PangleRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            PangleRequestAdExt::class,
            "type.googleapis.com/ext.adapter.pangle.v1.PangleRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/pangle/v1/pangle.proto",
        ) {
            override fun encodedSize(value: PangleRequestAdExt): Int = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: PangleRequestAdExt) = writer.writeBytes(value.unknownFields)

            override fun decode(reader: ProtoReader): PangleRequestAdExt =
                PangleRequestAdExt(reader.forEachTag { tag -> reader.readUnknownField(tag) })

            override fun redact(value: PangleRequestAdExt): PangleRequestAdExt = PangleRequestAdExt()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PangleRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }
}
