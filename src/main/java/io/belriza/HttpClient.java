package io.belriza;

import okhttp3.OkHttpClient;

/** The SDK's one OkHttp client, shared by its requests. */
class HttpClient {
    private final OkHttpClient client = new OkHttpClient();

    OkHttpClient getClient() {
        return client;
    }
}
