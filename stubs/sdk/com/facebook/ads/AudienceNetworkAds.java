/*
 * STAND-IN for Meta Audience Network's SDK (com.facebook.ads). The served AAR keeps its code in
 * assets/audience_network.dex, which only Android's runtime loads, so it cannot start on this host.
 * Only the members MetaAdapter and its listeners call: the SDK starts, gives a bidder token, loads
 * ads from a won bid's markup (it carries the creative), shows them on the stand-in ad screen and
 * reports load, impression, click, reward and close through the ad's listener, on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdScreen;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            AdScreen.Companion.post(() -> {
                initialized = true;
                if (listener != null) {
                    listener.onInitialized(new InitResult(true, "initialized"));
                }
                return kotlin.Unit.INSTANCE;
            });
        }
    }
}
