// Stand-in server: invited friends and the invitation calls of the web pages.
// Each user has an invite code (db "inviteCodes": userId, code, reward). Writing another user's
// code books one invitation (db "invitations": inviterId, userId, num, time) and gives both the
// new friend and the inviter the code's reward in coins (beannum). The invitation picture is a
// PNG the server draws from the caller's code, answered as base64, as the app decodes it.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.find;
import static com.elnevan.lite.server.StandInServer.has;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class WebRoutes {
    private WebRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("invitedFriends", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String me = r.user.get("id").getAsString();
            List<JsonObject> invited = new ArrayList<>();
            for (JsonObject invitation : StandInServer.list(s.table("invitations"))) {
                if (me.equals(invitation.get("inviterId").getAsString())) {
                    invited.add(invitation);
                }
            }
            // A ranking: the friends who earned the inviter the most coins first.
            invited.sort((a, b) -> b.get("num").getAsInt() - a.get("num").getAsInt());
            JsonArray users = new JsonArray();
            for (JsonObject invitation : StandInServer.page(invited, r.intParam("page", 0), 20)) {
                JsonObject friend = s.user(invitation.get("userId").getAsString());
                JsonObject row = new JsonObject();
                row.addProperty("id", friend.get("id").getAsString());
                row.addProperty("avatar", string(friend, "avatar"));
                row.addProperty("nickname", friend.get("nickname").getAsString());
                row.addProperty("num", String.valueOf(invitation.get("num").getAsInt()));
                row.addProperty("currentFollowTarget", has(r.user, "following", row.get("id").getAsString()));
                row.addProperty("targetFollowCurrent", has(friend, "following", me));
                users.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("users", users);
            return ok(out);
        });
        s.route("inputInviteCode", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String me = r.user.get("id").getAsString();
            JsonObject code = find(s.table("inviteCodes"), "code", r.param("code"));
            if (code == null) {
                return fail("邀请码不存在");
            }
            if (me.equals(code.get("userId").getAsString())) {
                return fail("不能填写自己的邀请码");
            }
            if (find(s.table("invitations"), "userId", me) != null) {
                return fail("你已经填写过邀请码了");
            }
            int reward = code.get("reward").getAsInt();
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviterId", code.get("userId").getAsString());
            invitation.addProperty("userId", me);
            invitation.addProperty("num", reward);
            invitation.addProperty("time", System.currentTimeMillis());
            s.table("invitations").add(invitation);
            WalletRoutes.bookCoins(s, r.user, "填写邀请码", reward);
            WalletRoutes.bookCoins(s, s.user(code.get("userId").getAsString()), "邀请好友", reward);
            return CommonRoutes.withMessage(ok(null), "填写成功，获得" + reward + "金币");
        });
        s.route("generateInvitaionImg", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonObject code = find(s.table("inviteCodes"), "userId", r.user.get("id").getAsString());
            if (code == null) {
                return fail("没有邀请码");
            }
            return ok(Base64.getEncoder().encodeToString(invitationPng(code.get("code").getAsString())));
        });
        s.route("bindWx", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            String openId = r.param("openId");
            if (openId.isEmpty()) {
                return fail("授权信息有误");
            }
            String me = r.user.get("id").getAsString();
            JsonObject account = LoginRoutes.account(s, "wechat", openId);
            if (account != null && !me.equals(account.get("userId").getAsString())) {
                return fail("该微信已绑定其他账号");
            }
            if (account == null) {
                // The bound account also signs this user in through WeChat from now on.
                account = new JsonObject();
                account.addProperty("type", "wechat");
                account.addProperty("openId", openId);
                account.addProperty("unionId", r.param("unionId"));
                account.addProperty("userId", me);
                s.table("thirdPartyAccounts").add(account);
            }
            r.user.addProperty("isBindWx", "1");
            r.user.addProperty("wxname", r.param("name"));
            return CommonRoutes.withMessage(ok(null), "绑定成功");
        });
    }

    /** A 120x120 card: a yellow frame, and the code's digits as columns of black squares. */
    static byte[] invitationPng(String code) {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                boolean frame = x < 10 || y < 10 || x >= 110 || y >= 110;
                int column = (x - 10) / 25;
                int cell = (y - 10) / 10;
                boolean mark = !frame && column < code.length() && cell < Character.digit(code.charAt(column), 10);
                image.setRGB(x, y, frame ? 0xFFD400 : mark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
