/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * The menu configuration the login hands out: data/apps.json (the AppShare "curapp" shape) with "{server}"
 * replaced by the server's base URL.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Apps {
    private Apps() {
    }

    /** The whole curapp object: {APPLICATION, APPLICATIONTAG, APPLICATIONURL, APPEXT, APPS:[entries]}. */
    public static JsonObject curapp(String baseUrl) {
        try {
            String text = new String(Files.readAllBytes(Data.file("apps.json")), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{server}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The APPS entry with this APPCODE (the activity's "APP" extra), or null; a submenu's entries are in its APPNODE. */
    public static JsonObject entry(String baseUrl, String appCode) {
        return find(curapp(baseUrl).getAsJsonArray("APPS"), appCode);
    }

    private static JsonObject find(JsonArray entries, String appCode) {
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject found = appCode.equals(entry.get("APPCODE").getAsString()) ? entry
                    : entry.has("APPNODE") ? find(entry.getAsJsonArray("APPNODE"), appCode) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
