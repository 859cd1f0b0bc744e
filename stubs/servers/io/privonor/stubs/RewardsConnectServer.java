/*
 * Stand-in RewardsConnect server (the sign-in service's API and passkey hosts are not rebuilt). It
 * listens on 127.0.0.1 with an ephemeral port and answers from what it receives:
 *   POST /v1/sdk/init        {sdkHash, appId, initType} -> {sessionToken}; 401 without an sdkHash
 *   POST /v1/events          a user event (needs Message)  -> {}; kept in events()
 *   POST /v1/tos             {action: ACCEPT|WITHDRAW}     -> {}
 *   GET  /v1/eligibility                                   -> {eligible}: the terms are accepted
 *   POST /v1/passkey/login                                 -> {userId}; 403 until the terms are accepted
 * Every call but init needs "Authorization: Bearer <sessionToken>".
 */
package io.privonor.stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardsConnectServer implements AutoCloseable {
    private final HttpServer server;
    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    /** Whether each session's user accepted the terms. */
    private final Map<String, Boolean> sessions = new ConcurrentHashMap<>();
    private final List<String> events = new ArrayList<>();

    public RewardsConnectServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                answer(exchange, 400, Map.of("error", String.valueOf(e.getMessage())));
            }
        });
        server.start();
    }

    /** The base URL of this server, as the local environment setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The events received so far, as their JSON. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<?, ?> request = body.isEmpty() ? Map.of() : (Map<?, ?>) json.fromJson(body);
        if (route.equals("POST /v1/sdk/init")) {
            Object sdkHash = request.get("sdkHash");
            if (sdkHash == null || sdkHash.toString().isBlank()) {
                answer(exchange, 401, Map.of("error", "unknown app: no sdkHash"));
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, false);
            answer(exchange, 200, Map.of("sessionToken", token));
            return;
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Boolean accepted = sessions.get(token);
        if (accepted == null) {
            answer(exchange, 401, Map.of("error", "no session"));
            return;
        }
        switch (route) {
            case "POST /v1/events":
                if (request.get("Message") == null) throw new IllegalArgumentException("no Message");
                synchronized (events) {
                    events.add(body);
                }
                answer(exchange, 202, Map.of());
                break;
            case "POST /v1/tos":
                Object action = request.get("action");
                if (!"ACCEPT".equals(action) && !"WITHDRAW".equals(action)) {
                    throw new IllegalArgumentException("unknown action " + action);
                }
                sessions.put(token, "ACCEPT".equals(action));
                answer(exchange, 200, Map.of());
                break;
            case "GET /v1/eligibility":
                answer(exchange, 200, Map.of("eligible", accepted));
                break;
            case "POST /v1/passkey/login":
                if (accepted) {
                    answer(exchange, 200, Map.of("userId", "user-" + token.substring(0, 8)));
                } else {
                    answer(exchange, 403, Map.of("error", "terms not accepted"));
                }
                break;
            default:
                answer(exchange, 404, Map.of("error", "no route " + route));
        }
    }

    private void answer(HttpExchange exchange, int code, Map<String, ?> body) throws IOException {
        byte[] bytes = json.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
