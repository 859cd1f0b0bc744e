/*
 * Groups device name, model, product and type with nested OS and display payloads, and serializes
 * them into one device JSON object whose os and display entries come from those payloads' own
 * toJson calls.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoPayload implements JsonPayload2 {
    private final String deviceName;
    private final String deviceModel;
    private final String deviceProduct;
    private final DeviceType deviceType;
    private final OsInfoPayload osInfo;
    private final DisplaySizePayload displayInfo;

    DeviceInfoPayload(String deviceName, String deviceModel, String deviceProduct, DeviceType deviceType, OsInfoPayload osInfo, DisplaySizePayload displayInfo) {
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.deviceProduct = deviceProduct;
        this.deviceType = deviceType;
        this.osInfo = osInfo;
        this.displayInfo = displayInfo;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject device = new JSONObject();
        // Putting a null value removes the key in JSONObject, so a null name, model or product is
        // left out instead of being written as null.
        device.put("name", deviceName);
        device.put("model", deviceModel);
        device.put("product", deviceProduct);
        // deviceType, osInfo and displayInfo are dereferenced here, so each must be non-null or
        // serialization throws NullPointerException.
        device.put("type", deviceType.toString());
        device.put("os", osInfo.toJson(dateFormatter));
        device.put("display", displayInfo.toJson(dateFormatter));
        return device;
    }
}
