package io.belriza;

/** The format of an ad, by the value it is reported under. */
public enum AdFormat {
    AppOpen("app_open"),
    Banner("banner"),
    Interstitial("interstitial"),
    Rewarded("rewarded"),
    RewardedInterstitial("rewarded_interstitial"),
    Native("native");

    private final String value;

    AdFormat(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
