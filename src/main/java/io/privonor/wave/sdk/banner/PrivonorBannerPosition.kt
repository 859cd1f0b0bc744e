package io.privonor.wave.sdk.banner

/** Where a banner stands on the screen. */
enum class PrivonorBannerPosition {
    TOP,
    BOTTOM,
}
