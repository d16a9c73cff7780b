// Stand-in server: lock-screen news, the users of a message, and the task page.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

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
        // The task page (TaskStatusBean). The day's first call signs the caller in: the n-th day of
        // a run earns 10 x n coins (at most 70); the tasks count what the caller did today.
        s.route("getTaskStatus", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            LocalDate today = day(System.currentTimeMillis());
            JsonArray days = StandInServer.ids(r.user, "signinDays");
            int run = 0;
            while (days.contains(new JsonPrimitive(today.minusDays(run + 1).toString()))) {
                run++;
            }
            boolean first = StandInServer.set(r.user, "signinDays", today.toString(), true);
            int reward = 10 * Math.min(run + 1, 7);
            if (first) {
                WalletRoutes.bookCoins(s, r.user, "签到奖励", reward);
            }
            String id = r.user.get("id").getAsString();
            int posts = 0;
            for (JsonObject post : StandInServer.list(s.table("posts"))) {
                posts += id.equals(post.get("userId").getAsString()) && isToday(post.get("createtimestamp"), today) ? 1 : 0;
            }
            int comments = 0;
            for (JsonObject comment : StandInServer.list(s.table("comments"))) {
                comments += id.equals(comment.get("userId").getAsString()) && isToday(comment.get("dt"), today) ? 1 : 0;
            }
            JsonObject tasks = new JsonObject();
            tasks.add("signin", task(1, 1, reward));
            tasks.add("publish", task(3, posts, 20));
            tasks.add("comment", task(5, comments, 10));
            tasks.add("phone", task(1, r.user.has("mobile") && !r.user.get("mobile").getAsString().isEmpty() ? 1 : 0, 100));
            JsonObject beanInfo = new JsonObject();
            beanInfo.addProperty("beannum", r.user.get("beannum").getAsString());
            JsonObject status = new JsonObject();
            status.addProperty("isFirstCall", first);
            status.addProperty("todaySigninNum", String.valueOf(reward));
            status.addProperty("continueTime", String.valueOf(run + 1));
            status.add("taskStatus", tasks);
            status.add("beanInfo", beanInfo);
            return ok(status);
        });
    }

    /** A task of the day: done finishTimes of limit times, stage coins each time. */
    private static JsonObject task(int limit, int finishTimes, int stage) {
        JsonObject task = new JsonObject();
        task.addProperty("limit", limit);
        task.addProperty("finishTimes", Math.min(limit, finishTimes));
        task.addProperty("stage", String.valueOf(stage));
        task.addProperty("status", finishTimes >= limit);
        return task;
    }

    private static boolean isToday(JsonElement millis, LocalDate today) {
        return millis != null && day(millis.getAsLong()).equals(today);
    }

    /** The day of this moment here (the clock the other routes stamp posts and comments with). */
    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
