package io.privonor.wave.api.ext.adapter.meta.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * What an ad request tells the SSP about the Meta adapter (its bidding token). Its fields come
 * with that adapter (issue 10); until then they are kept as unknown fields.
 */
class MetaRequestAdExt(
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<MetaRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?): Boolean =
        other === this || other is MetaRequestAdExt && unknownFields == other.unknownFields

    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String = "MetaRequestAdExt{}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MetaRequestAdExt> = object : ProtoAdapter<MetaRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            MetaRequestAdExt::class,
            "type.googleapis.com/ext.adapter.meta.v1.MetaRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/meta/v1/meta.proto",
        ) {
            override fun encodedSize(value: MetaRequestAdExt): Int = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: MetaRequestAdExt) = writer.writeBytes(value.unknownFields)

            override fun decode(reader: ProtoReader): MetaRequestAdExt =
                MetaRequestAdExt(reader.forEachTag { tag -> reader.readUnknownField(tag) })

            override fun redact(value: MetaRequestAdExt): MetaRequestAdExt = MetaRequestAdExt()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MetaRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }
}
