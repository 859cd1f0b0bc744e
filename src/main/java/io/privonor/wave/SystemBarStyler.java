/*
 * Styles a window's system bars. It picks a bar-style applier for the device's API level unless
 * one is already stored in styler, applies zero insets with a pair of scrim colors, then applies
 * the status bar style.
 */
package io.privonor.wave;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class SystemBarStyler {

    /**
     * An alpha of 230 out of 255 makes the light scrim about 90% opaque white. The dark scrim, at
     * 128, is about 50% opaque near-black gray.
     */
    public static final int lightScrimColor = Color.argb(230, 255, 255, 255);
    public static final int darkScrimColor = Color.argb(128, 27, 27, 27);
    public static StatusBarStyler styler;

    public static void applySystemBarStyle(Window window) {
        int defaultColor = ScreenConfig.defaultColor;
        Dimensions barInsets = new Dimensions(0, 0);
        Dimensions barScrimColor = new Dimensions(lightScrimColor, darkScrimColor);
        View decorView = window.getDecorView();

        BarStyleApplier applier = styler;
        if (applier == null) {
            // The checks run from the newest API down, so each device gets the highest matching
            // applier. An API 29 device, for instance, fails the first test and gets
            // Api29BarStyler.
            if (Build.VERSION.SDK_INT >= 30) {
                applier = new Api30BarStyler();
            } else if (Build.VERSION.SDK_INT >= 29) {
                applier = new Api29BarStyler();
            } else if (Build.VERSION.SDK_INT >= 28) {
                applier = new Api28BarStyler();
            } else if (Build.VERSION.SDK_INT >= 26) {
                applier = new Api26BarStyler();
            } else {
                applier = styler = new LegacyBarStyler();
            }
        }
        applier.apply(
                barInsets,
                barScrimColor,
                window,
                decorView,
                false,
                false
        );
        applier.applyStatusBar(window);
    }
}
