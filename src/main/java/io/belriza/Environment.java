package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the SDK's server is. A setting of this device holds its base URL (setBaseUrl, in the
 * preferences "belriza-environment"); each route is a path under it. Without the setting the SDK
 * has no server, and each request fails with an IllegalStateException.
 */
public final class Environment implements SignConfig {
    enum Route {
        ATTRIBUTION("/attribution"),
        TRACK_EVENT("/events"),
        METRICS("/metrics"),
        MESSAGES("/messages"),
        CUSTOM_USER_ID("/users/custom-id"),
        FIREBASE_ID("/users/firebase-id");

        private final String path;

        Route(String path) {
            this.path = path;
        }
    }

    private static final String PREFERENCES = "belriza-environment";
    private static final String BASE_URL = "base_url";

    private final SharedPreferences preferences;

    Environment(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Points the SDK at the server at this URL, e.g. "http://127.0.0.1:8080". */
    public static void setBaseUrl(Context context, String baseUrl) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(BASE_URL, baseUrl).commit();
    }

    @Override
    public String baseUrl() {
        String url = preferences.getString(BASE_URL, null);
        if (url == null) {
            throw new IllegalStateException("No BelriZa server is set (Environment.setBaseUrl)");
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    String getUrl(Route route) {
        return baseUrl() + route.path;
    }

    String getUrl(SignType signType) {
        return baseUrl() + signType.path;
    }
}
