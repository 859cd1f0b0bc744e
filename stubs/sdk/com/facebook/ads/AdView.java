/* STAND-IN for Meta Audience Network's SDK (see AudienceNetworkAds): a banner, its creative a tappable text. */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import standin.AdScreen;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private boolean destroyed;

    /**
     * The size is ignored here, while Audience Network lays the banner out at that height.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public LoadConfig.Builder<AdListener> buildLoadAdConfig() {
        return new LoadConfig.Builder<>();
    }

    public void loadAd(LoadConfig<AdListener> config) {
        AdScreen.Companion.post(() -> {
            if (config.bid == null || config.bid.trim().isEmpty()) {
                config.listener.onError(this, new AdError(1001, "No fill"));
                return kotlin.Unit.INSTANCE;
            }
            TextView creative = new TextView(getContext());
            creative.setText(config.bid);
            creative.setOnClickListener(view -> config.listener.onAdClicked(this));
            removeAllViews();
            addView(creative);
            config.listener.onAdLoaded(this);
            // The impression is logged at load here, while Audience Network logs it once the
            // banner is seen on screen.
            config.listener.onLoggingImpression(this);
            return kotlin.Unit.INSTANCE;
        });
    }
}
