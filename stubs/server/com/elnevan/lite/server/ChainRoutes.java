// Stand-in server: chains (接龙): floors, likes, publishing.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.add;
import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.find;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.intOf;
import static com.elnevan.lite.server.StandInServer.longOf;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chain is a post of category 4 in the chain topic: its title, and its body as the first floor
 * (the host's, with the post's id and likes). The floors added to it are the rows of "chainFloors"
 * with its id as feedId, numbered on from 2 in the order they were added.
 */
final class ChainRoutes {
    /** Floors on a page of "chains" (pages from 0). */
    static final int FLOOR_PAGE = 10;
    static final int MAX_TITLE = 20;
    static final int MAX_CONTENT = 80;

    private ChainRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("chains", r -> {
            JsonObject chain = chain(s, r.param("feedId"));
            if (chain == null) {
                return fail("接龙不存在");
            }
            List<JsonObject> floors = floors(s, chain);
            JsonArray list = new JsonArray();
            for (JsonObject floor : StandInServer.page(floors, r.intParam("page", 0), FLOOR_PAGE)) {
                list.add(floorView(s, floor, floors.indexOf(floor) + 1, r.user));
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            return ok(out);
        });

        // The caller's floor at the end of the chain; the answer carries the new floor's id as chainId.
        s.route("chainsAdd", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject chain = chain(s, r.param("id"));
            if (chain == null) {
                return fail("接龙不存在");
            }
            String error = checkText(r.param("content"), MAX_CONTENT, "内容不可为空", "只能输入80个字");
            if (error != null) {
                return fail(error);
            }
            JsonObject floor = new JsonObject();
            floor.addProperty("id", newId(s));
            floor.addProperty("feedId", chain.get("id").getAsString());
            floor.addProperty("userId", r.user.get("id").getAsString());
            floor.addProperty("content", r.param("content"));
            floor.addProperty("createtime", System.currentTimeMillis());
            floor.addProperty("likecount", 0);
            s.table("chainFloors").add(floor);
            add(chain, "floorcount", 1);
            JsonObject out = floorView(s, floor, floors(s, chain).size(), r.user);
            out.addProperty("chainId", floor.get("id").getAsString());
            return ok(out);
        });

        s.route("chainsLike", r -> like(s, r, true));
        s.route("chainsLikecancel", r -> like(s, r, false));

        // A new chain: a post of category 4 by the caller in the chain topic, whose body is its first floor.
        s.route("publishChains", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String userId = r.user.get("id").getAsString();
            if (!userId.equals(r.param("userId"))) {
                return fail("用户信息有误");
            }
            if (!"4".equals(r.param("type"))) {
                return fail("类型有误");
            }
            String error = checkText(r.param("title"), MAX_TITLE, "请填写标题", "标题只能输入20个字");
            if (error == null) {
                error = checkText(r.param("content"), MAX_CONTENT, "请填写内容", "只能输入80个字");
            }
            if (error != null) {
                return fail(error);
            }
            JsonObject topic = find(s.table("topics"), "dzjl", "true");
            JsonObject post = new JsonObject();
            String id = newId(s);
            post.addProperty("id", id);
            post.addProperty("type", 0);
            post.addProperty("category", 4);
            post.addProperty("title", r.param("title"));
            post.addProperty("content", r.param("content"));
            post.addProperty("userId", userId);
            if (topic != null) {
                post.addProperty("topicId", topic.get("id").getAsString());
            }
            // The personal lists open a chain row by its source feed id.
            post.addProperty("sourcefeedid", id);
            post.addProperty("createtimestamp", System.currentTimeMillis());
            post.addProperty("ishot", "0");
            post.addProperty("highquality", "0");
            post.addProperty("isAnonymous", 0);
            post.addProperty("verifystatus", 0);
            post.addProperty("floorcount", "1");
            s.table("posts").add(post);
            return ok(s.feedView(post, r.user));
        });
    }

    /** The chain post with this id, or null (none, or not a chain). */
    private static JsonObject chain(StandInServer s, String id) {
        JsonObject post = s.post(id);
        return post != null && post.get("category").getAsInt() == 4 ? post : null;
    }

    /**
     * The chain's floors: the host's (the post as a floor) first, then the added ones in the order
     * they were added (by id).
     */
    private static List<JsonObject> floors(StandInServer s, JsonObject chain) {
        List<JsonObject> floors = new ArrayList<>();
        String feedId = chain.get("id").getAsString();
        for (JsonObject floor : StandInServer.list(s.table("chainFloors"))) {
            if (feedId.equals(floor.get("feedId").getAsString())) {
                floors.add(floor);
            }
        }
        Collections.sort(floors, (a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        JsonObject host = new JsonObject();
        host.addProperty("id", feedId);
        host.addProperty("userId", chain.get("userId").getAsString());
        host.addProperty("content", chain.get("content").getAsString());
        host.addProperty("createtime", longOf(chain, "createtimestamp"));
        host.addProperty("likecount", intOf(chain, "likecount"));
        if (chain.has("likedBy")) {
            host.add("likedBy", chain.get("likedBy"));
        }
        floors.add(0, host);
        return floors;
    }

    /** An id above those of the posts and the floors, so that a like's id names one of them. */
    private static String newId(StandInServer s) {
        return String.valueOf(Math.max(Long.parseLong(s.nextId("posts")), Long.parseLong(s.nextId("chainFloors"))));
    }

    /** A floor as ChainsBean.ChainsInfo (type 0, times and the floor number as strings). */
    private static JsonObject floorView(StandInServer s, JsonObject floor, int index, JsonObject viewer) {
        JsonObject out = new JsonObject();
        out.addProperty("id", floor.get("id").getAsString());
        out.addProperty("type", 0);
        JsonObject author = s.user(floor.get("userId").getAsString());
        if (author != null) {
            out.add("userInfo", s.userView(author, viewer));
        }
        out.addProperty("content", floor.get("content").getAsString());
        out.addProperty("createtime", String.valueOf(floor.get("createtime").getAsLong()));
        out.addProperty("floorindex", String.valueOf(index));
        out.addProperty("isLiked", viewer != null && has(floor, "likedBy", viewer.get("id").getAsString()) ? "1" : "0");
        out.addProperty("likecount", floor.get("likecount").getAsInt());
        return out;
    }

    /** The message for a text that is empty or longer than max, or null when it is fine. */
    private static String checkText(String text, int max, String empty, String tooLong) {
        if (text.trim().isEmpty()) {
            return empty;
        }
        return text.length() > max ? tooLong : null;
    }

    /**
     * Likes of an added floor (by its id) or of a chain post, which are its first floor's too (by the
     * post's id), one per user.
     */
    private static JsonObject like(StandInServer s, StandInServer.Request r, boolean like) {
        if (r.user == null) {
            return notLoggedIn();
        }
        String id = r.param("id");
        JsonObject floor = find(s.table("chainFloors"), "id", id);
        if (floor != null) {
            if (set(floor, "likedBy", r.user.get("id").getAsString(), like)) {
                add(floor, "likecount", like ? 1 : -1);
            }
            return ok(null);
        }
        if (chain(s, id) == null) {
            return fail("接龙不存在");
        }
        return CommonRoutes.like(s, new StandInServer.Request(Collections.singletonMap("feedId", id), r.user), like);
    }
}
