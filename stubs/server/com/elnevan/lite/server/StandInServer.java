// The stand-in backend (the app's real server cannot be had): plain Java on the JDK's HTTP server
// and Gson, with in-memory data seeded from stubs/server/seed/*.json. It answers the paths that
// APIService declares in the app's Bean envelope ({code, message, data}; code 1 is success) and
// knows the caller from the "token" header that ServiceGenerator adds once a user has logged in.
// It also takes the OSS uploads (PUT /<key>, the bucket's own domain) and serves them back (GET /<key>), and serves
// the seed media (stubs/server/media) and the app's web pages (stubs/server/h5).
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** One request: its parameters (query and form body together) and the caller, if logged in. */
    public static class Request {
        public final Map<String, String> params;
        public final JsonObject user;

        Request(Map<String, String> params, JsonObject user) {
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
    private static final File ROOT = new File("stubs/server");

    /** The server's data, seeded from seed/*.json; routes read and change it under its lock. */
    public final JsonObject db = new JsonObject();
    /** Where the app reaches this server, e.g. http://localhost:18321/ ("{base}" in the seed). */
    public final String base;
    /** The objects uploaded through OSS, by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StandInServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        File[] seeds = new File(ROOT, "seed").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(seeds);
        for (File seed : seeds) {
            String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement old = db.get(entry.getKey());
                if (old != null && old.isJsonArray() && entry.getValue().isJsonArray()) {
                    old.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
                } else {
                    db.add(entry.getKey(), entry.getValue());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        route("init", request -> ok(db.get("init")));
        CommonRoutes.register(this);
        HomeRoutes.register(this);
        LoginRoutes.register(this);
        DetailRoutes.register(this);
        TopicRoutes.register(this);
        SearchRoutes.register(this);
        PublishRoutes.register(this);
        ChainRoutes.register(this);
        PersonalRoutes.register(this);
        ProfileRoutes.register(this);
        WalletRoutes.register(this);
        LotteryRoutes.register(this);
        WebRoutes.register(this);
        LockRoutes.register(this);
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

    // ---- answers ----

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

    /** The answer to an action that needs a logged-in caller, when there is none. */
    public static JsonObject notLoggedIn() {
        return fail("请先登录");
    }

    // ---- data ----

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    public JsonObject user(String id) {
        return find(table("users"), "id", id);
    }

    public JsonObject post(String id) {
        return find(table("posts"), "id", id);
    }

    public JsonObject topic(String id) {
        return find(table("topics"), "id", id);
    }

    public JsonObject comment(String id) {
        return find(table("comments"), "id", id);
    }

    /** A new id for a row of this table: one more than the largest there. */
    public String nextId(String table) {
        long max = 0;
        for (JsonElement item : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(item.getAsJsonObject().get("id").getAsString()));
            } catch (RuntimeException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /**
     * The list of ids under this name on a user (following, collectedPosts, followedTopics, blocked)
     * or on a post or comment (likedBy, dislikedBy: the likers' user ids, or the device id of a
     * liker who is not logged in).
     */
    public static JsonArray ids(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    public static boolean has(JsonObject owner, String name, String id) {
        return owner != null && owner.has(name) && ids(owner, name).contains(new com.google.gson.JsonPrimitive(id));
    }

    /** Adds or removes the id; true when this changed the list. */
    public static boolean set(JsonObject owner, String name, String id, boolean present) {
        JsonArray list = ids(owner, name);
        com.google.gson.JsonPrimitive value = new com.google.gson.JsonPrimitive(id);
        if (present == list.contains(value)) {
            return false;
        }
        if (present) {
            list.add(value);
        } else {
            list.remove(value);
        }
        return true;
    }

    /** Adds delta to a numeric field of the object (kept as a number). */
    public static void add(JsonObject object, String field, int delta) {
        object.addProperty(field, Math.max(0, intOf(object, field) + delta));
    }

    /** One page of the items, pages counted from 0. */
    public static List<JsonObject> page(List<JsonObject> items, int page, int size) {
        int from = Math.max(0, Math.min(items.size(), page * size));
        return items.subList(from, Math.min(items.size(), from + size));
    }

    public static List<JsonObject> list(JsonArray items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : items) {
            out.add(item.getAsJsonObject());
        }
        return out;
    }

    /** The row's field as a number, 0 where it has none. */
    public static int intOf(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsInt() : 0;
    }

    public static long longOf(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsLong() : 0L;
    }

    /** The row's field as text, "" where it has none. */
    public static String string(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    // ---- what the app sees (the beans' JSON) ----

    private static final List<String> PRIVATE_USER_FIELDS = Arrays.asList("token", "following", "collectedPosts",
            "followedTopics", "blocked", "code");

    /** A user as another user sees it: no token nor lists, with the follow state both ways. */
    public JsonObject userView(JsonObject user, JsonObject viewer) {
        JsonObject out = user.deepCopy();
        for (String field : PRIVATE_USER_FIELDS) {
            out.remove(field);
        }
        String id = user.get("id").getAsString();
        out.addProperty("currentFollowTarget", has(viewer, "following", id) ? 1 : 0);
        out.addProperty("targetFollowCurrent", viewer != null && has(user, "following", viewer.get("id").getAsString()) ? 1 : 0);
        return out;
    }

    /** The logged-in user as itself: everything but the lists, token included. */
    public JsonObject selfView(JsonObject user) {
        JsonObject out = userView(user, null);
        out.addProperty("token", string(user, "token"));
        return out;
    }

    public JsonObject topicView(JsonObject topic, JsonObject viewer) {
        JsonObject out = topic.deepCopy();
        out.addProperty("focusCount", String.valueOf(intOf(topic, "focusCount")));
        out.addProperty("collected", has(viewer, "followedTopics", topic.get("id").getAsString()));
        return out;
    }

    /**
     * A post as FeedListBean: its author and topic, its counts as strings, the viewer's like and
     * collect state, and up to three hot comments.
     */
    public JsonObject feedView(JsonObject post, JsonObject viewer) {
        JsonObject out = post.deepCopy();
        String id = post.get("id").getAsString();
        out.remove("userId");
        out.remove("topicId");
        out.remove("likedBy");
        out.remove("dislikedBy");
        out.remove("likeTimes");
        JsonObject author = user(post.get("userId").getAsString());
        if (author != null) {
            out.add("userInfo", userView(author, viewer));
        }
        JsonObject topic = post.has("topicId") ? topic(post.get("topicId").getAsString()) : null;
        if (topic != null) {
            out.add("topicInfo", topicView(topic, viewer));
        }
        for (String count : new String[]{"likecount", "commentcount", "sharecount", "unlikecount", "floorcount"}) {
            out.addProperty(count, String.valueOf(post.has(count) ? post.get(count).getAsInt() : 0));
        }
        out.addProperty("isLiked", viewer != null && has(post, "likedBy", viewer.get("id").getAsString()) ? 1 : 0);
        out.addProperty("collected", has(viewer, "collectedPosts", id) ? 1 : 0);
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject comment : list(table("comments"))) {
            if (id.equals(comment.get("feedId").getAsString()) && comment.has("hot") && comment.get("hot").getAsBoolean()) {
                hot.add(comment);
            }
        }
        hot.sort((a, b) -> b.get("likecount").getAsInt() - a.get("likecount").getAsInt());
        JsonArray comments = new JsonArray();
        for (JsonObject comment : hot.subList(0, Math.min(3, hot.size()))) {
            JsonObject info = new JsonObject();
            info.addProperty("id", comment.get("id").getAsString());
            info.addProperty("objid", id);
            info.addProperty("content", comment.get("content").getAsString());
            info.addProperty("likecount", String.valueOf(comment.get("likecount").getAsInt()));
            info.addProperty("isLiked", viewer != null && has(comment, "likedBy", viewer.get("id").getAsString()) ? 1 : 0);
            JsonObject commenter = user(comment.get("userId").getAsString());
            if (commenter != null) {
                info.add("userInfo", userView(commenter, viewer));
            }
            for (String media : new String[]{"images", "videos"}) {
                if (comment.has(media)) {
                    info.add(media, comment.get(media));
                }
            }
            comments.add(info);
        }
        out.add("comments", comments);
        return out;
    }

    public JsonArray feedViews(List<JsonObject> posts, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject post : posts) {
            out.add(feedView(post, viewer));
        }
        return out;
    }

    /** The seeded user with this id, logged in: it gets a new token, and the app's view of it. */
    public JsonObject login(String userId) {
        synchronized (db) {
            JsonObject user = user(userId);
            user.addProperty("token", UUID.randomUUID().toString());
            return selfView(user);
        }
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            Route route = routes.get(path);
            if (route == null) {
                serveFile(exchange, method, path, body);
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(body, StandardCharsets.UTF_8), params);
            JsonObject answer;
            synchronized (db) {
                String token = exchange.getRequestHeaders().getFirst("token");
                JsonObject user = token == null ? null : find(table("users"), "token", token);
                answer = route.answer(new Request(params, user));
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** OSS uploads (PUT /key), the uploaded objects (GET /key), media/ and h5/ files. */
    private void serveFile(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        if ("PUT".equals(method) && path.contains("/")) {
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", "\"" + UUID.randomUUID() + "\"");
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data = objects.get(path);
        File file = new File(ROOT, path);
        if (data == null && (path.startsWith("media/") || path.startsWith("h5/")) && file.isFile()
                && !path.contains("..")) {
            data = Files.readAllBytes(file.toPath());
        }
        if (data == null) {
            send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, "HEAD".equals(method) ? new byte[0] : data);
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
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The port of a base URL such as http://localhost:18321/. */
    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }
}
