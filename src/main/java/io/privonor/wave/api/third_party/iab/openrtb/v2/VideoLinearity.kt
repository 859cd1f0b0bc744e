/*
 * Maps two video ad kinds to the wire integers 1 and 2. ADAPTER reads and writes them through
 * fromValue, which returns null for any other integer, so unlisted codes such as 0 or 3 yield no
 * constant.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class VideoLinearity(
    override val value: Int
) : WireEnum {
    /**
     *Linear/in-stream video ad.
     */
    LINEAR(1),

    /**
     *Non-linear/overlay video ad.
     */
    NON_LINEAR(2);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<VideoLinearity> = object : EnumAdapter<VideoLinearity>(
            VideoLinearity::class, 
            Syntax.PROTO_2
        ) {
            // Decoding delegates to the static fromValue below, so both paths use one mapping.
            override fun fromValue(value: Int) = VideoLinearity.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): VideoLinearity? = when (value) {
            1 -> LINEAR
            2 -> NON_LINEAR
            else -> null
        }
    }
}
