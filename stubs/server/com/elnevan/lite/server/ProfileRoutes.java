// Stand-in server: profile edits, version check, blacklist.
package com.elnevan.lite.server;

import static com.elnevan.lite.server.StandInServer.fail;
import static com.elnevan.lite.server.StandInServer.notLoggedIn;
import static com.elnevan.lite.server.StandInServer.ok;
import static com.elnevan.lite.server.StandInServer.set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StandInServer s) {
        // The caller's own profile; a field sent empty (the avatar when unchanged) stays as it was.
        s.route("modifyProfile", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            if (!r.param("id").equals(r.user.get("id").getAsString())) {
                return fail("只能修改自己的资料");
            }
            if (r.param("nickname").trim().isEmpty()) {
                return fail("昵称不能为空");
            }
            if (!r.param("sex").isEmpty() && !r.param("sex").matches("[12]")) {
                return fail("性别有误");
            }
            if (!r.param("birthday").isEmpty() && !r.param("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return fail("生日格式有误");
            }
            String[][] fields = {{"nickname", "nickname"}, {"sign", "introduce"}, {"sex", "sex"},
                    {"birthday", "birthdatFmt"}, {"province", "province"}, {"city", "city"}, {"avatar", "avatar"}};
            for (String[] field : fields) {
                if (r.params.containsKey(field[0]) && (field[0].equals("sign") || !r.param(field[0]).isEmpty())) {
                    r.user.addProperty(field[1], r.param(field[0]).trim());
                }
            }
            return ok(s.selfView(r.user));
        });
        // The newest version the server offers; the app compares its own version code.
        s.route("versionupgrade", r -> ok(s.db.get("version")));
        s.route("getBlacklist", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            JsonArray users = new JsonArray();
            for (JsonElement id : StandInServer.ids(r.user, "blocked")) {
                JsonObject user = s.user(id.getAsString());
                if (user != null) {
                    users.add(s.userView(user, r.user));
                }
            }
            JsonObject out = new JsonObject();
            out.add("blacklist", users);
            return ok(out);
        });
        s.route("unblockUser", r -> {
            if (r.user == null) {
                return notLoggedIn();
            }
            if (!set(r.user, "blocked", r.param("uid"), false)) {
                return fail("该用户不在黑名单中");
            }
            return ok(null);
        });
    }
}
