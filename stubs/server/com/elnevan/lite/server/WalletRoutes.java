// Stand-in server: wallet, coin and cash records, withdrawal.
// A user's coins are its "beannum"; its cash balance is in db "wallets" (userId, money in yuan),
// its coin records in "coinRecords" (userId, title, num, time) and its withdrawals in "cashLogs"
// (userId, title, money, type 1 WeChat / 2 Alipay, status, time). The withdrawal page's amounts,
// rules and cash types, and the exchange text, are in "walletConfig"; the wallet's tasks in
// "walletTasks"; other routes that change coins book them with bookCoins. A withdrawal is
// checked against the binding of its way and the balance, then deducted and booked; the marquee
// tells the latest withdrawals of all users.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.find;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class WalletRoutes {
    /** Coin records on the wallet page, and per page of the records page. */
    private static final int WALLET_RECORDS = 5;
    private static final int PAGE_SIZE = 10;

    private WalletRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("getWallet", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject config = s.db.getAsJsonObject("walletConfig");
            JsonObject out = new JsonObject();
            out.addProperty("coinTotalNun", String.valueOf(coins(r.user)));
            out.addProperty("moneyTotalNum", balance(s, r.user).toPlainString());
            out.addProperty("exchangeTitle", config.get("exchangeTitle").getAsString());
            out.add("coinList", coinRecords(s, r.user, 0, WALLET_RECORDS));
            // The caller's place among all users by coins: "你的金币排名第", place, "名".
            int place = 1;
            for (JsonObject user : StandInServer.list(s.table("users"))) {
                if (coins(user) > coins(r.user)) {
                    place++;
                }
            }
            JsonArray rank = new JsonArray();
            rank.add("你的金币排名第");
            rank.add(String.valueOf(place));
            rank.add("名，继续加油");
            out.add("coinRankInfo", rank);
            out.add("taskList", s.table("walletTasks").deepCopy());
            return ok(out);
        });
        s.route("getGoldCashRecord", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            if (!"PAGE_GOLD".equals(r.param("pageType"))) {
                return fail("未知的明细类型");
            }
            return ok(coinRecords(s, r.user, Math.max(0, r.intParam("page", 0)), PAGE_SIZE));
        });
        // The caller's withdrawals, newest first, in groups by month.
        s.route("getCashRecord", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonArray groups = new JsonArray();
            JsonObject group = null;
            for (JsonObject log : ownRows(s, "cashLogs", r.user)) {
                String month = format("yyyy年M月", log);
                if (group == null || !month.equals(group.get("title").getAsString())) {
                    group = new JsonObject();
                    group.addProperty("title", month);
                    group.add("list", new JsonArray());
                    groups.add(group);
                }
                JsonObject row = new JsonObject();
                row.addProperty("title", log.get("title").getAsString());
                row.addProperty("time", format("MM-dd HH:mm", log));
                row.addProperty("money", "-" + log.get("money").getAsString());
                row.addProperty("status", log.get("status").getAsString());
                group.getAsJsonArray("list").add(row);
            }
            return ok(groups);
        });
        s.route("getWithdrawal", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject config = s.db.getAsJsonObject("walletConfig");
            BigDecimal withdrawn = BigDecimal.ZERO;
            List<JsonObject> logs = ownRows(s, "cashLogs", r.user);
            for (JsonObject log : logs) {
                withdrawn = withdrawn.add(new BigDecimal(log.get("money").getAsString()));
            }
            JsonArray history = new JsonArray();
            history.add("可提现 ¥" + balance(s, r.user).toPlainString());
            history.add("已提现 ¥" + withdrawn.toPlainString());
            history.add("提现 " + logs.size() + " 次");
            JsonObject out = new JsonObject();
            out.addProperty("desc", config.get("withdrawalDesc").getAsString());
            out.add("cashConfig", config.get("cashConfig").deepCopy());
            out.add("historyMoneyText", history);
            out.add("cashTypeList", config.get("cashTypeList").deepCopy());
            return ok(out);
        });
        // The latest withdrawals of all users, for the marquee.
        s.route("getReward", r -> {
            List<JsonObject> logs = StandInServer.list(s.table("cashLogs"));
            logs.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray texts = new JsonArray();
            for (JsonObject log : logs.subList(0, Math.min(10, logs.size()))) {
                JsonObject user = s.user(log.get("userId").getAsString());
                texts.add((user == null ? "用户" : user.get("nickname").getAsString()) + " 成功提现 "
                        + log.get("money").getAsString() + " 元");
            }
            return ok(texts);
        });
        // The auth code stands for the Alipay account it authorises; one account binds one user.
        s.route("bindAliPay", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String authCode = r.param("authCode");
            if (authCode.isEmpty()) {
                return fail("授权信息有误");
            }
            String me = r.user.get("id").getAsString();
            JsonObject account = LoginRoutes.account(s, "alipay", authCode);
            if (account != null && !me.equals(account.get("userId").getAsString())) {
                return fail("该支付宝已绑定其他账号");
            }
            if (account == null) {
                account = new JsonObject();
                account.addProperty("type", "alipay");
                account.addProperty("openId", authCode);
                account.addProperty("userId", me);
                s.table("thirdPartyAccounts").add(account);
            }
            r.user.addProperty("isBindAli", "1");
            return CommonRoutes.withMessage(ok(null), "绑定成功");
        });
        s.route("addCashLog", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            int type = r.intParam("type", 0);
            if (type != 1 && type != 2) {
                return fail("请选择提现方式");
            }
            if (!"1".equals(string(r.user, type == 1 ? "isBindWx" : "isBindAli"))) {
                return fail(type == 1 ? "请先绑定微信" : "请先绑定支付宝");
            }
            String cashNum = r.param("cashNum");
            if (find(s.db.getAsJsonObject("walletConfig").getAsJsonArray("cashConfig"), "money", cashNum) == null) {
                return fail("提现金额有误");
            }
            BigDecimal money = new BigDecimal(cashNum);
            BigDecimal balance = balance(s, r.user);
            if (money.compareTo(balance) > 0) {
                return fail("余额不足，当前可提现" + balance.toPlainString() + "元");
            }
            wallet(s, r.user).addProperty("money", balance.subtract(money).toPlainString());
            JsonObject log = new JsonObject();
            log.addProperty("userId", r.user.get("id").getAsString());
            log.addProperty("title", type == 1 ? "提现到微信" : "提现到支付宝");
            log.addProperty("money", money.setScale(2).toPlainString());
            log.addProperty("type", type);
            log.addProperty("status", "审核中");
            log.addProperty("time", System.currentTimeMillis());
            s.table("cashLogs").add(log);
            return CommonRoutes.withMessage(ok(null), "申请成功");
        });
    }

    /** Changes the user's coins by num and books the change in its coin records. */
    static void bookCoins(StandInServer s, JsonObject user, String title, long num) {
        user.addProperty("beannum", String.valueOf(coins(user) + num));
        JsonObject record = new JsonObject();
        record.addProperty("userId", user.get("id").getAsString());
        record.addProperty("title", title);
        record.addProperty("num", num);
        record.addProperty("time", System.currentTimeMillis());
        s.table("coinRecords").add(record);
    }

    static long coins(JsonObject user) {
        String beannum = string(user, "beannum");
        return beannum.isEmpty() ? 0 : Long.parseLong(beannum);
    }

    /** The user's row in "wallets", made with a zero balance when it has none. */
    private static JsonObject wallet(StandInServer s, JsonObject user) {
        String id = user.get("id").getAsString();
        JsonObject wallet = find(s.table("wallets"), "userId", id);
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("userId", id);
            wallet.addProperty("money", "0.00");
            s.table("wallets").add(wallet);
        }
        return wallet;
    }

    private static BigDecimal balance(StandInServer s, JsonObject user) {
        return new BigDecimal(wallet(s, user).get("money").getAsString()).setScale(2);
    }

    /** The user's rows of the table, newest first. */
    private static List<JsonObject> ownRows(StandInServer s, String table, JsonObject user) {
        String id = user.get("id").getAsString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : s.table(table)) {
            if (id.equals(row.getAsJsonObject().get("userId").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return rows;
    }

    /** One page of the user's coin records as GoldCashRecordBean, newest first. */
    private static JsonArray coinRecords(StandInServer s, JsonObject user, int page, int size) {
        JsonArray out = new JsonArray();
        for (JsonObject record : StandInServer.page(ownRows(s, "coinRecords", user), page, size)) {
            int num = record.get("num").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("title", record.get("title").getAsString());
            row.addProperty("time", format("yyyy-MM-dd HH:mm", record));
            row.addProperty("num", (num > 0 ? "+" : "") + num);
            out.add(row);
        }
        return out;
    }

    private static String format(String pattern, JsonObject row) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(row.get("time").getAsLong()));
    }
}
