// Stand-in server: the home feed (getHomeData), recommended users, blocking a user.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.longOf;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HomeRoutes {
    /**
     * The feed's batch. The app asks for pageSize 5, yet its refresh handling is written for
     * batches above 10 (the "last seen" row, the insert-feeds trigger, the second ad slot at 14):
     * the feed answers batches of this size, or pageSize when that is larger.
     */
    static final int FEED_BATCH = 15;

    private HomeRoutes() {
    }

    static void register(final StandInServer s) {
        // The ids each caller's list (the user, else the device, and the tab) holds of what it was served.
        Map<String, Set<String>> served = new HashMap<>();
        s.route("getHomeData", r -> {
            String viewer = r.user != null ? r.user.get("id").getAsString() : null;
            // A lastFeedId of "0", or one this list was not served, starts the list afresh.
            Set<String> held = served.computeIfAbsent((viewer != null ? viewer : r.param("imei")) + "/" + r.param("listType"),
                    key -> new HashSet<>());
            if (!held.contains(r.param("lastFeedId"))) {
                held.clear();
            }
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : StandInServer.list(s.table("posts"))) {
                if (inTab(post, r.param("listType"), r.user) && !has(post, "dislikedBy", viewer != null ? viewer : r.param("imei"))
                        && !has(r.user, "blocked", post.get("userId").getAsString()) && !held.contains(post.get("id").getAsString())) {
                    posts.add(post);
                }
            }
            // The posts the list does not hold yet, newest first.
            posts.sort((a, b) -> Long.compare(longOf(b, "createtimestamp"), longOf(a, "createtimestamp")));
            List<JsonObject> batch = posts.subList(0, Math.min(Math.max(FEED_BATCH, r.intParam("pageSize", 0)), posts.size()));
            for (JsonObject post : batch) {
                held.add(post.get("id").getAsString());
            }
            return ok(s.feedViews(batch, r.user));
        });
        s.route("recommendUsers", r -> {
            JsonObject viewer = r.user;
            JsonArray users = new JsonArray();
            for (JsonObject user : StandInServer.list(s.table("users"))) {
                String id = user.get("id").getAsString();
                if (viewer == null || !id.equals(viewer.get("id").getAsString()) && !has(viewer, "following", id)
                        && !has(viewer, "blocked", id)) {
                    users.add(s.userView(user, viewer));
                }
            }
            JsonObject guide = new JsonObject();
            guide.add("userList", users);
            return ok(guide);
        });
        s.route("blockUser", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String uid = r.param("uid");
            if (s.user(uid) == null) {
                return fail("用户不存在");
            }
            if (uid.equals(r.user.get("id").getAsString())) {
                return fail("不能拉黑自己");
            }
            set(r.user, "blocked", uid, true);
            return ok(null);
        });
    }

    /**
     * Whether the post shows in the tab of this category: "0" all, "1" videos, "2" pictures (GIFs
     * too), "3" text; "10" the posts of the users the caller follows, or when it follows no one
     * the posts of the others, to follow.
     */
    private static boolean inTab(JsonObject post, String listType, JsonObject caller) {
        int category = post.get("category").getAsInt();
        String author = post.get("userId").getAsString();
        switch (listType) {
            case "0":
                return true;
            case "1":
                return category == 1;
            case "2":
                return category == 2;
            case "3":
                return category == 0;
            case "10":
                if (caller != null && caller.has("following") && caller.getAsJsonArray("following").size() > 0) {
                    return has(caller, "following", author);
                }
                return caller == null || !author.equals(caller.get("id").getAsString());
            default:
                return false;
        }
    }
}
