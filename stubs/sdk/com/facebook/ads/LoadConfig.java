/*
 * STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): what an ad is loaded with, its
 * listener and its bid, as every ad's buildLoadAdConfig() builds it.
 */
package com.facebook.ads;

public final class LoadConfig<L extends AdListener> {
    final L listener;
    final String bid;

    LoadConfig(L listener, String bid) {
        this.listener = listener;
        this.bid = bid;
    }

    public static final class Builder<L extends AdListener> {
        private L listener;
        private String bid;

        Builder() {
        }

        public Builder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public Builder<L> withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<>(listener, bid);
        }
    }
}
