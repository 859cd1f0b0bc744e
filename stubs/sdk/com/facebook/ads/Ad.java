/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): an ad object. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();

    boolean isAdInvalidated();
}
