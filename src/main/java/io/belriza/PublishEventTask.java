/*
 * Publishes one user event as a Task. It waits for the advertiser id and the attribution response,
 * builds the event body from them and the device info, and posts it through a new NetworkRequest.
 * The promise resolves with the original event once the server answers with JSON. It rejects when
 * the advertiser id is missing, when a wait fails or when the request fails.
 */
package io.belriza;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

class PublishEventTask implements Task<PublishableUserEvent, Exception> {
    private final Context context;
    private final PublishableUserEvent event;
    private final Future<String> advertiserId;
    private final Future<AttributionResponse> attributionResponse;
    private final BundleVersionListener bundleVersionListener;
    private final Environment environment;
    private final HttpClient httpClient;
    private final String apiToken;

    PublishEventTask(
            Context context,
            PublishableUserEvent event,
            Future<String> advertiserId,
            Future<AttributionResponse> attributionResponse,
            BundleVersionListener bundleVersionListener,
            Environment environment,
            HttpClient httpClient,
            String apiToken) {
        this.context = context;
        this.event = event;
        this.advertiserId = advertiserId;
        this.attributionResponse = attributionResponse;
        this.bundleVersionListener = bundleVersionListener;
        this.environment = environment;
        this.httpClient = httpClient;
        this.apiToken = apiToken;
    }

    @Override
    public void execute(final Promise<PublishableUserEvent, Exception> promise) {
        try {
            // get() blocks the executing thread until the future completes; an interruption or a
            // failed future is caught below and rejects the promise.
            String advertiserId = this.advertiserId.get();
            if (advertiserId == null) {
                promise.reject(new RuntimeException("Failed to acquire advertiser id"));
                return;
            }
            // The attribution response's UUID goes into the body and, as a string, into the
            // X-USER-ID header.
            UUID uuid = this.attributionResponse.get().getUuid();
            JSONEncodable body = event.build(context, DeviceInfo.getInstance(), advertiserId, uuid, bundleVersionListener);

            NetworkRequest networkRequest = new NetworkRequest(environment, apiToken, httpClient);
            networkRequest.postEvent(context, body, advertiserId, uuid.toString(), new Promise<JSONObject, Exception>() {
                @Override
                public void resolve(JSONObject response) {
                    // The server's JSON is dropped; the caller gets back the event it handed in.
                    promise.resolve(event);
                }

                @Override
                public void reject(Exception error) {
                    promise.reject(new RuntimeException("Publish post request failed", error));
                }
            });
        } catch (Exception exception) {
            promise.reject(exception);
        }
    }
}
