/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Information screens (通讯录 txl, 相关资料 xgzl, 收发文查询 sfwcx, 风情信息 fqxx, 防汛抗旱 fxkh, 病险水库 bxsk):
 * every answer is computed from the info_* files in stubs/server/data and from the request's parameters;
 * 病险水库 are the stations marked "bxsk" in water_stations.csv with their water_readings.csv rows, the same stations
 * and readings the water detail serves. Wind and reservoir readings are stored as "hours_ago" before the current hour.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class InfoArea {
    private InfoArea() {
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Upper bounds (m/s) of Beaufort grades 0..13. */
    private static final double[] BEAUFORT = {0.2, 1.5, 3.3, 5.4, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6, 36.9, 41.4};
    private static final String DOCS = "info_docs";

    static void register(StubServer s) {
        s.on("/info/txl", InfoArea::addressBook);
        s.on("/info/docs", InfoArea::documents);
        s.on("/info/docs/", InfoArea::document);
        s.on("/info/messages", InfoArea::messages);
        s.on("/info/messages/detail", InfoArea::message);
        s.on("/info/wind", InfoArea::wind);
        s.on("/info/wind/detail", InfoArea::windDetail);
        s.on("/info/news", InfoArea::news);
        s.on("/info/reservoirs", InfoArea::reservoirs);
        s.on("/info/reservoirs/detail", InfoArea::reservoir);
    }

    private static Reply data(Object rows) {
        return Reply.json(Collections.singletonMap("data", rows));
    }

    // --- 通讯录: the units under ?root= (flattened), then their people, each joined to its unit ---

    private static Reply addressBook(Req req) throws IOException {
        List<Map<String, String>> units = Data.csv("info_txl_units.csv");
        Map<String, Map<String, String>> under = new LinkedHashMap<String, Map<String, String>>();
        List<String> parents = new ArrayList<String>(Collections.singletonList(req.q("root")));
        while (!parents.isEmpty()) {
            List<String> next = new ArrayList<String>();
            for (Map<String, String> u : units) {
                if (parents.contains(u.get("parent_id")) && !under.containsKey(u.get("unit_id"))) {
                    under.put(u.get("unit_id"), u);
                    next.add(u.get("unit_id"));
                }
            }
            parents = next;
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> u : under.values()) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(u);
            row.put("workunit", u.get("unit_name"));
            rows.add(row);
        }
        for (Map<String, String> p : Data.csv("info_txl_persons.csv")) {
            Map<String, String> unit = under.get(p.get("unit_id"));
            if (unit != null) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(p);
                row.put("_id", Integer.parseInt(p.get("_id")));
                row.put("workunit", unit.get("unit_name"));
                row.put("unit_address", unit.get("unit_address"));
                rows.add(row);
            }
        }
        return data(rows);
    }

    // --- 相关资料: the docs folder as a flat list (folder ids and file ids in walk order) and its files ---

    private static Reply documents(Req req) throws IOException {
        Path root = Data.file(DOCS);
        int parent = Integer.parseInt(req.q("parent"));
        List<Path> all;
        try (Stream<Path> walk = Files.walk(root)) {
            all = walk.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
        }
        Map<Path, Integer> folderIds = new HashMap<Path, Integer>();
        folderIds.put(root, parent);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        int fileId = 0;
        for (Path p : all) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            int parentId = folderIds.get(p.getParent());
            String name = p.getFileName().toString();
            if (Files.isDirectory(p)) {
                folderIds.put(p, folderIds.size());
                row.put("directory_id", folderIds.get(p));
                row.put("directory_parent_id", parentId);
                row.put("directory_name", name);
            } else {
                int dot = name.lastIndexOf('.');
                row.put("_id", ++fileId);
                row.put("directory_id", parentId);
                row.put("directory_parent_id", parentId);
                row.put("file_title", dot < 0 ? name : name.substring(0, dot));
                row.put("file_type", dot < 0 ? "" : name.substring(dot));
                row.put("file_path", root.relativize(p).toString().replace('\\', '/'));
            }
            rows.add(row);
        }
        return data(rows);
    }

    private static Reply document(Req req) throws IOException {
        Path root = Data.file(DOCS).toAbsolutePath().normalize();
        Path file = root.resolve(req.path.substring("/info/docs/".length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return Reply.notFound();
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return Reply.bytes(type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    // --- 收发文查询: the user's messages with send_time in [start, end), sorted per orderby, the first top ---

    private static Reply messages(Req req) throws IOException {
        String[] range = req.q("send_time").replaceAll("^\\[|\\)$", "").split(",");
        String[] order = req.q("orderby").split("\\|");
        final String field = order[0];
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Data.json("info_messages.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String sent = m.get("send_time").getAsString();
            if (m.get("user_id").getAsString().equals(req.q("user"))
                    && sent.compareTo(range[0]) >= 0 && sent.compareTo(range[1]) < 0) {
                rows.add(m);
            }
        }
        Comparator<JsonObject> by = Comparator.comparing(m -> m.get(field).getAsString());
        rows.sort(order.length > 1 && order[1].equals("desc") ? by.reversed() : by);
        return data(rows.subList(0, Math.min(rows.size(), Integer.parseInt(req.q("top")))));
    }

    private static Reply message(Req req) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement e : Data.json("info_messages.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(req.q("id"))) {
                rows.add(e);
            }
        }
        return data(rows);
    }

    // --- 风情信息: per station the strongest reading of [st, et], its Beaufort grade; strongest first ---

    static int beaufort(double speed) {
        int grade = 0;
        while (grade < BEAUFORT.length && speed > BEAUFORT[grade]) {
            grade++;
        }
        return grade;
    }

    /** The station's readings within [st, et], oldest first, each with its time and grade. */
    private static List<Map<String, Object>> readings(Req req, String stationId) throws IOException {
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, String> r : Data.csv("info_wind_readings.csv")) {
            LocalDateTime t = hour.minusHours(Integer.parseInt(r.get("hours_ago")));
            if (r.get("station_id").equals(stationId) && req.inWindow(t)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                double speed = Double.parseDouble(r.get("wind_speed"));
                row.put("time", t.format(ISO));
                row.put("wind_speed", speed);
                row.put("wind_power", beaufort(speed));
                row.put("wind_dir", r.get("wind_dir"));
                out.add(row);
            }
        }
        out.sort(Comparator.comparing(m -> (String) m.get("time")));
        return out;
    }

    private static Reply wind(Req req) throws IOException {
        String area = req.q("areacode").replace("*", "");
        boolean representative = req.q("rep").equals("1");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> s : Data.csv("info_wind_stations.csv")) {
            if (!s.get("area_code").startsWith(area) || !req.unitMatches(s.get("type"))
                    || representative && !s.get("representative").equals("1")) {
                continue;
            }
            Map<String, Object> max = null;
            for (Map<String, Object> r : readings(req, s.get("_id"))) {
                if (max == null || (Double) r.get("wind_speed") > (Double) max.get("wind_speed")) {
                    max = r;
                }
            }
            if (max != null) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(s);
                row.remove("representative");
                row.put("longitude", Double.parseDouble(s.get("longitude")));
                row.put("latitude", Double.parseDouble(s.get("latitude")));
                row.put("wind_speed", max.get("wind_speed"));
                row.put("wind_power", max.get("wind_power"));
                row.put("wind_dir", max.get("wind_dir"));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(r -> -(Double) r.get("wind_speed")));
        return data(rows);
    }

    private static Reply windDetail(Req req) throws IOException {
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("begin_time", req.q("st"));
        detail.put("end_time", req.q("et"));
        detail.put("data", readings(req, req.q("id")));
        return Reply.json(Collections.singletonList(detail));
    }

    // --- 防汛抗旱: the ?type= category, newest first, page ?pi= (0-based) of ?ps= rows ---

    private static Reply news(Req req) throws IOException {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Data.json("info_news.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("category").getAsString().equals(req.q("type"))) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparing((JsonObject m) -> m.get("create_time").getAsString()).reversed());
        int size = Integer.parseInt(req.q("ps"));
        int from = Math.min(rows.size(), Integer.parseInt(req.q("pi")) * size);
        return data(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // --- 病险水库: per reservoir its latest reading and the rain since 08:00 (of yesterday before noon) ---

    private static List<Map<String, String>> reservoirReadings(String id) throws IOException {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : Data.csv("water_readings.csv")) {
            if (r.get("station_id").equals(id)) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparing(r -> -Integer.parseInt(r.get("hours_ago"))));
        return out;
    }

    private static Reply reservoirs(Req req) throws IOException {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        LocalDateTime since = now.toLocalDate().atTime(8, 0).minusDays(now.getHour() >= 12 ? 0 : 1);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> s : Data.csv("water_stations.csv")) {
            List<Map<String, String>> readings = reservoirReadings(s.get("_id"));
            if (!"1".equals(s.get("bxsk")) || readings.isEmpty()) {
                continue;
            }
            Map<String, String> last = readings.get(readings.size() - 1);
            double rain = 0;
            for (Map<String, String> r : readings) {
                if (hour.minusHours(Integer.parseInt(r.get("hours_ago"))).isAfter(since)) {
                    rain += Double.parseDouble(r.get("rain"));
                }
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("_id", s.get("_id"));
            row.put("name", s.get("name"));
            row.put("address", s.get("address"));
            row.put("time", hour.minusHours(Integer.parseInt(last.get("hours_ago"))).format(ISO));
            for (String k : new String[] {"val", "inq_val", "otq_val", "w_val"}) {
                row.put(k, Double.parseDouble(last.get(k)));
            }
            row.put("rain_val", Math.round(rain * 10) / 10.0);
            rows.add(row);
        }
        return data(rows);
    }

    private static Reply reservoir(Req req) throws IOException {
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        for (Map<String, String> s : Data.csv("water_stations.csv")) {
            if (s.get("_id").equals(req.q("id"))) {
                detail.put("warn_val", Double.parseDouble(s.get("warn_val")));
                detail.put("ensure_val", Double.parseDouble(s.get("ensure_val")));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, String> r : reservoirReadings(req.q("id"))) {
            LocalDateTime t = hour.minusHours(Integer.parseInt(r.get("hours_ago")));
            if (req.inWindow(t)) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("time", t.format(ISO));
                for (String k : new String[] {"val", "w_val", "otq_val"}) {
                    row.put(k, Double.parseDouble(r.get(k)));
                }
                rows.add(row);
            }
        }
        detail.put("data", rows);
        return Reply.json(detail);
    }
}
