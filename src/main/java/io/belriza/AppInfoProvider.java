/*
 * Answers questions about the app and the device for a server request. Its one shared instance
 * reads everything fresh from the given Context, its system services and Build, and keeps no state
 * between calls. The connection type comes from the active network's transports, the version from
 * parsing the package's version name, and the phone or tablet split from the smallest screen
 * width.
 */
package io.belriza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/** What the SDK tells the server about the app and the device. */
class AppInfoProvider {
    /**
     * Built eagerly when the class loads; since it has no fields, every caller shares the same
     * stateless object.
     */
    private static final AppInfoProvider INSTANCE = new AppInfoProvider();

    static AppInfoProvider getInstance() {
        return INSTANCE;
    }

    ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            // No connectivity service gives UNKNOWN, while a service without active network
            // capabilities gives NONE.
            return manager == null ? ConnectionType.UNKNOWN : ConnectionType.NONE;
        }
        // Wi-Fi is checked first, so a network that has both Wi-Fi and cellular transports reports
        // WIFI.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return ConnectionType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return ConnectionType.CELLULAR;
        }
        // Any other transport, for example Bluetooth or VPN alone, reports UNKNOWN.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? ConnectionType.ETHERNET : ConnectionType.UNKNOWN;
    }

    /** The version name's first two numbers, e.g. 26.10 of "26.10.0". */
    Version getAppVersion(Context context) {
        String name;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
        }
        // A missing package or a null version name becomes "0.0", which gives major 0 and minor 0.
        final String versionName = name == null ? "0.0" : name;
        // The dot is escaped because split takes a regex; "26.10.0" splits into 26, 10 and 0.
        final String[] parts = versionName.split("\\.");
        return new Version() {
            @Override
            public int getMajor() {
                return number(0);
            }

            @Override
            public int getMinor() {
                return number(1);
            }

            @Override
            public String getName() {
                return versionName;
            }

            // A missing part or a non-numeric part gives 0: "2.1-beta" yields major 2 and minor 0,
            // because "1-beta" does not parse.
            private int number(int index) {
                try {
                    return index < parts.length ? Integer.parseInt(parts[index]) : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        };
    }

    /** The package name, or the fallback when the context has none. */
    String getAppIdentifier(Context context, String fallback) {
        String packageName = context.getPackageName();
        return packageName == null ? fallback : packageName;
    }

    String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    String getCountry(Context context) {
        // Locale.getCountry returns an empty string when the first locale names no region.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    String getDeviceName() {
        return Build.DEVICE;
    }

    String getDeviceModel() {
        return Build.MODEL;
    }

    String getDeviceProduct() {
        return Build.PRODUCT;
    }

    DeviceType getDeviceType(Context context) {
        // Splits at 600dp of smallest width: a 360dp phone gives PHONE, and anything from 600dp up
        // gives TABLET.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DeviceType.TABLET : DeviceType.PHONE;
    }

    String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    int getOsApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height in pixels as the resources' display metrics report them.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
