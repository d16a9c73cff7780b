// Stand-in server: the home feed (getHomeData), recommended users, blocking a user.
package com.elnevan.lite.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StandInServer s) {
        // The feed of a tab (listType: "1" videos, "2" pictures, "3" text, others all posts),
        // newest first, pageSize posts after lastFeedId ("0" or empty: from the top).
        s.route("getHomeData", r -> {
            String listType = r.param("listType");
            String last = r.param("lastFeedId");
            List<JsonObject> posts = new ArrayList<>();
            boolean after = last.isEmpty() || "0".equals(last);
            List<JsonObject> all = StandInServer.list(s.table("posts"));
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject post = all.get(i);
                int category = post.get("category").getAsInt();
                boolean inTab = "1".equals(listType) ? category == 1 : "2".equals(listType) ? category == 2
                        : "3".equals(listType) ? category == 0 : true;
                if (after && inTab) {
                    posts.add(post);
                }
                after |= post.get("id").getAsString().equals(last);
            }
            return StandInServer.ok(s.feedViews(StandInServer.page(posts, 0, r.intParam("pageSize", 10)), r.user));
        });
    }
}
