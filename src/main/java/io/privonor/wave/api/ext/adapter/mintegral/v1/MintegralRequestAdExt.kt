package io.privonor.wave.api.ext.adapter.mintegral.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/**
 * What an ad request tells the SSP about the Mintegral adapter (its bidding token). Its fields come
 * with that adapter (issue 10); until then they are kept as unknown fields.
 */
class MintegralRequestAdExt(
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<MintegralRequestAdExt, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?): Boolean =
        other === this || other is MintegralRequestAdExt && unknownFields == other.unknownFields

    override fun hashCode(): Int = unknownFields.hashCode()

    override fun toString(): String = "MintegralRequestAdExt{}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MintegralRequestAdExt> = object : ProtoAdapter<MintegralRequestAdExt>(
            FieldEncoding.LENGTH_DELIMITED,
            MintegralRequestAdExt::class,
            "type.googleapis.com/ext.adapter.mintegral.v1.MintegralRequestAdExt",
            Syntax.PROTO_2,
            null,
            "ext/adapter/mintegral/v1/mintegral.proto",
        ) {
            override fun encodedSize(value: MintegralRequestAdExt): Int = value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: MintegralRequestAdExt) = writer.writeBytes(value.unknownFields)

            override fun decode(reader: ProtoReader): MintegralRequestAdExt =
                MintegralRequestAdExt(reader.forEachTag { tag -> reader.readUnknownField(tag) })

            override fun redact(value: MintegralRequestAdExt): MintegralRequestAdExt = MintegralRequestAdExt()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<MintegralRequestAdExt> = AndroidMessage.newCreator(ADAPTER)
    }
}
