/*
 * Defines the supported banner sizes in pixels and resolves them from a pixel pair or from a
 * styleable attribute index. Lookups by dimensions fall back to the mobile leaderboard rather than
 * failing.
 */
package io.privonor.wave.sdk.banner

import androidx.annotation.Px

public enum class PrivonorBannerSize(
    @field:Px @param:Px internal var width: Int,
    @field:Px @param:Px internal var height: Int
) {
    /**
     * Mobile Leaderboard Ad in portrait - Standard Mobile Banner Banner
     */
    MOBILE_LEADERBOARD(320, 50),

    /**
     * Medium Rectangle Ads (“MREC”) - Standard Rectangle Banner.
     */
    MREC(300, 250),

    /**
     * Leaderboard Ad - Large Banner
     */
    LEADERBOARD(728, 90);

    /**
     * True only when both dimensions are positive.
     */
    internal fun isValid() = width > 0 && height > 0

    public companion object {
        @Px
        public fun from(@Px width: Int, @Px height: Int): PrivonorBannerSize {
            for (size in entries) {
                if (size.width == width && size.height == height) {
                    return size
                }
            }
            // With no exact match, such as 320x100, this yields the 320x50 default.
            return MOBILE_LEADERBOARD
        }


        /**
         * Returns null for any index outside 0 to 2.
         */
        public fun fromStyleableInt(value: Int): PrivonorBannerSize? {
            return when (value) {
                0 -> MOBILE_LEADERBOARD
                1 -> MREC
                2 -> LEADERBOARD
                else -> null
            }
        }
    }
}
