package io.privonor.wave.api.third_party.iab.openrtb.v2

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

enum class VolumeNormalizationMode(
    override val value: Int
) : WireEnum {
    /**
     *Normalization feature is not applied.
     */
    NONE(0),

    /**
     *Normalization based on measured average volume.
     */
    AVERAGE_VOLUME(1),

    /**
     *Normalization based on measured peak volume.
     */
    PEAK_VOLUME(2),

    /**
     *Normalization based on measured average loudness.
     */
    LOUDNESS(3),

    /**
     *Normalization based on a custom mode.
     */
    CUSTOM_VOLUME(4);

    companion object {
        /**
         * NONE is passed as the default, matching value 0.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<VolumeNormalizationMode> = object : EnumAdapter<VolumeNormalizationMode>(
            VolumeNormalizationMode::class, 
            Syntax.PROTO_2, 
            NONE
        ) {
            override fun fromValue(value: Int) = VolumeNormalizationMode.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): VolumeNormalizationMode? = when (value) {
            0 -> NONE
            1 -> AVERAGE_VOLUME
            2 -> PEAK_VOLUME
            3 -> LOUDNESS
            4 -> CUSTOM_VOLUME
            else -> null
        }
    }
}
