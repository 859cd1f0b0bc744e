/*
 * Turns the SDK's calls (attribution, events, other routes and IP claims) into asynchronous HTTP
 * requests to URLs taken from the Environment, each carrying the headers built by
 * getMarketingHeader. Every one of these paths ends in executeAsyncPostRequest. That method parses
 * the URL, adds a POST body when one is given and enqueues the call on the client supplied by
 * HttpClient. The request's outcome comes back only through the Promise: either a parsed JSON
 * object or a rejection with an exception.
 */
package io.belriza;

import android.content.Context;

import io.belriza.internal.DateFormatter;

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

/** The SDK's requests to its server, sent with OkHttp (the SDK's HttpTransport). */
class NetworkRequest implements HttpTransport {
    /**
     * Every body is created with this type, so OkHttp encodes the string as UTF-8.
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

    void postAttribution(Context context, String deviceInfoString, String advertiserId, Promise callback) {
        Headers headers = getMarketingHeader(context, apiToken, advertiserId, null);
        // The device info string is sent exactly as given, whereas post serialises a payload
        // object.
        RequestBody body = RequestBody.create(JSON, deviceInfoString);
        executeAsyncPostRequest(environment.getUrl(Environment.Route.ATTRIBUTION), headers, body, callback);
    }

    void postEvent(Context context, JsonPayload2 body, String advertiserId, String userId, Promise callback) throws JSONException {
        post(context, Environment.Route.TRACK_EVENT, body, advertiserId, userId, callback);
    }

    /** Posts the body to the route, as postEvent does: the SDK's metrics, log lines and the user's ids. */
    void post(Context context, Environment.Route route, JsonPayload2 body, String advertiserId, String userId, Promise callback) throws JSONException {
        Headers headers = getMarketingHeader(context, apiToken, advertiserId, userId);
        // A JSONException from toJson propagates to the caller before any request is made.
        RequestBody requestBody = RequestBody.create(JSON, body.toJson(new DateFormatter()).toString());
        executeAsyncPostRequest(environment.getUrl(route), headers, requestBody, callback);
    }

    /** Asks for an IP claim with a GET to the protocol's endpoint. */
    @Override
    public void requestIpClaim(Context context, Logger logger, IpProtocol protocol, String advertiserId, Promise callback) {
        // The null body leaves the request builder's default method, so this is the only request
        // here that is not a POST.
        executeAsyncPostRequest(environment.getUrl(protocol.getSignType()), getMarketingHeader(context, apiToken, advertiserId, null), null, callback);
    }

    @Override
    public void send(Context context, EventTracker tracker, JsonPayload2 body, String advertiserId, String userId, String installId, Promise callback) {
        try {
            // send turns the JSONException that postEvent can throw into a rejection, so users of
            // the transport see failures only through the promise.
            postEvent(context, body, advertiserId, userId, callback);
        } catch (JSONException e) {
            callback.reject(e);
        }
    }

    private Headers getMarketingHeader(Context context, String apiToken, String advertiserId, String userId) {
        // Dropping .debug makes a debug build report the release package's client id, e.g.
        // com.example.app.debug becomes com.example.app; replace removes every occurrence, not
        // only a trailing one.
        String packageName = context.getPackageName().replace(".debug", "");
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.add("X-CLIENT-ID", packageName);
        headersBuilder.add("X-CLIENT-TOKEN", apiToken);
        // Without Google Play services there is no advertiser id, and the header is left out.
        if (advertiserId != null) {
            headersBuilder.add("X-ADVERTISER-ID", advertiserId);
        }
        // Only post and postEvent supply a user id; attribution and IP claim requests pass null.
        if (userId != null) {
            headersBuilder.add("X-USER-ID", userId);
        }
        return headersBuilder.build();
    }

    private void executeAsyncPostRequest(String routeUrl, Headers headers, RequestBody body, final Promise callback) {
        final HttpUrl url = HttpUrl.parse(routeUrl);
        if (url == null) {
            // A setting that is no URL fails the request, which would otherwise never answer.
            callback.reject(new IllegalArgumentException("Not a URL: " + routeUrl));
            return;
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.headers(headers);
        if (body != null) {
            requestBuilder.post(body);
        }

        Request request = requestBuilder.build();
        OkHttpClient client = httpClient.getClient();
        // enqueue returns at once, and the callbacks below run later on OkHttp's threads, so the
        // Promise is settled off the calling thread.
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
                            JSONObject json = null;
                            try {
                                // string() reads the whole body; text that is not a JSON object,
                                // such as an empty body or an array, ends in the parse rejection.
                                json = new JSONObject(responseBody.string());
                            } catch (JSONException ex) {
                                callback.reject(new RuntimeException("Failed to parse json", ex));
                            }
                            // json stays null after a parse failure, which keeps resolve from
                            // running after reject.
                            if (json != null) {
                                callback.resolve(json);
                            }
                        }
                    } else {
                        // Non-2xx responses are reported with their status code (HttpException, which
                        // the retry policy and AttributionException read), and the body content is not read.
                        if (responseBody != null) {
                            // Closing the unread body releases the connection back to OkHttp.
                            responseBody.close();
                            callback.reject(new HttpException(response.code(), "Error status " + response.code() + " was returned"));
                        } else {
                            callback.reject(new RuntimeException("No response was returned"));
                        }
                    }
                } catch (Exception e) {
                    // Any other error while handling the response, such as an IOException from
                    // string(), becomes a rejection here.
                    callback.reject(new RuntimeException("Failed to handle response", e));
                }
            }
        });
    }
}
