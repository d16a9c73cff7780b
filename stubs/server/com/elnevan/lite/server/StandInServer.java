// The stand-in backend (the app's real server cannot be had): plain Java on the JDK's HTTP server
// and Gson, with in-memory data seeded from stubs/server/seed.json. It answers the paths that
// APIService declares in the app's Bean envelope ({code, message, data}; code 1 is success) and
// knows the caller from the "token" header that ServiceGenerator adds once a user has logged in.
package com.elnevan.lite.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One request: its parameters (query and form body together) and the caller, if logged in. */
    public static class Request {
        public final String method;
        public final Map<String, String> params;
        public final JsonObject user;

        Request(String method, Map<String, String> params, JsonObject user) {
            this.method = method;
            this.params = params;
            this.user = user;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int defValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    /** Answers one path; it returns the Bean envelope. */
    public interface Route {
        JsonObject answer(Request request);
    }

    private static final Gson GSON = new Gson();

    /** The server's data, seeded from seed.json; routes read and change it under its lock. */
    public final JsonObject db;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInServer(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        route("init", request -> ok(db.get("init")));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static JsonObject ok(Object data) {
        JsonObject bean = new JsonObject();
        bean.addProperty("code", 1);
        bean.addProperty("message", "ok");
        bean.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return bean;
    }

    public static JsonObject fail(String message) {
        JsonObject bean = new JsonObject();
        bean.addProperty("code", 0);
        bean.addProperty("message", message);
        return bean;
    }

    /** The seeded user with this id, logged in: it gets a new token, which it returns with the user. */
    public JsonObject login(String userId) {
        synchronized (db) {
            JsonObject user = find(db.getAsJsonArray("users"), "id", userId);
            user.addProperty("token", UUID.randomUUID().toString());
            return user.deepCopy();
        }
    }

    public static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (object.has(field) && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            JsonObject answer;
            synchronized (db) {
                String token = exchange.getRequestHeaders().getFirst("token");
                JsonObject user = token == null ? null : find(db.getAsJsonArray("users"), "token", token);
                answer = route.answer(new Request(exchange.getRequestMethod(), params, user));
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The port of a base URL such as http://127.0.0.1:18321/. */
    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }

}
