/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Shared endpoints: area list, basin list and menu icon files.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BasicArea {
    private BasicArea() {
    }

    static void register(StubServer s) {
        s.on("/basic/areas", BasicArea::areas);
        s.on("/basic/basins", BasicArea::basins);
        s.on("/icons/", BasicArea::icon);
    }

    /** parent_code, read_current (the parent itself), read_sub (codes under the parent's prefix); sorted by code. */
    static Reply areas(Req req) throws Exception {
        String parent = req.q("parent_code");
        String prefix = Req.codePrefix(parent);
        boolean current = "true".equals(req.q("read_current"));
        boolean sub = "true".equals(req.q("read_sub"));
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : Data.csv("areas.csv")) {
            String code = row.get("code");
            if (code.equals(parent) ? current : sub && code.startsWith(prefix)) {
                out.add(row);
            }
        }
        out.sort(Comparator.comparing((Map<String, String> r) -> r.get("code")));
        return Reply.json(out);
    }

    /** The basin tree of basins.json flattened, each node with its depth as current_level. */
    static Reply basins(Req req) throws Exception {
        JsonArray out = new JsonArray();
        flatten(Data.json("basins.json").getAsJsonArray(), 1, out);
        return Reply.json(out);
    }

    private static void flatten(JsonArray nodes, int level, JsonArray out) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("code", node.get("code").getAsString());
            row.addProperty("name", node.get("name").getAsString());
            row.addProperty("current_level", level);
            row.addProperty("remark", "");
            out.add(row);
            if (node.has("children")) {
                flatten(node.getAsJsonArray("children"), level + 1, out);
            }
        }
    }

    /** /icons/<name>.png → data/icons/<name>.png, 404 when there is no such file. */
    static Reply icon(Req req) throws Exception {
        String name = req.lastSegment();
        Path f = Data.file("icons").resolve(name);
        if (!name.matches("[A-Za-z0-9_]+\\.png") || !Files.isRegularFile(f)) {
            return Reply.notFound();
        }
        return Reply.bytes("image/png", Files.readAllBytes(f));
    }
}
