/*
 * Parses the server's session reply into typed parts. user and attribution are required;
 * recruiter, retargeting and sdkConfig are optional and stay null when absent.
 */
package io.belriza;

import io.belriza.internal.DateFormatter;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

class ServerSessionResponse {

    SessionUser getUser() {
        return user;
    }

    SessionAttribution getAttribution() {
        return attribution;
    }

    SessionRecruiter getRecruiter() {
        return recruiter;
    }

    RemoteConfig getSdkConfig() {
        return sdkConfig;
    }

    SessionRetargeting getRetargeting() {
        return retargeting;
    }

    private final SessionUser user;

    private final SessionAttribution attribution;

    private final SessionRecruiter recruiter;

    private final SessionRetargeting retargeting;

    private final RemoteConfig sdkConfig;

    ServerSessionResponse(JSONObject json, DateFormatter dateFormatter) throws ParseException, JSONException {
        // getJSONObject throws JSONException if user or attribution is missing or is not an
        // object, which fails the whole parse; attribution is the only part given the date
        // formatter.
        user = new SessionUser(json.getJSONObject("user"));
        attribution = new SessionAttribution(json.getJSONObject("attribution"), dateFormatter);
        // An absent key and an explicit JSON null both yield null; the NULL check is needed
        // because getJSONObject throws on a JSON null.
        if (!json.has("recruiter") || json.get("recruiter") == JSONObject.NULL) {
            recruiter = null;
        } else {
            recruiter = new SessionRecruiter(json.getJSONObject("recruiter"));
        }
        if (!json.has("retargeting") || json.get("retargeting") == JSONObject.NULL) {
            retargeting = null;
        } else {
            retargeting = new SessionRetargeting(json.getJSONObject("retargeting"));
        }
        if (!json.has("sdkConfig") || json.get("sdkConfig") == JSONObject.NULL) {
            sdkConfig = null;
        } else {
            sdkConfig = new RemoteConfig(json.getJSONObject("sdkConfig"));
        }
    }

}
