// Stand-in server: publishing a post and the suggested topic.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.intOf;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class PublishRoutes {
    private PublishRoutes() {
    }

    static void register(final StandInServer s) {
        // The topic suggested for a new post: the most followed one that takes ordinary posts.
        s.route("getPublishTopic", r -> {
            JsonObject best = null;
            for (JsonObject topic : StandInServer.list(s.table("topics"))) {
                if (!isChain(topic) && (best == null || intOf(topic, "focusCount") > intOf(best, "focusCount"))) {
                    best = topic;
                }
            }
            return best == null ? fail("暂无话题") : ok(s.topicView(best, r.user));
        });

        // Adds the caller's post: text ("" category), a video ("1", videoUrl) or pictures ("2",
        // pictures as comma-separated URLs), in its topic, anonymous when isAnonymous is "1".
        s.route("publishFeed", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String category = r.param("category");
            boolean video = "1".equals(category);
            boolean pictures = "2".equals(category);
            if (video && r.param("videoUrl").isEmpty() || pictures && r.param("pictures").isEmpty()
                    || !video && !pictures && r.param("content").trim().isEmpty()) {
                return fail("请添加内容");
            }
            String topicId = r.param("topicId");
            JsonObject topic = topicId.isEmpty() ? null : s.topic(topicId);
            if (!topicId.isEmpty() && (topic == null || isChain(topic))) {
                return fail("话题不存在");
            }
            JsonObject post = new JsonObject();
            String id = s.nextId("posts");
            post.addProperty("id", id);
            post.addProperty("type", 0);
            post.addProperty("category", video ? 1 : pictures ? 2 : 0);
            post.addProperty("title", "");
            post.addProperty("content", r.param("content"));
            post.addProperty("userId", r.user.get("id").getAsString());
            if (topic != null) {
                post.addProperty("topicId", topicId);
            }
            post.addProperty("createtimestamp", System.currentTimeMillis());
            post.addProperty("ishot", "0");
            post.addProperty("highquality", "0");
            post.addProperty("isAnonymous", "1".equals(r.param("isAnonymous")) ? 1 : 0);
            post.addProperty("verifystatus", 0);
            post.addProperty("floorcount", "0");
            if (pictures) {
                JsonArray images = new JsonArray();
                for (String url : r.param("pictures").split(",")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("id", id + "_" + images.size());
                    image.addProperty("url", url);
                    image.addProperty("thumbnail", url);
                    BufferedImage picture = read(s, url);
                    image.addProperty("width", picture == null ? 0 : picture.getWidth());
                    image.addProperty("height", picture == null ? 0 : picture.getHeight());
                    images.add(image);
                }
                post.add("imglist", images);
            } else if (video) {
                JsonObject info = new JsonObject();
                info.addProperty("id", "v" + id);
                info.addProperty("videourl", r.param("videoUrl"));
                info.addProperty("firstpic", "");
                info.addProperty("time", "0");
                info.addProperty("playtimes", 0);
                JsonArray videos = new JsonArray();
                videos.add(info);
                post.add("videos", videos);
            }
            s.table("posts").add(post);
            return ok(s.feedView(post, r.user));
        });
    }

    private static boolean isChain(JsonObject topic) {
        return topic.has("dzjl") && topic.get("dzjl").getAsBoolean();
    }

    /** The uploaded picture behind one of this server's URLs, or null (not uploaded, not an image). */
    private static BufferedImage read(StandInServer s, String url) {
        byte[] data = url.startsWith(s.base) ? s.objects.get(url.substring(s.base.length())) : null;
        try {
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }
}
