/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): an interstitial ad. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        return show(() -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
    }
}
