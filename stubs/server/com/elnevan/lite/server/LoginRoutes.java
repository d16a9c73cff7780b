// Stand-in server: login by SMS code, third-party login, binding a phone.
// No SMS can be sent: sendVerifyCode makes a random 4-digit code, prints it to the server's output
// and keeps it in db "smsCodes" (phone -> code), where tests read it.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.find;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

final class LoginRoutes {
    private static final Random RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("sendVerifyCode", r -> {
            String phone = r.param("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("手机号格式有误");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            codes(s).addProperty(phone, code);
            System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
            return ok(null);
        });
        s.route("loginByCode", r -> {
            String phone = r.param("phone");
            if (!takeCode(s, phone, r.param("code"))) {
                return fail("验证码错误");
            }
            JsonObject user = find(s.table("users"), "mobile", phone);
            if (user == null) {
                user = newUser(s, "用户" + phone.substring(phone.length() - 4), "", phone);
            }
            return ok(s.login(user.get("id").getAsString()));
        });
        s.route("thirdPartyLogin", r -> {
            String type = r.param("type");
            String openId = r.param("openId");
            if (openId.isEmpty() || !type.matches("wechat|qq|weibo")) {
                return fail("授权信息有误");
            }
            JsonObject account = account(s, type, openId);
            if (account == null) {
                JsonObject user = newUser(s, r.param("nickname"), r.param("avatar"), "");
                account = new JsonObject();
                account.addProperty("type", type);
                account.addProperty("openId", openId);
                account.addProperty("unionId", r.param("unionId"));
                account.addProperty("userId", user.get("id").getAsString());
                s.table("thirdPartyAccounts").add(account);
            }
            return ok(s.login(account.get("userId").getAsString()));
        });
        s.route("bindPhone", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String phone = r.param("phone");
            JsonObject owner = find(s.table("users"), "mobile", phone);
            if (owner != null && owner != r.user) {
                return fail("该手机号已绑定其他账号");
            }
            if (!takeCode(s, phone, r.param("code"))) {
                return fail("验证码错误");
            }
            r.user.addProperty("mobile", phone);
            return ok(null);
        });
    }

    private static JsonObject codes(StandInServer s) {
        if (!s.db.has("smsCodes")) {
            s.db.add("smsCodes", new JsonObject());
        }
        return s.db.getAsJsonObject("smsCodes");
    }

    /** Whether this is the code last sent to the phone; a right code is used up. */
    private static boolean takeCode(StandInServer s, String phone, String code) {
        JsonObject codes = codes(s);
        if (code.isEmpty() || !codes.has(phone) || !codes.get(phone).getAsString().equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static JsonObject newUser(StandInServer s, String nickname, String avatar, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("id", s.nextId("users"));
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", avatar);
        user.addProperty("introduce", "");
        user.addProperty("isVip", "0");
        user.addProperty("sex", "");
        user.addProperty("province", "");
        user.addProperty("city", "");
        user.addProperty("birthdatFmt", "");
        user.addProperty("beannum", "0");
        user.addProperty("mobile", phone);
        user.addProperty("isBindWx", "0");
        user.addProperty("isBindAli", "0");
        s.table("users").add(user);
        return user;
    }

    /** The third-party account of this type and open id ("thirdPartyAccounts"), or null. */
    static JsonObject account(StandInServer s, String type, String openId) {
        for (JsonObject row : StandInServer.list(s.table("thirdPartyAccounts"))) {
            if (type.equals(row.get("type").getAsString()) && openId.equals(row.get("openId").getAsString())) {
                return row;
            }
        }
        return null;
    }
}
