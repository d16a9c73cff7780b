// Stand-in server: lottery tickets.
// A lottery (db "lotteries") runs until endAt (ms; the seed gives "seconds" left when the server
// starts). Only running lotteries are listed, with the whole seconds left (> 0). Each user's entries
// are kept in the lottery's "entries" (user id -> count), the users who used its free draw in
// "freeUsedBy" (a lottery with free 1 gives each user one). Paid entries cost count * cost coins,
// taken from the user's beannum.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.find;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class LotteryRoutes {
    private LotteryRoutes() {
    }

    static void register(final StandInServer s) {
        long start = System.currentTimeMillis();
        for (JsonObject lottery : StandInServer.list(s.table("lotteries"))) {
            if (lottery.has("seconds")) {
                lottery.addProperty("endAt", start + lottery.remove("seconds").getAsLong() * 1000);
            }
        }
        s.route("getLotteryTicketList", r -> {
            long now = System.currentTimeMillis();
            JsonArray tickets = new JsonArray();
            for (JsonObject lottery : StandInServer.list(s.table("lotteries"))) {
                long seconds = secondsLeft(lottery, now);
                if (seconds > 0) {
                    tickets.add(ticketView(lottery, r.user, seconds, now));
                }
            }
            return ok(tickets);
        });
        s.route("attendLottery", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject lottery = find(s.table("lotteries"), "id", r.param("lotteryId"));
            if (lottery == null || secondsLeft(lottery, System.currentTimeMillis()) <= 0) {
                return fail("本期抽奖已结束");
            }
            int count = r.intParam("count", 0);
            if (count < 1 || count > 999) {
                return fail("参与张数有误");
            }
            String me = r.user.get("id").getAsString();
            long coins = WalletRoutes.coins(r.user);
            long cost = 0;
            if ("1".equals(r.param("voucherId"))) {
                if (count != 1 || hasFree(lottery, r.user) != 1) {
                    return fail("免费机会已用完");
                }
                StandInServer.set(lottery, "freeUsedBy", me, true);
            } else if ("0".equals(r.param("voucherId"))) {
                cost = (long) count * lottery.get("cost").getAsInt();
                if (cost > coins) {
                    return fail("金币不足");
                }
                WalletRoutes.bookCoins(s, r.user, "购买彩票", -cost);
            } else {
                return fail("参与方式有误");
            }
            if (!lottery.has("entries")) {
                lottery.add("entries", new JsonObject());
            }
            StandInServer.add(lottery.getAsJsonObject("entries"), me, count);
            StandInServer.add(lottery, "totals", count);
            JsonObject coin = new JsonObject();
            coin.addProperty("type", "lottery");
            coin.addProperty("coinDelta", String.valueOf(-cost));
            coin.addProperty("coinCount", String.valueOf(coins - cost));
            return ok(coin);
        });
    }

    private static long secondsLeft(JsonObject lottery, long now) {
        return (lottery.get("endAt").getAsLong() - now) / 1000;
    }

    /** 1 while the lottery offers a free draw that this user (or a visitor) has not used. */
    private static int hasFree(JsonObject lottery, JsonObject user) {
        boolean used = user != null && has(lottery, "freeUsedBy", user.get("id").getAsString());
        return lottery.get("free").getAsInt() == 1 && !used ? 1 : 0;
    }

    /** A lottery as LotteryTicketBean, with the caller's own entries and free draw. */
    private static JsonObject ticketView(JsonObject lottery, JsonObject user, long seconds, long now) {
        JsonObject entries = lottery.has("entries") ? lottery.getAsJsonObject("entries") : new JsonObject();
        String me = user == null ? null : user.get("id").getAsString();
        JsonObject out = new JsonObject();
        out.addProperty("lotteryid", lottery.get("id").getAsString());
        out.addProperty("type", lottery.get("type").getAsInt());
        out.addProperty("title", lottery.get("title").getAsString());
        out.addProperty("desc", lottery.get("desc").getAsString());
        out.addProperty("cost", lottery.get("cost").getAsInt());
        out.addProperty("totals", lottery.get("totals").getAsInt());
        out.addProperty("mytime", me != null && entries.has(me) ? entries.get(me).getAsInt() : 0);
        out.addProperty("hasFree", hasFree(lottery, user));
        out.addProperty("seconds", seconds);
        out.addProperty("systime", now / 1000);
        out.addProperty("opentime", lottery.get("endAt").getAsLong() / 1000);
        return out;
    }
}
