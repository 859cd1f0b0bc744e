/*
 * Bundles app and SDK version info, a bundle version, user identifiers, client info and a list of
 * event records into one JSON batch. toJson hands the shared date formatter to each nested part's
 * own toJson, then appends the events in list order under "events". The getters return the stored
 * references, so the event list is the same object the caller passed in.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventBatchPayload implements JsonPayload2 {
    private final AppVersionInfo appVersion;
    private final SdkVersionInfo sdkVersion;
    private final int bundleVersion;
    private final IdentifiersJson user;
    private final ClientInfoJson device;
    /**
     * Raw list: toJson casts each element to EventRecord2, so any other element type throws
     * ClassCastException during serialization.
     */
    private final List events;

    AppVersionInfo getAppVersion() {
        return appVersion;
    }

    @Override
    public JSONObject toJson(DateFormatter dateFormatter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appVersion", appVersion.toJson(dateFormatter));
        json.put("sdkVersion", sdkVersion.toJson(dateFormatter));
        json.put("bundleVersion", bundleVersion);
        json.put("user", user.toJson(dateFormatter));
        json.put("device", device.toJson(dateFormatter));
        // An empty list still yields an "events" key holding an empty array.
        JSONArray events = new JSONArray();
        for (Iterator iterator = this.events.iterator(); iterator.hasNext(); ) {
            EventRecord2 event = (EventRecord2) iterator.next();
            events.put(event.toJson(dateFormatter));
        }
        json.put("events", events);
        return json;
    }

    EventBatchPayload(AppVersionInfo appVersion, SdkVersionInfo sdkVersion, int bundleVersion, IdentifiersJson user, ClientInfoJson device, List events) {
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.bundleVersion = bundleVersion;
        this.user = user;
        this.device = device;
        this.events = events;
    }

    int getBundleVersion() {
        return bundleVersion;
    }

    ClientInfoJson getDevice() {
        return device;
    }

    List getEvents() {
        return events;
    }

    SdkVersionInfo getSdkVersion() {
        return sdkVersion;
    }

    IdentifiersJson getUser() {
        return user;
    }
}
