/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Reads the data files (UTF-8) from stubs/server/data, or from the directory in system property "stubserver.data".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {
    private Data() {
    }

    public static Path file(String name) {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).resolve(name);
    }

    /** A CSV file with a header row; plain comma separation (no quoting), blank lines skipped. */
    public static List<Map<String, String>> csv(String name) throws IOException {
        List<String> lines = Files.readAllLines(file(name), StandardCharsets.UTF_8);
        String[] head = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < head.length; i++) {
                row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
        return rows;
    }

    public static JsonElement json(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file(name)), StandardCharsets.UTF_8));
    }
}
