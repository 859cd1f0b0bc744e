/*
 * Abstracts how a DeviceInfoProvider is obtained from an Android Context.
 */
package io.belriza;

import android.content.Context;

import io.belriza.util.DeviceInfoProvider;

interface ContextInfoProvider {
    DeviceInfoProvider getDeviceInfo(Context context);
}
