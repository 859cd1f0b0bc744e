/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): the bidder token of a started SDK. */
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return AudienceNetworkAds.isInitialized(context) ? "meta-token-" + context.getPackageName() : null;
    }
}
