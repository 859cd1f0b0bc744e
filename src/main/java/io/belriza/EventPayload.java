/*
 * Bundles app, SDK, user and device descriptors with a list of events into one JSON object. toJson
 * asks each part to serialize itself with the same EventContext and collects the events into an
 * array in list order.
 */
package io.belriza;

import java.util.List;

import io.belriza.data.EventContext;
import io.belriza.data.JsonSerializable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventPayload implements JsonSerializable {
    private final AppInfo appInfo;
    private final SdkInfo sdkInfo;
    private final UserInfo userInfo;
    private final DeviceInfo deviceInfo;
    private final List<Event> events;

    EventPayload(AppInfo appInfo, SdkInfo sdkInfo, UserInfo userInfo, DeviceInfo deviceInfo, List<Event> events) {
        this.appInfo = appInfo;
        this.sdkInfo = sdkInfo;
        this.userInfo = userInfo;
        this.deviceInfo = deviceInfo;
        this.events = events;
    }

    @Override
    public JSONObject toJson(EventContext eventContext) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appVersion", appInfo.toJson(eventContext));
        jsonObject.put("sdkVersion", sdkInfo.toJson(eventContext));
        jsonObject.put("user", userInfo.toJson(eventContext));
        jsonObject.put("device", deviceInfo.toJson(eventContext));
        JSONArray eventsArray = new JSONArray();
        for (Event e : events) {
            eventsArray.put(e.toJson(eventContext));
        }
        jsonObject.put("events", eventsArray);
        return jsonObject;
    }

    DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the list passed to the constructor, so changes made through it show up in later
     * toJson output.
     */
    List<Event> getEvents() {
        return events;
    }

    SdkInfo getSdkInfo() {
        return sdkInfo;
    }

    UserInfo getUserInfo() {
        return userInfo;
    }

    AppInfo getAppInfo() {
        return appInfo;
    }
}
