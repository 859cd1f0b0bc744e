package io.privonor.wave.sdk.adapter

import io.privonor.wave.AdapterInfo

/** What the Meta Audience Network adapter starts with: the app's id at Meta. */
class MetaAdapterInfo(override val appId: String) : AdapterInfo

/** What the Mintegral adapter starts with: the app's id and key at Mintegral. */
class MintegralAdapterInfo(override val appId: String, val appKey: String) : AdapterInfo

/** What the Pangle adapter starts with: the app's id at Pangle. */
class PangleAdapterInfo(override val appId: String) : AdapterInfo

/** What the Vungle (Liftoff Monetize) adapter starts with: the app's id at Vungle. */
class VungleAdapterInfo(override val appId: String) : AdapterInfo

/**
 * The SDK's ad adapters: its own bidding and one a network (Mintegral for video, Vungle for
 * rewarded, Meta for full screen, Pangle for splash); the networks' names stand for them too.
 */
enum class PrivonorAdaptersType {
    BIDDING_ADAPTER,
    VIDEO_ADAPTER,
    REWARDED_ADAPTER,
    FULL_SCREEN_ADAPTER,
    SPLASH_ADAPTER;

    companion object {
        @JvmField val MINTEGRAL = VIDEO_ADAPTER
        @JvmField val VUNGLE = REWARDED_ADAPTER
        @JvmField val META = FULL_SCREEN_ADAPTER
        @JvmField val PANGLE = SPLASH_ADAPTER
    }
}
