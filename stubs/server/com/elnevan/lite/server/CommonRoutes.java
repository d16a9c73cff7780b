// Stand-in server: the actions that many screens share (follow users and topics, like, collect,
// share, report and play posts, like comments), and the user lookups.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.add;
import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CommonRoutes {
    private CommonRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("attention", r -> follow(s, r, true));
        s.route("cancelAttention", r -> follow(s, r, false));
        s.route("following", r -> {
            JsonObject user = s.user(r.param("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject other : StandInServer.list(s.table("users"))) {
                if (has(user, "following", other.get("id").getAsString())) {
                    users.add(other);
                }
            }
            return ok(userList(s, users, r));
        });
        s.route("follower", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject other : StandInServer.list(s.table("users"))) {
                if (has(other, "following", r.param("userId"))) {
                    users.add(other);
                }
            }
            return ok(userList(s, users, r));
        });
        s.route("getUserInfo", r -> {
            JsonObject user = s.user(r.param("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            return ok(user == r.user ? s.selfView(user) : s.userView(user, r.user));
        });

        s.route("praiseFeed", r -> like(s, r, true));
        s.route("cancelFeedPraise", r -> like(s, r, false));
        s.route("uninterest", r -> {
            JsonObject post = s.post(r.param("feedId"));
            if (post == null) {
                return fail("内容不存在");
            }
            set(post, "dislikedBy", r.user != null ? r.user.get("id").getAsString() : r.param("imei"), true);
            return ok(null);
        });
        s.route("collectFeed", r -> collect(s, r, true));
        s.route("cancelCollectionFeed", r -> collect(s, r, false));
        s.route("shareAdd", r -> {
            JsonObject post = s.post(r.param("feedId"));
            if (post != null) {
                add(post, "sharecount", 1);
            } else if (!r.param("source").isEmpty()) {
                // A web page's share (feedId "0"): kept by the page's share source.
                JsonObject share = new JsonObject();
                for (String field : new String[]{"userId", "imei", "type", "source"}) {
                    share.addProperty(field, r.param(field));
                }
                s.table("pageShares").add(share);
            }
            return ok(null);
        });
        s.route("playVideo", r -> {
            // The id is the post's (a list's auto-play) or its video's (a tap on the video).
            JsonObject post = s.post(r.param("feedId"));
            for (JsonObject other : StandInServer.list(s.table("posts"))) {
                if (post == null && other.has("videos") && other.getAsJsonArray("videos").size() > 0
                        && r.param("feedId").equals(other.getAsJsonArray("videos").get(0).getAsJsonObject().get("id").getAsString())) {
                    post = other;
                }
            }
            if (post == null || !post.has("videos") || post.getAsJsonArray("videos").size() == 0) {
                return fail("视频不存在");
            }
            add(post.getAsJsonArray("videos").get(0).getAsJsonObject(), "playtimes", 1);
            return ok(null);
        });
        s.route("report", r -> {
            if (r.param("reason").isEmpty()) {
                return fail("请选择举报原因");
            }
            JsonObject report = new JsonObject();
            for (String field : new String[]{"objId", "userId", "type", "reason"}) {
                report.addProperty(field, r.param(field));
            }
            s.table("reports").add(report);
            return withMessage(ok(null), "举报成功，我们会尽快处理");
        });

        s.route("likeComment", r -> likeComment(s, r, true));
        s.route("likeCancelComment", r -> likeComment(s, r, false));

        s.route("collectTopic", r -> followTopic(s, r, true));
        s.route("cancelCollection", r -> followTopic(s, r, false));
    }

    static JsonObject withMessage(JsonObject bean, String message) {
        bean.addProperty("message", message);
        return bean;
    }

    /** A page (20 a page, from 0) of users as FollowUserList. */
    static JsonObject userList(StandInServer s, List<JsonObject> users, StandInServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject user : StandInServer.page(users, r.intParam("page", 0), 20)) {
            list.add(s.userView(user, r.user));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("totalCount", users.size());
        return out;
    }

    private static JsonObject follow(StandInServer s, StandInServer.Request r, boolean follow) {
        if (r.user == null) {
            return notLoggedIn();
        }
        String id = r.param("userId");
        if (s.user(id) == null) {
            return fail("用户不存在");
        }
        if (id.equals(r.user.get("id").getAsString())) {
            return fail("不能关注自己");
        }
        set(r.user, "following", id, follow);
        return ok(null);
    }

    /** Likes are kept per liker: the user's id, or the device id of one who is not logged in. */
    static JsonObject like(StandInServer s, StandInServer.Request r, boolean like) {
        JsonObject post = s.post(r.param("feedId"));
        if (post == null) {
            return fail("内容不存在");
        }
        String liker = r.user != null ? r.user.get("id").getAsString()
                : !r.param("imei").isEmpty() ? r.param("imei") : r.param("userId");
        if (set(post, "likedBy", liker, like)) {
            add(post, "likecount", like ? 1 : -1);
            if (like) {
                post.addProperty("liketimestamp", System.currentTimeMillis());
                if (!post.has("likeTimes")) {
                    post.add("likeTimes", new JsonObject());
                }
                post.getAsJsonObject("likeTimes").addProperty(liker, System.currentTimeMillis());
            }
        }
        return ok(null);
    }

    private static JsonObject collect(StandInServer s, StandInServer.Request r, boolean collect) {
        if (r.user == null) {
            return notLoggedIn();
        }
        if (s.post(r.param("feedId")) == null) {
            return fail("内容不存在");
        }
        set(r.user, "collectedPosts", r.param("feedId"), collect);
        return ok(null);
    }

    private static JsonObject likeComment(StandInServer s, StandInServer.Request r, boolean like) {
        if (r.user == null) {
            return notLoggedIn();
        }
        JsonObject comment = s.comment(r.param("commentId"));
        if (comment == null) {
            return fail("评论不存在");
        }
        if (set(comment, "likedBy", r.user.get("id").getAsString(), like)) {
            add(comment, "likecount", like ? 1 : -1);
        }
        return ok(null);
    }

    private static JsonObject followTopic(StandInServer s, StandInServer.Request r, boolean follow) {
        if (r.user == null) {
            return notLoggedIn();
        }
        JsonObject topic = s.topic(r.param("topicId"));
        if (topic == null) {
            return fail("话题不存在");
        }
        if (set(r.user, "followedTopics", r.param("topicId"), follow)) {
            add(topic, "focusCount", follow ? 1 : -1);
        }
        return ok(null);
    }
}
