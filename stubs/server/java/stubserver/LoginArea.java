/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Login and main menu: PhoneAuthorize (user and password checked against
 * login_users.json; the applications of the user's role in login_roles.json, built from apps.json), the
 * second login / logout (password compared as the app's MD5 hex), the update check (login_versions.json),
 * files (login_files/: logo, APKs) and the web pages (the area and its sub-areas from areas.csv).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;

final class LoginArea {
    private LoginArea() {
    }

    static void register(StubServer s) {
        s.on("/SCOAuth/PhoneAuthorize.ashx", req -> authorize(req, s.baseUrl()));
        s.on("/auth/login", LoginArea::secondLogin);
        s.on("/AppUpdate/", req -> update(s.baseUrl()));
        s.on("/login/files/", LoginArea::file);
        s.on("/web/", LoginArea::page);
    }

    /** uid/pwd checked; RESULT = the role's applications (APPSHOW only for the role's menus, AREA = the user's). */
    static Reply authorize(Req req, String base) throws Exception {
        JsonObject user = user(req.q("uid"), req.q("pwd"), false);
        JsonObject out = new JsonObject();
        if (user == null) {
            out.addProperty("STATU", "LOGIN_ERROR");
            out.addProperty("RESULT", "");
            return Reply.json(out);
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : role(user).getAsJsonArray("applications")) {
            JsonObject spec = e.getAsJsonObject();
            JsonObject app = Apps.curapp(base);
            app.add("APPLICATION", spec.get("APPLICATION"));
            app.getAsJsonObject("APPEXT").add("AREA", area(user.get("area_code").getAsString()));
            JsonArray menus = spec.getAsJsonArray("menus");
            for (JsonElement m : app.getAsJsonArray("APPS")) {
                JsonObject entry = m.getAsJsonObject();
                boolean allowed = menus.contains(new JsonPrimitive("*")) || menus.contains(entry.get("APPCODE"));
                entry.addProperty("APPSHOW", entry.get("APPSHOW").getAsBoolean() && allowed);
            }
            result.add(app);
        }
        out.addProperty("STATU", "success");
        out.add("RESULT", result);
        return Reply.json(out);
    }

    /** type 1 login, 2 logout: the user's record with pops = the role's granted menus; else user_id "" and log. */
    static Reply secondLogin(Req req) throws Exception {
        JsonObject user = user(req.q("user_name"), req.q("password"), true);
        JsonObject out = new JsonObject();
        if (user == null || user.get("user_id").getAsString().isEmpty()) {
            out.addProperty("user_id", "");
            out.addProperty("log", "用户名或密码错误");
            return Reply.json(out);
        }
        out.add("user_id", user.get("user_id"));
        out.add("user_name", user.get("uid"));
        out.add("real_name", user.get("real_name"));
        out.add("area_code", user.get("area_code"));
        out.addProperty("log", "");
        JsonArray granted = role(user).getAsJsonArray("pops");
        JsonArray pops = new JsonArray();
        for (JsonElement m : Apps.curapp("").getAsJsonArray("APPS")) {
            JsonElement code = m.getAsJsonObject().get("APPCODE");
            if (granted.contains(new JsonPrimitive("*")) || granted.contains(code)) {
                JsonObject pop = new JsonObject();
                pop.add("menu_uri", code);
                pops.add(pop);
            }
        }
        out.add("pops", pops);
        return Reply.json(out);
    }

    /** The version with the highest VERSIONCODE. */
    static Reply update(String base) throws Exception {
        JsonObject best = null;
        for (JsonElement e : Data.json("login_versions.json").getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            if (best == null || v.get("VERSIONCODE").getAsInt() > best.get("VERSIONCODE").getAsInt()) {
                best = v;
            }
        }
        best.addProperty("UPDATEURL", best.get("UPDATEURL").getAsString().replace("{server}", base));
        JsonObject out = new JsonObject();
        out.addProperty("STATU", "success");
        out.add("RESULT", best);
        return Reply.json(out);
    }

    /** /login/files/<name> → data/login_files/<name>, 404 when there is no such file. */
    static Reply file(Req req) throws Exception {
        String name = req.lastSegment();
        Path f = Data.file("login_files").resolve(name);
        if (!name.matches("[A-Za-z0-9_]+\\.(png|apk)") || !Files.isRegularFile(f)) {
            return Reply.notFound();
        }
        return Reply.bytes(name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(f));
    }

    /** /web/<page>?areacode=X: the area's name and its sub-areas; 404 for an unknown area. */
    static Reply page(Req req) throws Exception {
        String code = req.q("areacode");
        JsonObject area = area(code);
        if (area.get("area_name").getAsString().isEmpty()) {
            return Reply.notFound();
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + area.get("area_name").getAsString() + "</h1><ul>");
        for (Map<String, String> row : Data.csv("areas.csv")) {
            String c = row.get("code");
            if (!c.equals(code) && c.startsWith(Req.codePrefix(code))) {
                html.append("<li>").append(row.get("name")).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user with this name whose password matches (hashed: as the app's OAuth.md5 in lower case), or null. */
    private static JsonObject user(String uid, String pwd, boolean hashed) throws Exception {
        for (JsonElement e : Data.json("login_users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String p = u.get("pwd").getAsString();
            if (u.get("uid").getAsString().equals(uid) && (hashed ? md5(p) : p).equals(pwd)) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject role(JsonObject user) throws Exception {
        return Data.json("login_roles.json").getAsJsonObject().getAsJsonObject(user.get("role").getAsString());
    }

    /** {area_code, area_name, area_level}: level 1 province (XX0000), 2 city (XXXX00), 3 county. */
    private static JsonObject area(String code) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("area_code", code);
        String name = "";
        for (Map<String, String> row : Data.csv("areas.csv")) {
            if (row.get("code").equals(code)) {
                name = row.get("name");
            }
        }
        a.addProperty("area_name", name);
        a.addProperty("area_level", code.endsWith("0000") ? "1" : code.endsWith("00") ? "2" : "3");
        return a;
    }

    /** Hex of the MD5 as a positive number, a "0" put in front when its length is odd (the app's OAuth.md5). */
    static String md5(String s) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        return hex.length() % 2 != 0 ? "0" + hex : hex;
    }
}
