/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): what an ad reports. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
