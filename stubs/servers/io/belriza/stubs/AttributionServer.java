/*
 * Stand-in for the BelriZa SDK's server (the attribution and events service, an ad service that is
 * not rebuilt). It answers from what it receives: an IP claim (GET /sign/ipv4, /sign/ipv6) signs
 * the caller's address; an attribution (POST /attribution) gives each install id its own user id,
 * names the network "referrer" when the request carries an install referrer and "organic" when not,
 * confirms a deep link (a referrer with "://") as retargeting, and hands out the remote config it
 * was given; uploads (events, metrics, messages, the user's ids) are taken and counted. A request
 * whose X-CLIENT-TOKEN is not the server's API token gets a 401, and failNext makes the next
 * request to a path fail with a status. It listens on 127.0.0.1 with an ephemeral port and keeps every
 * request it received.
 */
package io.belriza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributionServer implements AutoCloseable {
    /** A request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String token;
        public final String userId;
        public final JSONObject body;

        Request(String method, String path, String token, String userId, JSONObject body) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.userId = userId;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String apiToken;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Queue<Integer>> failures = new ConcurrentHashMap<>();
    private final AtomicInteger claims = new AtomicInteger();
    private volatile JSONObject sdkConfig;

    public AttributionServer(String apiToken) throws IOException {
        this.apiToken = apiToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The remote config that attributions hand out from now on (null: none). */
    public void setSdkConfig(JSONObject sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    /** The next request to the path gets this status, and no answer. */
    public void failNext(String path, int status) {
        failures.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(status);
    }

    /** The requests received so far for this path. */
    public List<Request> received(String path) {
        List<Request> requests = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("X-CLIENT-TOKEN");
        try {
            JSONObject body = text.isEmpty() ? null : new JSONObject(text);
            received.add(new Request(exchange.getRequestMethod(), path, token, exchange.getRequestHeaders().getFirst("X-USER-ID"), body));
            Integer failure = failures.containsKey(path) ? failures.get(path).poll() : null;
            if (failure != null) {
                answer(exchange, failure, new JSONObject().put("error", "failing as asked"));
            } else if (!apiToken.equals(token)) {
                answer(exchange, 401, new JSONObject().put("error", "invalid API token"));
            } else if (path.startsWith("/sign/ipv")) {
                String type = path.substring("/sign/".length());
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                answer(exchange, 200, new JSONObject().put("ip", ip).put("type", type).put("token", type + "-" + ip + "-" + claims.incrementAndGet()));
            } else if (path.equals("/attribution")) {
                answer(exchange, 200, attribution(body));
            } else if (body != null) {
                answer(exchange, 200, new JSONObject().put("received", path));
            } else {
                answer(exchange, 404, new JSONObject().put("error", "unknown path"));
            }
        } catch (JSONException e) {
            answer(exchange, 400, new JSONObject());
        }
    }

    private JSONObject attribution(JSONObject request) throws JSONException {
        String installId = request.getJSONObject("user").getString("installId");
        String uuid = users.computeIfAbsent(installId, id -> UUID.randomUUID().toString());
        JSONObject referrer = request.optJSONObject("referrer");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject reply = new JSONObject()
                .put("user", new JSONObject().put("uuid", uuid).put("testGroup", JSONObject.NULL))
                .put("attribution", new JSONObject()
                        .put("network", referrer == null ? "organic" : "referrer")
                        .put("attributedAt", format.format(new Date())))
                .put("recruiter", JSONObject.NULL)
                .put("retargeting", JSONObject.NULL)
                .put("sdkConfig", sdkConfig == null ? JSONObject.NULL : sdkConfig);
        if (referrer != null && referrer.getString("referrer").contains("://")) {
            reply.put("retargeting", new JSONObject().put("uri", referrer.getString("referrer")).put("testGroup", JSONObject.NULL));
        }
        return reply;
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
