package io.belriza;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkRequest {
    /**
     * Every request body is sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Environment environment;
    private final String apiToken;
    private final HttpClient httpClient;

    NetworkRequest(Environment environment, String apiToken, HttpClient httpClient) {
        this.environment = environment;
        this.apiToken = apiToken;
        this.httpClient = httpClient;
    }

    /**
     * The device info string becomes the body unchanged. No user id exists yet, so no X-USER-ID
     * header is sent.
     */
    void postAttribution(Context context, String deviceInfoString, String advertiserId, Promise<JSONObject, Exception> callback) {
        Headers headers = getMarketingHeader(context, apiToken, advertiserId, null);
        RequestBody body = RequestBody.create(JSON, deviceInfoString);
        executeAsyncPostRequest(Environment.Route.ATTRIBUTION, headers, body, callback);
    }

    /**
     * The body is encoded before any request is made, so a JSONException reaches the caller
     * directly instead of going to the callback.
     */
    void postEvent(Context context, JSONEncodable body, String advertiserId, String userId, Promise<JSONObject, Exception> callback) throws JSONException {
        Headers headers = getMarketingHeader(context, apiToken, advertiserId, userId);
        RequestBody requestBody = RequestBody.create(JSON, body.toJSON(new Formatter()).toString());
        executeAsyncPostRequest(Environment.Route.TRACK_EVENT, headers, requestBody, callback);
    }

    private Headers getMarketingHeader(Context context, String apiToken, String advertiserId, String userId) {
        // Removes every ".debug" in the name, not only a trailing one. For example,
        // "com.example.debug" becomes "com.example".
        String packageName = context.getPackageName().replace(".debug", "");
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("X-CLIENT-ID", packageName);
        headersBuilder.add("X-CLIENT-TOKEN", apiToken);
        headersBuilder.add("X-ADVERTISER-ID", advertiserId);
        // Only event posts carry a user id.
        if (userId != null) {
            headersBuilder.add("X-USER-ID", userId);
        }
        return headersBuilder.build();
    }

    private void executeAsyncPostRequest(Environment.Route route, Headers headers, RequestBody body, final Promise<JSONObject, Exception> callback) {
        final HttpUrl url = HttpUrl.parse(environment.getUrl(route));
        if (url == null) return;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(headers);
        // Without a body, OkHttp keeps its default GET method.
        if (body != null) {
            requestBuilder.post(body);
        }

        Request request = requestBuilder.build();
        OkHttpClient client = httpClient.getClient();
        // The request is asynchronous. The callbacks below run on an OkHttp thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.reject(new RuntimeException("HTTP request failed", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (response.isSuccessful()) {
                        if (responseBody != null) {
                            // If parsing fails, json stays null, so the callback is rejected and
                            // never also resolved.
                            JSONObject json = null;
                            try {
                                json = new JSONObject(responseBody.string());
                            } catch (JSONException ex) {
                                callback.reject(new RuntimeException("Failed to parse json", ex));
                            }
                            if (json != null) {
                                callback.resolve(json);
                            }
                        }
                    } else {
                        // Non-2xx responses are reported with their status code, and the body
                        // content is not read.
                        if (responseBody != null) {
                            callback.reject(new RuntimeException("Error status " + response.code() + " was returned"));
                        } else {
                            callback.reject(new RuntimeException("No response was returned"));
                        }
                    }
                } catch (Exception e) {
                    // Any other failure while handling the response, such as an IOException while
                    // reading the body, still rejects the callback.
                    callback.reject(new RuntimeException("Failed to handle response", e));
                }
            }
        });
    }
}
