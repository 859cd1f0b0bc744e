/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): an interstitial ad. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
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
        return show(listener, () -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;
        private final String bid;

        LoadConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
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
