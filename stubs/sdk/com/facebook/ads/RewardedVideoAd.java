/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): a rewarded video ad, watched to its end. */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        load(config.bid, listener);
    }

    public boolean show() {
        return show(listener, () -> { }, () -> {
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
    }

    public static final class LoadConfig {
        private final RewardedVideoAdListener listener;
        private final String bid;

        LoadConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static final class LoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener, bid);
        }
    }
}
