package com.adcolony.sdk;

/** The tests' AdColony: the version that IntegrationManager logs. */
public final class AdColony {
    public static String getSDKVersion() {
        return "test";
    }
}
