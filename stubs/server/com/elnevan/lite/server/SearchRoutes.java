// Stand-in server: search of posts, users and topics (the topic picker's list of all topics,
// getTopicPage, is TopicRoutes').
// A keyword matches when it is part of the text (letters in any case); an empty keyword finds
// nothing. Every answer is one page of 20, pages counted from 0.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.longOf;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.string;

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
                if (matches(string(post, "content"), keyword) || topic != null && matches(string(topic, "name"), keyword)) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Long.compare(longOf(b, "createtimestamp"), longOf(a, "createtimestamp")));
            JsonObject out = new JsonObject();
            out.add("feeds", s.feedViews(StandInServer.page(posts, r.intParam("page", 0), 20), r.user));
            return ok(out);
        });
        // Users whose nickname holds the keyword (FollowUserList).
        s.route("search", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : StandInServer.list(s.table("users"))) {
                if (matches(string(user, "nickname"), r.param("keyword"))) {
                    users.add(user);
                }
            }
            return ok(CommonRoutes.userList(s, users, r));
        });
        // Topics whose name holds the keyword (TopicBean).
        s.route("getTopicSearch", r -> {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonObject topic : StandInServer.list(s.table("topics"))) {
                if (matches(string(topic, "name"), r.param("keyword"))) {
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

    private static JsonObject topicPage(StandInServer s, List<JsonObject> topics, StandInServer.Request r) {
        JsonObject out = new JsonObject();
        out.add("topics", TopicRoutes.views(s, StandInServer.page(topics, r.intParam("page", 0), 20), r.user));
        return out;
    }
}
