/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Water (水情服务 sqfw), typhoon tracks (台风路径 tflj) and engineering records (工情 gqdf/gqsk/gqsz): every answer is
 * computed from water_stations.csv, water_readings.csv, gq_*.csv, tf_typhoons.json and the request's parameters.
 * A reading's time is the current hour minus its hours_ago; the active typhoon's points
 * are placed the same way and its number is the current year followed by its "seq".
 */
package stubserver;

import static stubserver.RainArea.wrap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.RainArea.Bad;

final class WaterArea {
    private WaterArea() {
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Map<String, String> TYPE_NAMES = new LinkedHashMap<String, String>();

    static {
        TYPE_NAMES.put("ZZ", "河道");
        TYPE_NAMES.put("ZQ", "河道");
        TYPE_NAMES.put("RR", "水库");
        TYPE_NAMES.put("TT", "潮位");
    }

    static void register(StubServer s) {
        s.onStations("water/warn", wrap(r -> grouped(r, true, false)));
        s.onStations("water/major", wrap(r -> grouped(r, false, true)));
        s.onStations("water/reservoir", wrap(WaterArea::reservoirs));
        s.onStations("water/tide", wrap(r -> single(r, "实时潮位", "TT", true)));
        s.onStations("water/stations", wrap(r -> single(r, "全部", null, false)));
        s.on("/water/detail", wrap(WaterArea::detail));
        s.on("/water/gq", wrap(WaterArea::engineering));
        s.on("/gq/dikes", wrap(r -> records("gq_dikes.csv", DIKE_SCHEMA, null)));
        s.on("/gq/sluices", wrap(r -> records("gq_sluices.csv", SLUICE_SCHEMA, null)));
        s.on("/gq/reservoirs", wrap(r -> records("gq_reservoirs.csv", RESERVOIR_SCHEMA, endOfDate(r))));
        s.on("/tf/current", wrap(WaterArea::currentTyphoons));
        s.on("/tf/tracks", wrap(WaterArea::tracks));
        s.on("/tf/list", wrap(WaterArea::typhoonList));
    }

    private static LocalDateTime nowHour() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
    }

    /** "yyyy-MM-ddTHH:mm:ss" (a space in place of the T is taken too). */
    private static LocalDateTime time(Req req, String name) throws Bad {
        try {
            return LocalDateTime.parse(req.q(name).trim().replace(' ', 'T'));
        } catch (DateTimeParseException e) {
            throw new Bad(name + " is not yyyy-MM-ddTHH:mm:ss: " + req.q(name));
        }
    }

    /** One reading: its time and its values (val, otq_val, w_val; empty cells left out). */
    private static final class Reading {
        LocalDateTime time;
        final Map<String, Double> v = new LinkedHashMap<String, Double>();
    }

    /** The station's readings, oldest first. */
    private static List<Reading> readings(String id) throws Exception {
        List<Reading> out = new ArrayList<Reading>();
        for (Map<String, String> row : Data.csv("water_readings.csv")) {
            if (row.get("station_id").equals(id)) {
                Reading r = new Reading();
                r.time = nowHour().minusHours(Long.parseLong(row.get("hours_ago")));
                for (String k : new String[]{"val", "otq_val", "w_val"}) {
                    if (!row.get(k).isEmpty()) {
                        r.v.put(k, Double.parseDouble(row.get(k)));
                    }
                }
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((Reading r) -> r.time));
        return out;
    }

    private static Map<String, String> station(String id) throws Exception {
        for (Map<String, String> row : Data.csv("water_stations.csv")) {
            if (row.get("_id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** Basin filter: empty or "0" = all; else prefix match (trailing "00" pairs of the code ignored). */
    private static boolean inBasin(String stationBasin, String code) {
        return code.isEmpty() || code.equals("0") || !stationBasin.isEmpty() && stationBasin.startsWith(Req.codePrefix(code));
    }

    /**
     * The stations under this path's range (/ = provincial, /pda2/ = all), area_code or basin_code and atcunit, sorted
     * by area code, each with its latest reading in [st, et] (val, otq_val, w_val, over_warn_val, wptn from the last
     * two readings); no val when the window has no reading.
     */
    private static List<JsonObject> stations(Req req) throws Exception {
        LocalDateTime st = time(req, "st");
        LocalDateTime et = time(req, "et");
        if (st.isAfter(et)) {
            throw new Bad("st is after et");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map<String, String> row : Data.csv("water_stations.csv")) {
            if (!(req.all || "1".equals(row.get("province"))) || !req.areaMatches(row.get("area_code"))
                    || !inBasin(row.get("basin_code"), req.q("basin_code"))
                    || !req.unitMatches(row.get("unit"))) {
                continue;
            }
            JsonObject s = new JsonObject();
            for (String k : new String[]{"_id", "name", "type", "address", "city_name", "area_name", "area_code"}) {
                s.addProperty(k, row.get(k));
            }
            s.addProperty("latitude", Double.parseDouble(row.get("latitude")));
            s.addProperty("longitude", Double.parseDouble(row.get("longitude")));
            s.addProperty("warn_val", Double.parseDouble(row.get("warn_val")));
            s.addProperty("ensure_val", Double.parseDouble(row.get("ensure_val")));
            s.addProperty("major", "1".equals(row.get("major")));
            List<Reading> in = new ArrayList<Reading>();
            for (Reading r : readings(row.get("_id"))) {
                if (!r.time.isBefore(st) && !r.time.isAfter(et)) {
                    in.add(r);
                }
            }
            if (!in.isEmpty()) {
                Reading last = in.get(in.size() - 1);
                for (Map.Entry<String, Double> e : last.v.entrySet()) {
                    s.addProperty(e.getKey(), e.getValue());
                }
                double val = last.v.get("val");
                s.addProperty("over_warn_val", Math.round((val - Double.parseDouble(row.get("warn_val"))) * 100) / 100.0);
                double before = in.size() > 1 ? in.get(in.size() - 2).v.get("val") : val;
                s.addProperty("wptn", val > before ? 5 : val < before ? 4 : 6);
            }
            out.add(s);
        }
        out.sort(Comparator.comparing((JsonObject s) -> s.get("area_code").getAsString()));
        return out;
    }

    private static JsonObject group(String name, List<JsonObject> data) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        JsonArray a = new JsonArray();
        for (JsonObject s : data) {
            s.remove("major");
            a.add(s);
        }
        g.add("data", a);
        return g;
    }

    /** ZJJ (stations at or over their warning level) or ZYKZZ (key stations), grouped by type name 河道/水库/潮位. */
    static Reply grouped(Req req, boolean overWarn, boolean major) throws Exception {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
        for (String name : TYPE_NAMES.values()) {
            groups.put(name, new ArrayList<JsonObject>());
        }
        for (JsonObject s : stations(req)) {
            boolean over = s.has("val") && s.get("val").getAsDouble() >= s.get("warn_val").getAsDouble();
            if ((!overWarn || over) && (!major || s.get("major").getAsBoolean())) {
                groups.get(TYPE_NAMES.get(s.get("type").getAsString())).add(s);
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            out.add(group(e.getKey(), e.getValue()));
        }
        return Reply.json(out);
    }

    /** SK: reservoirs with a reading in the window, grouped by city in area-code order. */
    static Reply reservoirs(Req req) throws Exception {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject s : stations(req)) {
            if (s.get("type").getAsString().equals("RR") && s.has("val")) {
                groups.computeIfAbsent(s.get("city_name").getAsString(), k -> new ArrayList<JsonObject>()).add(s);
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            out.add(group(e.getKey(), e.getValue()));
        }
        return Reply.json(out);
    }

    /** CX (tide stations with a reading) or the all-stations list, as one group. */
    static Reply single(Req req, String name, String type, boolean withReading) throws Exception {
        List<JsonObject> data = new ArrayList<JsonObject>();
        for (JsonObject s : stations(req)) {
            if ((type == null || type.equals(s.get("type").getAsString())) && (!withReading || s.has("val"))) {
                data.add(s);
            }
        }
        return Reply.json(Collections.singletonList(group(name, data)));
    }

    /** DETAIL: one station's thresholds and its readings with st ≤ time ≤ et, oldest first. */
    static Reply detail(Req req) throws Exception {
        Map<String, String> row = station(req.q("id"));
        LocalDateTime st = time(req, "st");
        LocalDateTime et = time(req, "et");
        if (row == null) {
            return Reply.json(new JsonArray());
        }
        JsonObject out = new JsonObject();
        out.addProperty("_id", row.get("_id"));
        out.addProperty("name", row.get("name"));
        out.addProperty("warn_val", Double.parseDouble(row.get("warn_val")));
        out.addProperty("ensure_val", Double.parseDouble(row.get("ensure_val")));
        JsonArray data = new JsonArray();
        for (Reading r : readings(row.get("_id"))) {
            if (!r.time.isBefore(st) && !r.time.isAfter(et)) {
                JsonObject p = new JsonObject();
                p.addProperty("time", r.time.format(ISO));
                for (Map.Entry<String, Double> e : r.v.entrySet()) {
                    p.addProperty(e.getKey(), e.getValue());
                }
                data.add(p);
            }
        }
        out.add("data", data);
        return Reply.json(Collections.singletonList(out));
    }

    private static final String[][] RESERVOIR_SCHEMA = {{"name", "站名"}, {"areaname", "市县"}, {"encl", "工程等别"},
            {"val", "水位(m)"}, {"warn_val", "汛限水位(m)"}, {"w_val", "当前库容(百万m³)"}, {"ttcp", "总库容(百万m³)"},
            {"dmtp", "坝型"}, {"nrwtlv", "正常水位(m)"}, {"dmtpel", "坝顶高程(m)"}, {"fldcp", "防洪库容(百万m³)"}, {"tm", "水位时间"}};
    private static final String[][] DIKE_SCHEMA = {{"name", "名称"}, {"areaname", "市县"}, {"second_name", "所在流域"},
            {"bnsctp", "堤防类型"}, {"bnscln", "长度(m)"}};
    private static final String[][] SLUICE_SCHEMA = {{"name", "名称"}, {"areaname", "市县"}, {"gm", "规模"},
            {"gtornb", "闸孔数"}, {"gtorsz", "闸孔尺寸"}};

    private static JsonObject schema(String[][] labels) {
        JsonObject s = new JsonObject();
        for (String[] l : labels) {
            s.addProperty(l[0], l[1]);
        }
        return s;
    }

    /** A record in the schema's key order; a reservoir gets its level, storage and warn level at the latest reading ≤ at. */
    private static JsonObject record(Map<String, String> row, String[][] labels, LocalDateTime at) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>(row);
        if (at != null) {
            Map<String, String> st = station(row.get("stcd"));
            values.put("warn_val", st == null ? "" : st.get("warn_val"));
            for (Reading r : readings(row.get("stcd"))) {
                if (!r.time.isAfter(at)) {
                    values.put("val", String.valueOf(r.v.get("val")));
                    values.put("w_val", String.valueOf(r.v.get("w_val")));
                    values.put("tm", r.time.format(ISO).replace('T', ' '));
                }
            }
        }
        JsonObject o = new JsonObject();
        for (String[] l : labels) {
            String v = values.get(l[0]);
            o.addProperty(l[0], v == null ? "" : v);
        }
        return o;
    }

    private static LocalDateTime endOfDate(Req req) throws Bad {
        try {
            return LocalDate.parse(req.q("date")).atTime(23, 59, 59);
        } catch (DateTimeParseException e) {
            throw new Bad("date is not yyyy-MM-dd: " + req.q("date"));
        }
    }

    /** APPURL of gqdf/gqsz/gqsk: {"schema", "data"} with every record of the file in area-code order. */
    static Reply records(String file, String[][] labels, LocalDateTime at) throws Exception {
        List<Map<String, String>> rows = Data.csv(file);
        rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("area_code")));
        JsonArray data = new JsonArray();
        for (Map<String, String> row : rows) {
            data.add(record(row, labels, at));
        }
        JsonObject out = new JsonObject();
        out.add("schema", schema(labels));
        out.add("data", data);
        return Reply.json(out);
    }

    /** GQ_URL: the engineering record of reservoir stcd with its level at time; empty data for other stations. */
    static Reply engineering(Req req) throws Exception {
        LocalDateTime at = time(req, "time");
        JsonArray data = new JsonArray();
        for (Map<String, String> row : Data.csv("gq_reservoirs.csv")) {
            if (row.get("stcd").equals(req.q("stcd"))) {
                data.add(record(row, RESERVOIR_SCHEMA, at));
            }
        }
        JsonObject out = new JsonObject();
        out.add("schema", data.size() == 0 ? new JsonObject() : schema(RESERVOIR_SCHEMA));
        out.add("data", data);
        return Reply.json(out);
    }

    /** The typhoons with times and numbers placed (see the file comment), by tfbh. */
    private static Map<String, JsonObject> typhoons() throws Exception {
        Map<String, JsonObject> out = new TreeMap<String, JsonObject>();
        LocalDateTime now = nowHour();
        for (JsonElement e : Data.json("tf_typhoons.json").getAsJsonArray()) {
            JsonObject tf = e.getAsJsonObject().deepCopy();
            if (tf.has("seq")) {
                tf.addProperty("tfbh", now.getYear() + tf.remove("seq").getAsString());
            }
            tf.remove("active");
            LocalDateTime last = null;
            for (JsonElement p : tf.getAsJsonArray("points")) {
                JsonObject point = p.getAsJsonObject();
                if (point.has("hours_ago")) {
                    point.addProperty("time", now.minusHours(point.remove("hours_ago").getAsLong()).format(ISO));
                }
                last = LocalDateTime.parse(point.get("time").getAsString());
                if (point.has("forecast")) {
                    for (JsonElement f : point.getAsJsonArray("forecast")) {
                        for (JsonElement fp : f.getAsJsonObject().getAsJsonArray("points")) {
                            JsonObject o = fp.getAsJsonObject();
                            o.addProperty("time", last.plusHours(o.remove("hours_ahead").getAsLong()).format(ISO));
                        }
                    }
                }
            }
            tf.addProperty("is_current", last != null && !last.isBefore(now.minusHours(48)));
            out.put(tf.get("tfbh").getAsString(), tf);
        }
        return out;
    }

    /** CURTF: the typhoons whose last point is at most 48 hours old. */
    static Reply currentTyphoons(Req req) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject tf : typhoons().values()) {
            if (tf.get("is_current").getAsBoolean()) {
                out.add(tf);
            }
        }
        return Reply.json(out);
    }

    /** TF: the typhoons of the comma-separated tfbh list, in that order; unknown numbers are skipped. */
    static Reply tracks(Req req) throws Exception {
        Map<String, JsonObject> all = typhoons();
        JsonArray out = new JsonArray();
        for (String tfbh : req.q("tfbh").split(",")) {
            if (all.containsKey(tfbh.trim())) {
                out.add(all.get(tfbh.trim()));
            }
        }
        return Reply.json(out);
    }

    /** TFLIST: tfbh, name and ename of the year's typhoons, by number. */
    static Reply typhoonList(Req req) throws Exception {
        if (!req.q("year").matches("\\d{4}")) {
            throw new Bad("year is not yyyy: " + req.q("year"));
        }
        JsonArray out = new JsonArray();
        for (JsonObject tf : typhoons().values()) {
            if (tf.get("tfbh").getAsString().startsWith(req.q("year"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"tfbh", "name", "ename"}) {
                    o.add(k, tf.get(k));
                }
                out.add(o);
            }
        }
        return Reply.json(out);
    }
}
