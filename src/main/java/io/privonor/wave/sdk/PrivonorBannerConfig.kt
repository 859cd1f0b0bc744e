package io.privonor.wave.sdk

import io.privonor.wave.sdk.banner.PrivonorBannerSize

/**
 * How a banner placement is asked for: its size.
 */
class PrivonorBannerConfig @JvmOverloads constructor(
    var bannerSize: PrivonorBannerSize = PrivonorBannerSize.MOBILE_LEADERBOARD,
)
