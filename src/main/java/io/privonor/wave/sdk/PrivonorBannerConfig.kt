package io.privonor.wave.sdk

import io.privonor.wave.sdk.banner.PrivonorBannerPosition
import io.privonor.wave.sdk.banner.PrivonorBannerSize

/**
 * How a banner placement is asked for: its size, and where its view stands.
 */
class PrivonorBannerConfig @JvmOverloads constructor(
    var bannerSize: PrivonorBannerSize = PrivonorBannerSize.MOBILE_LEADERBOARD,
    /** Where a network's banner view stands in its layout. */
    var bannerPosition: PrivonorBannerPosition = PrivonorBannerPosition.BOTTOM,
)
