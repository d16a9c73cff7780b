// Stand-in server: search of posts, users and topics (the topic picker's list of all topics,
// getTopicPage, is TopicRoutes').
// A keyword matches when it is part of the text (letters in any case); an empty keyword finds
// nothing. Every answer is one page of 20, pages counted from 0.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(final StandInServer s) {
        // Posts whose content or topic name holds the keyword, newest first (SearchFeedBean).
        s.route("getFeedSearch", r -> {
            String keyword = r.param("keyword");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : StandInServer.list(s.table("posts"))) {
                JsonObject topic = post.has("topicId") ? s.topic(post.get("topicId").getAsString()) : null;
                if (matches(text(post, "content"), keyword) || topic != null && matches(text(topic, "name"), keyword)) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Long.compare(time(b), time(a)));
            JsonObject out = new JsonObject();
            out.add("feeds", s.feedViews(StandInServer.page(posts, r.intParam("page", 0), 20), r.user));
            return ok(out);
        });
        // Users whose nickname holds the keyword (FollowUserList).
        s.route("search", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : StandInServer.list(s.table("users"))) {
                if (matches(text(user, "nickname"), r.param("keyword"))) {
                    users.add(user);
                }
            }
            return ok(CommonRoutes.userList(s, users, r));
        });
        // Topics whose name holds the keyword (TopicBean).
        s.route("getTopicSearch", r -> {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : StandInServer.list(s.table("topics"))) {
                if (matches(text(topic, "name"), r.param("keyword"))) {
                    topics.add(topic);
                }
            }
            return ok(topicPage(s, topics, r));
        });
    }

    private static boolean matches(String text, String keyword) {
        return !keyword.trim().isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static long time(JsonObject post) {
        return post.has("createtimestamp") ? post.get("createtimestamp").getAsLong() : 0;
    }

    private static JsonObject topicPage(StandInServer s, List<JsonObject> topics, StandInServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject topic : StandInServer.page(topics, r.intParam("page", 0), 20)) {
            list.add(s.topicView(topic, r.user));
        }
        JsonObject out = new JsonObject();
        out.add("topics", list);
        return out;
    }
}
