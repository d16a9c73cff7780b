// Stand-in server: lock-screen news, the users of a message, and the task page.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LockRoutes {
    private LockRoutes() {
    }

    static void register(final StandInServer s) {
        // The lock screen's items (LockBean: desc, imgurl, jump_type, jump_param); a post's item
        // shows only while its post is there.
        s.route("getScreen", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : StandInServer.list(s.table("lockScreen"))) {
                JsonObject post = s.post(item.get("jump_param").getAsString());
                if (!"1".equals(item.get("jump_type").getAsString())
                        || post != null && !DetailRoutes.deleted(post)) {
                    items.add(item);
                }
            }
            return ok(items);
        });
        // The users of a message (e.g. those who liked it), pageSize a page from page 0, with the
        // caller's follow state.
        s.route("userlist", r -> {
            JsonObject message = StandInServer.find(s.table("messages"), "id", r.param("messageId"));
            if (message == null) {
                return fail("消息不存在");
            }
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement id : message.getAsJsonArray("userIds")) {
                JsonObject user = s.user(id.getAsString());
                if (user != null) {
                    members.add(user);
                }
            }
            JsonArray users = new JsonArray();
            for (JsonObject user : StandInServer.page(members, r.intParam("page", 0), r.intParam("pageSize", 20))) {
                users.add(s.userView(user, r.user));
            }
            return ok(users);
        });
    }
}
