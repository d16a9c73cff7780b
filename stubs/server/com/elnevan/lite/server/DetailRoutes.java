// Stand-in server: a post's detail and its comments. A comment row keeps feedId, userId, content,
// dt, likecount (likedBy), depth, images/videos and, for a reply, rootId (the thread's first
// comment) and replyToId (the comment answered); a post marked "deleted" is gone.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.add;
import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.intOf;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DetailRoutes {
    private DetailRoutes() {
    }

    static void register(StandInServer s) {
        s.route("getDetailData", r -> {
            if (r.param("feedId").isEmpty()) {
                return fail("缺少内容id");
            }
            JsonObject post = s.post(r.param("feedId"));
            if (post == null) {
                return fail("内容不存在");
            }
            if (deleted(post)) {
                return CommonRoutes.withMessage(ok(JsonNull.INSTANCE), "该内容已被删除");
            }
            return ok(s.feedView(post, r.user));
        });
        s.route("getCommentList", r -> {
            JsonObject post = s.post(r.param("feedId"));
            if (post == null || deleted(post)) {
                return fail("内容不存在");
            }
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject comment : comments(s, post)) {
                if (!comment.has("rootId")) {
                    top.add(comment);
                }
            }
            top.sort((a, b) -> Long.compare(b.get("dt").getAsLong(), a.get("dt").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject comment : StandInServer.page(top, r.intParam("page", 0), 20)) {
                JsonObject view = commentView(s, comment, post, r.user);
                JsonArray replys = new JsonArray();
                for (JsonObject reply : replies(s, post, comment)) {
                    if (replys.size() < 3) {
                        replys.add(commentView(s, reply, post, r.user));
                    }
                }
                view.add("replys", replys);
                list.add(view);
            }
            JsonObject out = new JsonObject();
            out.add("comments", list);
            return ok(out);
        });
        s.route("getComment", r -> {
            JsonObject post = s.post(r.param("feedId"));
            JsonObject root = s.comment(r.param("commentId"));
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            if (post != null && !deleted(post) && root != null && r.param("feedId").equals(root.get("feedId").getAsString())) {
                if (root.has("rootId")) {
                    root = s.comment(root.get("rootId").getAsString());
                }
                out.add("rootComment", commentView(s, root, post, r.user));
                for (JsonObject reply : replies(s, post, root)) {
                    list.add(commentView(s, reply, post, r.user));
                }
            }
            out.add("comments", list);
            return ok(out);
        });
        s.route("publishComment", r -> publish(s, r));
        s.route("deleteComment", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject comment = s.comment(r.param("commentId"));
            if (comment == null) {
                return fail("评论不存在");
            }
            if (!comment.get("userId").getAsString().equals(r.user.get("id").getAsString())) {
                return fail("只能删除自己的评论");
            }
            // A first comment goes with its thread.
            List<JsonObject> gone = new ArrayList<>();
            for (JsonObject other : StandInServer.list(s.table("comments"))) {
                if (other == comment || other.has("rootId") && other.get("rootId").getAsString().equals(r.param("commentId"))) {
                    gone.add(other);
                }
            }
            for (JsonObject other : gone) {
                s.table("comments").remove(other);
            }
            JsonObject post = s.post(comment.get("feedId").getAsString());
            if (post != null) {
                add(post, "commentcount", -gone.size());
            }
            return ok(null);
        });
        s.route("reportComment", r -> {
            JsonObject comment = s.comment(r.param("commentId"));
            if (comment == null) {
                return fail("评论不存在");
            }
            if (r.user != null && comment.get("userId").getAsString().equals(r.user.get("id").getAsString())) {
                return fail("不能举报自己的评论");
            }
            JsonObject report = new JsonObject();
            report.addProperty("objId", r.param("commentId"));
            report.addProperty("userId", r.user == null ? "" : r.user.get("id").getAsString());
            report.addProperty("type", "comment");
            s.table("reports").add(report);
            return CommonRoutes.withMessage(ok(null), "举报成功，我们会尽快处理");
        });
    }

    static boolean deleted(JsonObject post) {
        return post.has("deleted") && post.get("deleted").getAsBoolean();
    }

    private static List<JsonObject> comments(StandInServer s, JsonObject post) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject comment : StandInServer.list(s.table("comments"))) {
            if (post.get("id").getAsString().equals(comment.get("feedId").getAsString())) {
                out.add(comment);
            }
        }
        return out;
    }

    /** The thread's replies, oldest first. */
    private static List<JsonObject> replies(StandInServer s, JsonObject post, JsonObject root) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject comment : comments(s, post)) {
            if (comment.has("rootId") && comment.get("rootId").getAsString().equals(root.get("id").getAsString())) {
                out.add(comment);
            }
        }
        out.sort((a, b) -> Long.compare(a.get("dt").getAsLong(), b.get("dt").getAsLong()));
        return out;
    }

    /** A comment as CommentBean: its author, counts, the viewer's like and follow state. */
    private static JsonObject commentView(StandInServer s, JsonObject comment, JsonObject post, JsonObject viewer) {
        JsonObject out = new JsonObject();
        String userId = comment.get("userId").getAsString();
        JsonObject user = s.user(userId);
        out.addProperty("id", Long.parseLong(comment.get("id").getAsString()));
        out.addProperty("userid", userId);
        out.addProperty("userAvatar", user == null ? "" : user.get("avatar").getAsString());
        out.addProperty("userNickname", user == null ? "" : user.get("nickname").getAsString());
        out.addProperty("content", comment.get("content").getAsString());
        out.addProperty("dt", comment.get("dt").getAsLong());
        out.addProperty("commentcount", replies(s, post, comment).size());
        out.addProperty("likecount", intOf(comment, "likecount"));
        out.addProperty("liked", viewer != null && has(comment, "likedBy", viewer.get("id").getAsString()));
        out.addProperty("author", userId.equals(post.get("userId").getAsString()));
        out.addProperty("isexcellent", comment.has("hot") && comment.get("hot").getAsBoolean() ? 1 : 0);
        out.addProperty("depth", comment.has("depth") ? comment.get("depth").getAsInt() : 1);
        out.addProperty("currentFollowTarget", has(viewer, "following", userId));
        for (String media : new String[]{"images", "videos"}) {
            if (comment.has(media)) {
                out.add(media, comment.get(media));
            }
        }
        if (comment.has("replyToId")) {
            JsonObject replied = s.user(comment.get("replyUserId").getAsString());
            out.addProperty("replyUserId", comment.get("replyUserId").getAsString());
            out.addProperty("replyUserNickname", replied == null ? "" : replied.get("nickname").getAsString());
            out.addProperty("replyDirectly", comment.get("replyToId").getAsString().equals(comment.get("rootId").getAsString()));
        }
        return out;
    }

    /**
     * target "1" comments on the post, "2" answers commentId in the thread of rootCommentId;
     * pictures is a comma-separated list of uploaded URLs, videoUrl one uploaded video.
     */
    private static JsonObject publish(StandInServer s, StandInServer.Request r) {
        if (r.user == null) {
            return notLoggedIn();
        }
        JsonObject post = s.post(r.param("feedId"));
        if (post == null || deleted(post)) {
            return fail("内容不存在");
        }
        if (r.param("content").trim().isEmpty() && r.param("pictures").isEmpty() && r.param("videoUrl").isEmpty()) {
            return fail("评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", s.nextId("comments"));
        comment.addProperty("feedId", r.param("feedId"));
        comment.addProperty("userId", r.user.get("id").getAsString());
        comment.addProperty("content", r.param("content"));
        comment.addProperty("dt", System.currentTimeMillis());
        comment.addProperty("likecount", 0);
        comment.addProperty("depth", 1);
        if ("2".equals(r.param("target"))) {
            JsonObject replied = s.comment(r.param("commentId"));
            if (replied == null || !r.param("feedId").equals(replied.get("feedId").getAsString())) {
                return fail("评论不存在");
            }
            JsonObject root = s.comment(r.param("rootCommentId"));
            if (root == null || !r.param("feedId").equals(root.get("feedId").getAsString())) {
                root = replied;
            }
            if (root.has("rootId")) {
                root = s.comment(root.get("rootId").getAsString());
            }
            comment.addProperty("rootId", root.get("id").getAsString());
            comment.addProperty("replyToId", replied.get("id").getAsString());
            comment.addProperty("replyUserId", replied.get("userId").getAsString());
            comment.addProperty("depth", r.intParam("depth", 1) + 1);
        } else if (!"1".equals(r.param("target"))) {
            return fail("评论对象错误");
        }
        if (!r.param("pictures").isEmpty()) {
            JsonArray images = new JsonArray();
            for (String url : r.param("pictures").split(",")) {
                JsonObject image = new JsonObject();
                image.addProperty("id", comment.get("id").getAsString() + "_" + images.size());
                image.addProperty("url", url);
                image.addProperty("thumbnail", url);
                images.add(image);
            }
            comment.add("images", images);
        }
        if (!r.param("videoUrl").isEmpty()) {
            JsonObject video = new JsonObject();
            video.addProperty("id", comment.get("id").getAsString());
            video.addProperty("videourl", r.param("videoUrl"));
            JsonArray videos = new JsonArray();
            videos.add(video);
            comment.add("videos", videos);
        }
        s.table("comments").add(comment);
        add(post, "commentcount", 1);
        return ok(commentView(s, comment, post, r.user));
    }
}
