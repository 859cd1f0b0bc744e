/*
 * STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): what its interstitial and
 * rewarded ads share: a load from the bid's markup, one show on the stand-in ad screen.
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    private String creative;
    private boolean invalidated;
    /** The listener of the last load, which the subclasses' show() reports to. */
    L listener;

    FullScreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdLoaded() {
        return creative != null;
    }

    @Override
    public boolean isAdInvalidated() {
        return invalidated;
    }

    @Override
    public void destroy() {
        creative = null;
        invalidated = true;
    }

    public LoadConfig.Builder<L> buildLoadAdConfig() {
        return new LoadConfig.Builder<>();
    }

    public void loadAd(LoadConfig<L> config) {
        listener = config.listener;
        AdScreen.Companion.post(() -> {
            invalidated = false;
            creative = config.bid == null || config.bid.trim().isEmpty() ? null : config.bid;
            if (config.listener != null) {
                if (creative == null) {
                    config.listener.onError(this, new AdError(1001, "No fill"));
                } else {
                    config.listener.onAdLoaded(this);
                }
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /** Shows the loaded ad once; [onShown] and [onClosed] report its screen to the listener. */
    boolean show(Runnable onShown, Runnable onClosed) {
        L listener = this.listener;
        String ad = creative;
        if (ad == null) {
            return false;
        }
        creative = null;
        invalidated = true;
        AdScreen.Companion.post(() -> {
            new AdScreen(context, ad, () -> {
                listener.onAdClicked(this);
                return kotlin.Unit.INSTANCE;
            }, () -> {
                onClosed.run();
                return kotlin.Unit.INSTANCE;
            }).show();
            onShown.run();
            listener.onLoggingImpression(this);
            return kotlin.Unit.INSTANCE;
        });
        return true;
    }
}
