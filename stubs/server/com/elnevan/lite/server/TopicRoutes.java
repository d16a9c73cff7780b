// Stand-in server: topics: recommended, followed, by type, a topic's detail, the banner.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TopicRoutes {
    /** How many topics a section of the recommended page shows; "see more" shows them all. */
    private static final int SECTION_SIZE = 2;

    private TopicRoutes() {
    }

    static void register(StandInServer s) {
        // The banner of the recommended topics: type 1 opens h5Url, type 2 the post feedId.
        s.route("advertisementList", r -> {
            JsonObject out = new JsonObject();
            out.add("ads", s.table("ads").deepCopy());
            return ok(out);
        });
        // The recommended topics in sections by topic type, the most followed first.
        s.route("getTopicData", r -> {
            JsonArray sections = new JsonArray();
            for (JsonObject type : StandInServer.list(s.table("topicTypes"))) {
                List<JsonObject> topics = ofType(s, type.get("topictype").getAsString());
                if (topics.isEmpty()) {
                    continue;
                }
                JsonObject section = type.deepCopy();
                section.add("topics", views(s, topics.subList(0, Math.min(SECTION_SIZE, topics.size())), r.user));
                sections.add(section);
            }
            JsonObject out = new JsonObject();
            out.add("topics", sections);
            return ok(out);
        });
        // All topics of one type ("see more").
        s.route("getTopicsByType", r -> ok(topicBean(false, views(s, ofType(s, r.param("topictype")), r.user))));
        // All topics, 20 a page from page 0 (the topic picker).
        s.route("getTopicPage", r -> ok(topicBean(false,
                views(s, StandInServer.page(StandInServer.list(s.table("topics")), r.intParam("page", 0), 20), r.user))));
        // The topics the caller follows, latest first; with none (or logged out) the most followed
        // topics are offered, and collection says which of the two it is.
        s.route("getCollectionTopic", r -> {
            List<JsonObject> followed = new ArrayList<>();
            if (r.user != null) {
                for (int i = StandInServer.ids(r.user, "followedTopics").size() - 1; i >= 0; i--) {
                    JsonObject topic = s.topic(StandInServer.ids(r.user, "followedTopics").get(i).getAsString());
                    if (topic != null) {
                        followed.add(topic);
                    }
                }
            }
            if (!followed.isEmpty()) {
                return ok(topicBean(true, views(s, followed, r.user)));
            }
            List<JsonObject> offered = StandInServer.list(s.table("topics"));
            offered.sort(MOST_FOLLOWED);
            return ok(topicBean(false, views(s, offered, r.user)));
        });
        s.route("getTopicDetail", r -> detail(s, r));
    }

    private static final Comparator<JsonObject> MOST_FOLLOWED =
            (a, b) -> b.get("focusCount").getAsInt() - a.get("focusCount").getAsInt();

    private static List<JsonObject> ofType(StandInServer s, String type) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : StandInServer.list(s.table("topics"))) {
            if (type.equals(topic.get("topictype").getAsString())) {
                topics.add(topic);
            }
        }
        topics.sort(MOST_FOLLOWED);
        return topics;
    }

    static JsonArray views(StandInServer s, List<JsonObject> topics, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject topic : topics) {
            out.add(s.topicView(topic, viewer));
        }
        return out;
    }

    private static JsonObject topicBean(boolean collection, JsonArray topics) {
        JsonObject out = new JsonObject();
        out.addProperty("collection", collection);
        out.add("topics", topics);
        return out;
    }

    /**
     * A topic page: the caller's follow state, the follower count, the most active users and the
     * posts, newest first. isNew "refresh" with an anchor post (type) gives the posts newer than it;
     * otherwise the posts come 20 a page, from page 0. Posts the caller marked uninteresting are left
     * out.
     */
    private static JsonObject detail(StandInServer s, StandInServer.Request r) {
        JsonObject topic = s.topic(r.param("topicId"));
        if (topic == null) {
            return fail("话题不存在");
        }
        String viewer = r.user != null ? r.user.get("id").getAsString() : r.param("imei");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : StandInServer.list(s.table("posts"))) {
            if (post.has("topicId") && topic.get("id").getAsString().equals(post.get("topicId").getAsString())
                    && !has(post, "dislikedBy", viewer)) {
                posts.add(post);
            }
        }
        posts.sort((a, b) -> Long.compare(b.get("createtimestamp").getAsLong(), a.get("createtimestamp").getAsLong()));
        JsonObject anchor = s.post(r.param("type"));
        List<JsonObject> shown;
        if ("refresh".equals(r.param("isNew")) && anchor != null) {
            shown = new ArrayList<>();
            for (JsonObject post : posts) {
                if (post.get("createtimestamp").getAsLong() > anchor.get("createtimestamp").getAsLong()) {
                    shown.add(post);
                }
            }
        } else {
            shown = StandInServer.page(posts, r.intParam("page", 0), 20);
        }
        // The most active users: the authors with the most (signed) posts in the topic.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject post : posts) {
            if (post.get("isAnonymous").getAsInt() != 1) {
                counts.merge(post.get("userId").getAsString(), 1, Integer::sum);
            }
        }
        List<String> authors = new ArrayList<>(counts.keySet());
        authors.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray active = new JsonArray();
        for (String id : authors.subList(0, Math.min(5, authors.size()))) {
            active.add(s.userView(s.user(id), r.user));
        }
        JsonObject out = new JsonObject();
        out.addProperty("collected", has(r.user, "followedTopics", topic.get("id").getAsString()));
        out.addProperty("focusCount", String.valueOf(topic.get("focusCount").getAsInt()));
        out.add("feedList", s.feedViews(shown, r.user));
        out.addProperty("showActiveUsers", active.size() > 0);
        out.add("mostActiveUsers", active);
        out.addProperty("activeUserRankText", active.size() + "位活跃用户");
        return ok(out);
    }
}
