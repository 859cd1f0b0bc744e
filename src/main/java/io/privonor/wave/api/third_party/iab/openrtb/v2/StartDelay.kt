/*
 * Maps the three start-delay codes 0, -1 and -2 to enum constants for Wire protobuf encoding, with
 * ADAPTER delegating lookups to fromValue.
 */
package io.privonor.wave.api.third_party.iab.openrtb.v2

/**
 * StartDelay defined according to IAB Spec
 */
enum class StartDelay(override val value: Int) : com.squareup.wire.WireEnum {
    /**
     * Pre-roll
     */
    PRE_ROLL(0),

    /**
     * Generic Mid-roll
     */
    GENERIC_MID_ROLL(-1),

    /**
     * Generic Post-roll
     */
    GENERIC_POST_ROLL(-2);

    companion object {
        @JvmField
        val ADAPTER: com.squareup.wire.ProtoAdapter<StartDelay> =
            object : com.squareup.wire.EnumAdapter<StartDelay>(
                StartDelay::class,
                com.squareup.wire.Syntax.PROTO_2,
                PRE_ROLL
            ) {
                override fun fromValue(value: Int): StartDelay? = StartDelay.fromValue(value)
            }

        @JvmStatic
        fun fromValue(value: Int): StartDelay? = when (value) {
            // Any other code returns null, for example fromValue(5); the enum adapter then reports
            // the value as not found instead of returning a constant.
            0 -> PRE_ROLL
            -1 -> GENERIC_MID_ROLL
            -2 -> GENERIC_POST_ROLL
            else -> null
        }
    }
}
