// Stand-in server: a user's page: other info, own posts, likes, collections, comments; deleting
// one's own post (deleting a comment is DetailRoutes' deleteComment).
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.ids;
import static com.elnevan.lite.server.StandInServer.intOf;
import static com.elnevan.lite.server.StandInServer.list;
import static com.elnevan.lite.server.StandInServer.longOf;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class PersonalRoutes {
    private PersonalRoutes() {
    }

    static void register(StandInServer s) {
        s.route("getUserOtherInfo", r -> {
            JsonObject user = s.user(r.param("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            String id = r.param("userId");
            int followers = 0;
            for (JsonObject other : list(s.table("users"))) {
                followers += has(other, "following", id) ? 1 : 0;
            }
            JsonObject out = new JsonObject();
            out.addProperty("followerCount", String.valueOf(followers));
            out.addProperty("followingCount", String.valueOf(user.has("following") ? ids(user, "following").size() : 0));
            out.addProperty("beLikedCount", String.valueOf(beLiked(s, id)));
            out.addProperty("excellentCommentCount", String.valueOf(commentsOf(s, id, true).size()));
            out.addProperty("currentFollowTarget", has(r.user, "following", id) ? 1 : 0);
            out.addProperty("targetFollowCurrent", r.user != null && has(user, "following", idOf(r.user)) ? 1 : 0);
            return ok(out);
        });

        // type "1" the user's posts, "2" the posts the user liked, "3" the user's collections.
        s.route("getPublishAndPraise", r -> {
            JsonObject user = s.user(r.param("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            String id = idOf(user);
            boolean self = r.user != null && id.equals(idOf(r.user));
            List<JsonObject> posts = new ArrayList<>();
            if ("1".equals(r.param("type"))) {
                for (JsonObject post : list(s.table("posts"))) {
                    // A post refused by review (verifystatus 30) is shown to its author only.
                    if (id.equals(post.get("userId").getAsString()) && (self || !post.has("verifystatus")
                            || post.get("verifystatus").getAsInt() != 30)) {
                        posts.add(post);
                    }
                }
                posts.sort(Comparator.comparingLong((JsonObject post) -> longOf(post, "createtimestamp")).reversed());
            } else if ("2".equals(r.param("type"))) {
                for (JsonObject post : list(s.table("posts"))) {
                    if (has(post, "likedBy", id)) {
                        posts.add(post);
                    }
                }
                posts.sort(Comparator.comparingLong((JsonObject post) -> likeTime(post, id)).reversed());
            } else if ("3".equals(r.param("type"))) {
                if (!self) {
                    return fail("只能查看自己的收藏");
                }
                for (JsonElement postId : ids(user, "collectedPosts")) {
                    JsonObject post = s.post(postId.getAsString());
                    if (post != null) {
                        posts.add(0, post);
                    }
                }
            } else {
                return fail("参数错误");
            }
            JsonArray data = new JsonArray();
            for (JsonObject post : StandInServer.page(posts, r.intParam("page", 0), r.intParam("pageSize", 20))) {
                JsonObject feed = s.feedView(post, r.user);
                if ("2".equals(r.param("type"))) {
                    feed.addProperty("liketimestamp", likeTime(post, id));
                }
                data.add(feed);
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("totalCount", posts.size());
            return ok(out);
        });

        s.route("getPersonalCommment", r -> {
            JsonObject user = s.user(r.param("userId"));
            if (user == null) {
                return fail("用户不存在");
            }
            String id = idOf(user);
            List<JsonObject> comments = commentsOf(s, id, false);
            comments.sort(Comparator.comparingLong((JsonObject comment) -> longOf(comment, "dt")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject comment : StandInServer.page(comments, r.intParam("page", 0), r.intParam("pageSize", 20))) {
                data.add(commentView(s, comment, user, r.user));
            }
            int feedInteract = 0;
            int commentInteract = 0;
            for (JsonObject post : list(s.table("posts"))) {
                if (id.equals(post.get("userId").getAsString())) {
                    feedInteract += intOf(post, "likecount") + intOf(post, "commentcount");
                }
            }
            for (JsonObject comment : comments) {
                commentInteract += intOf(comment, "likecount") + replies(s, comment);
            }
            JsonObject other = new JsonObject();
            other.addProperty("beLikedCount", String.valueOf(beLiked(s, id)));
            other.addProperty("excellentCommentCount", String.valueOf(commentsOf(s, id, true).size()));
            other.addProperty("feedInteractCount", String.valueOf(feedInteract));
            other.addProperty("commentInteractCount", String.valueOf(commentInteract));
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("totalCount", comments.size());
            out.add("otherData", other);
            return ok(out);
        });

        s.route("deleteFeed", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject post = s.post(r.param("feedId"));
            if (post == null) {
                return fail("内容不存在");
            }
            if (!idOf(r.user).equals(post.get("userId").getAsString())) {
                return fail("只能删除自己发布的内容");
            }
            s.table("posts").remove(post);
            for (JsonObject comment : list(s.table("comments"))) {
                if (idOf(post).equals(comment.get("feedId").getAsString())) {
                    s.table("comments").remove(comment);
                }
            }
            return ok(null);
        });
    }

    /** A comment as CommentMsgBean.DataBean: the comment, its author and the post it is on. */
    private static JsonObject commentView(StandInServer s, JsonObject comment, JsonObject author, JsonObject viewer) {
        JsonObject out = new JsonObject();
        long dt = longOf(comment, "dt");
        out.addProperty("id", idOf(comment));
        out.addProperty("objid", comment.get("feedId").getAsString());
        out.addProperty("content", comment.get("content").getAsString());
        out.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dt)));
        out.addProperty("createtimestamp", dt);
        out.addProperty("likecount", String.valueOf(intOf(comment, "likecount")));
        out.addProperty("commentcount", String.valueOf(replies(s, comment)));
        out.addProperty("isLiked", viewer != null && has(comment, "likedBy", idOf(viewer)) ? 1 : 0);
        out.addProperty("isexcellent", comment.has("hot") && comment.get("hot").getAsBoolean() ? 1 : 0);
        out.add("userInfo", s.userView(author, viewer));
        for (String media : new String[]{"images", "videos"}) {
            if (comment.has(media)) {
                out.add(media, comment.get(media));
            }
        }
        JsonObject post = s.post(comment.get("feedId").getAsString());
        if (post != null) {
            out.add("feed", s.feedView(post, viewer));
        }
        return out;
    }

    /** The user's comments; with hotOnly, those chosen as hot ("god") comments. */
    private static List<JsonObject> commentsOf(StandInServer s, String userId, boolean hotOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject comment : list(s.table("comments"))) {
            if (userId.equals(comment.get("userId").getAsString())
                    && (!hotOnly || comment.has("hot") && comment.get("hot").getAsBoolean())) {
                out.add(comment);
            }
        }
        return out;
    }

    /** The replies in the thread this comment starts (replies keep the thread's first comment in rootId). */
    private static int replies(StandInServer s, JsonObject comment) {
        int count = 0;
        for (JsonObject other : list(s.table("comments"))) {
            count += other.has("rootId") && idOf(comment).equals(other.get("rootId").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** The likes the user's posts and comments have received. */
    private static int beLiked(StandInServer s, String userId) {
        int count = 0;
        for (JsonObject post : list(s.table("posts"))) {
            if (userId.equals(post.get("userId").getAsString())) {
                count += intOf(post, "likecount");
            }
        }
        for (JsonObject comment : commentsOf(s, userId, false)) {
            count += intOf(comment, "likecount");
        }
        return count;
    }

    /** When this liker liked the post (kept per liker by the like route). */
    private static long likeTime(JsonObject post, String liker) {
        JsonObject times = post.getAsJsonObject("likeTimes");
        return times != null && times.has(liker) ? times.get(liker).getAsLong() : longOf(post, "liketimestamp");
    }

    private static String idOf(JsonObject row) {
        return row.get("id").getAsString();
    }
}
