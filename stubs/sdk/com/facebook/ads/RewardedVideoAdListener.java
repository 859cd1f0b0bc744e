/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds). */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
