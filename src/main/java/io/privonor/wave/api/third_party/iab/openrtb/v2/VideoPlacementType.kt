package io.privonor.wave.api.third_party.iab.openrtb.v2

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import kotlin.jvm.JvmStatic

/**
 *Placement type for the impression.
 */
enum class VideoPlacementType(
    override val value: Int
) : WireEnum {
    /**
     *No information for video placed type.
     */
    UNDEFINED_VIDEO_PLACEMENT(0),

    /**
     *Instream video placement such as pre, mid and post roll. Note:This value should also
     *be used for "connected TV" type placements where the media is a
     *consumed in a continuous or interval fashion, one after the other.
     */
    IN_STREAM_PLACEMENT(1),

    /**
     *This is also known as "in-banner video" where the video is
     *exclusively in a video player not a banner area adjacent to the video
     *player.
     */
    IN_BANNER_PLACEMENT(2),

    /**
     *This includes the option for a player that is always
     *appended to the article, which can then either play on view or on click.
     */
    IN_ARTICLE_PLACEMENT(3),

    /**
     *A video placement that is in a feed such as a Facebook stream or others.
     *This could also be within a list of items on an "app wall" or similar.
     */
    IN_FEED_PLACEMENT(4),

    /**
     *e.g., an interstitial html5 video.
     */
    FLOATING_PLACEMENT(5);

    companion object {
        /**
         * UNDEFINED_VIDEO_PLACEMENT is passed as the default, matching value 0.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<VideoPlacementType> = object : EnumAdapter<VideoPlacementType>(
            VideoPlacementType::class, 
            Syntax.PROTO_2, 
            UNDEFINED_VIDEO_PLACEMENT
        ) {
            // Delegates to the companion lookup, so the numbers are listed in one place only.
            override fun fromValue(value: Int) = VideoPlacementType.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): VideoPlacementType? = when (value) {
            0 -> UNDEFINED_VIDEO_PLACEMENT
            1 -> IN_STREAM_PLACEMENT
            2 -> IN_BANNER_PLACEMENT
            3 -> IN_ARTICLE_PLACEMENT
            4 -> IN_FEED_PLACEMENT
            5 -> FLOATING_PLACEMENT
            else -> null
        }
    }
}
