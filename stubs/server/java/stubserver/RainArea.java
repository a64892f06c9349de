/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Rainfall (雨情服务 yqfw, 降雨分布图 jyfbt): every answer is computed from rain_stations.csv, rain_readings.csv,
 * radar_rain.csv, areas.csv and basins.json and from the request's parameters.
 * Readings are hourly sums stored as "hours_ago" (before the current hour); a reading's time is the end of its hour,
 * and a window (st, et] sums the hour ends after st up to et.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class RainArea {
    private RainArea() {
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** The readings file covers hours_ago 0..71 (three days); older or future hours have no reading. */
    private static final int COVERED_HOURS = 72;
    private static final String[] GRADE_NAMES = {"≥250", "100~250", "50~100", "25~50", "10~25", "0~10", "0"};
    private static final double[] GRADE_LOWS = {250, 100, 50, 25, 10, 0};
    private static final String[] COLORS = {"#A6F28F", "#3DBA3D", "#61B8FF", "#0000FF", "#FA00FA", "#800040"};
    private static volatile Path imgDir;

    static void register(final StubServer s) {
        s.onStations("rain/grades", wrap(RainArea::grades));
        s.onStations("rain/extremes", wrap(r -> extremes(r, new int[]{1, 3, 6, 12, 24}, 10, false)));
        s.onStations("rain/area_extremes", wrap(r -> extremes(r, new int[]{1, 3, 6}, 5, true)));
        s.onStations("rain/short", wrap(RainArea::shortTime));
        s.onStations("rain/stations", wrap(RainArea::allStations));
        s.onStations("rain/radar", wrap(RainArea::radar));
        s.onStations("rain/avg", wrap(RainArea::avg));
        s.onStations("rain/avg_top3", wrap(RainArea::avgTop3));
        s.onStations("rain/station_top3", wrap(RainArea::stationTop3));
        s.onStations("rain/isoline", wrap(r -> isoline(r, s.baseUrl())));
        s.on("/rain/detail", wrap(RainArea::detail));
        s.on("/img/", RainArea::image);
    }

    /** A bad parameter: answered with 400 and {"message": ...}. */
    static final class Bad extends Exception {
        Bad(String message) {
            super(message);
        }
    }

    static StubServer.Handler wrap(StubServer.Handler h) {
        return req -> {
            try {
                return h.handle(req);
            } catch (Bad e) {
                return Reply.status(400, GSON.toJson(Collections.singletonMap("message", e.getMessage())));
            }
        };
    }

    /** A station with its rainfall per hour slot of the window and the window total. */
    private static final class St {
        final Map<String, String> r;
        double[] v;
        double total;

        St(Map<String, String> r) {
            this.r = r;
        }

        String g(String key) {
            return r.get(key);
        }
    }

    /** The query window: its hour ends (slots) and the stations that pass the request's filters. */
    private static final class Win {
        LocalDateTime st;
        LocalDateTime et;
        final List<LocalDateTime> slots = new ArrayList<LocalDateTime>();
        final List<St> stations = new ArrayList<St>();
    }

    private static LocalDateTime nowHour() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
    }

    private static LocalDateTime time(Req req, String name) throws Bad {
        String v = req.q(name);
        if (v.isEmpty()) {
            throw new Bad(name + " is required");
        }
        try {
            return LocalDateTime.parse(v);
        } catch (DateTimeParseException e) {
            throw new Bad(name + " is not yyyy-MM-ddTHH:mm:ss: " + v);
        }
    }

    /** station id → (hour end → mm). */
    private static Map<String, Map<LocalDateTime, Double>> readings() throws Exception {
        LocalDateTime now = nowHour();
        Map<String, Map<LocalDateTime, Double>> out = new HashMap<String, Map<LocalDateTime, Double>>();
        for (Map<String, String> row : Data.csv("rain_readings.csv")) {
            Map<LocalDateTime, Double> m = out.get(row.get("station_id"));
            if (m == null) {
                m = new HashMap<LocalDateTime, Double>();
                out.put(row.get("station_id"), m);
            }
            m.put(now.minusHours(Long.parseLong(row.get("hours_ago"))), Double.parseDouble(row.get("rain")));
        }
        return out;
    }

    /** Basin filter: empty or "0" = all; else prefix match (trailing "00" pairs of the code ignored). */
    private static boolean inBasin(String stationBasin, String code) {
        return code.isEmpty() || code.equals("0") || stationBasin.startsWith(Req.codePrefix(code));
    }

    /** Window st/et plus the stations under this path's range (/ = provincial, /pda2/ = all), area_code, basin_code, atcunit. */
    private static Win window(Req req) throws Exception {
        Win w = new Win();
        w.st = time(req, "st");
        w.et = time(req, "et");
        if (w.st.isAfter(w.et)) {
            throw new Bad("st is after et");
        }
        for (LocalDateTime t = w.st.truncatedTo(ChronoUnit.HOURS).plusHours(1); !t.isAfter(w.et); t = t.plusHours(1)) {
            w.slots.add(t);
        }
        Map<String, Map<LocalDateTime, Double>> rain = readings();
        for (Map<String, String> row : Data.csv("rain_stations.csv")) {
            if (!(req.all || "1".equals(row.get("province"))) || !req.areaMatches(row.get("area_code"))
                    || !inBasin(row.get("basin_code"), req.q("basin_code")) || !req.unitMatches(row.get("unit"))) {
                continue;
            }
            St s = new St(row);
            s.v = new double[w.slots.size()];
            Map<LocalDateTime, Double> m = rain.get(row.get("_id"));
            for (int i = 0; i < s.v.length; i++) {
                Double x = m == null ? null : m.get(w.slots.get(i));
                s.v[i] = x == null ? 0 : x;
                s.total += s.v[i];
            }
            w.stations.add(s);
        }
        w.stations.sort(Comparator.comparingDouble((St s) -> -s.total));
        return w;
    }

    private static double r1(double x) {
        return Math.round(x * 10) / 10.0;
    }

    /** The fields every station row carries. */
    private static Map<String, Object> base(St s) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", s.g("_id"));
        m.put("name", s.g("name"));
        m.put("address", s.g("address"));
        m.put("area_name", s.g("area_name"));
        m.put("city_name", s.g("city_name"));
        m.put("area_code", s.g("area_code"));
        m.put("latitude", Double.parseDouble(s.g("latitude")));
        m.put("longitude", Double.parseDouble(s.g("longitude")));
        return m;
    }

    private static Map<String, Object> group(String key, String value, Object data) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put(key, value);
        g.put("data", data);
        return g;
    }

    /** Index of the last slot of the wettest h consecutive slots (first such on ties), -1 when fewer than h slots. */
    private static int wettest(double[] v, int h) {
        int best = -1;
        double bestSum = -1;
        for (int e = h - 1; e < v.length; e++) {
            double sum = sum(v, e, h);
            if (sum > bestSum) {
                bestSum = sum;
                best = e;
            }
        }
        return best;
    }

    private static double sum(double[] v, int end, int h) {
        double sum = 0;
        for (int i = end - h + 1; i <= end; i++) {
            sum += v[i];
        }
        return sum;
    }

    /** LJTJ: stations grouped by total grade, high to low ("0" = no rain); county or town labels. */
    static Reply grades(Req req) throws Exception {
        String stat = req.q("stat_type");
        if (!stat.equals("county") && !stat.equals("town")) {
            throw new Bad("stat_type must be county or town");
        }
        Win w = window(req);
        List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();
        for (int i = 0; i < GRADE_NAMES.length; i++) {
            groups.add(new ArrayList<Map<String, Object>>());
        }
        for (St s : w.stations) {
            int g = 0;
            while (g < GRADE_LOWS.length && !(r1(s.total) >= GRADE_LOWS[g] && r1(s.total) > 0)) {
                g++;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("station_id", s.g("_id"));
            row.put("station_name", s.g("name"));
            row.put("val", r1(s.total));
            row.put("area_name", s.g("area_name"));
            row.put("city_name", s.g("city_name"));
            if (stat.equals("town")) {
                row.put("name", s.g("town"));
            }
            row.put("address", s.g("address"));
            row.put("latitude", Double.parseDouble(s.g("latitude")));
            row.put("longitude", Double.parseDouble(s.g("longitude")));
            groups.get(g).add(row);
        }
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < GRADE_NAMES.length; i++) {
            if (!groups.get(i).isEmpty()) {
                out.add(group("grade", GRADE_NAMES[i], groups.get(i)));
            }
        }
        return Reply.json(out);
    }

    /**
     * JZYL / AREA_EXTREME_NEW: per duration h, each station's wettest h hours in the window, top n.
     * always: every duration is returned (empty when the window is shorter or dry); else only those with rows.
     */
    static Reply extremes(Req req, int[] hours, int top, boolean always) throws Exception {
        Win w = window(req);
        List<Object> out = new ArrayList<Object>();
        for (int h : hours) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (St s : w.stations) {
                int e = wettest(s.v, h);
                if (e >= 0 && sum(s.v, e, h) > 0) {
                    Map<String, Object> row = base(s);
                    row.put("val", r1(sum(s.v, e, h)));
                    row.put("begin_time", ISO.format(w.slots.get(e).minusHours(h)));
                    row.put("end_time", ISO.format(w.slots.get(e)));
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> -(Double) r.get("val")));
            if (always || !rows.isEmpty()) {
                out.add(group("extrema_hour", String.valueOf(h), rows.subList(0, Math.min(top, rows.size()))));
            }
        }
        return Reply.json(out);
    }

    /** DLSJY: a record per station and duration with 1 h ≥ 50 mm or 3 h ≥ 100 mm; the first record carries the warned stations. */
    static Reply shortTime(Req req) throws Exception {
        Win w = window(req);
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        Map<String, Map<String, Object>> warned = new LinkedHashMap<String, Map<String, Object>>();
        int[][] rules = {{1, 50}, {3, 100}};
        for (int[] rule : rules) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (St s : w.stations) {
                int e = wettest(s.v, rule[0]);
                double sum = e < 0 ? 0 : r1(sum(s.v, e, rule[0]));
                if (sum < rule[1]) {
                    continue;
                }
                String info = String.format(Locale.ROOT, "%d小时降雨%.1fmm", rule[0], sum);
                Map<String, Object> row = base(s);
                row.put("warn_duration", String.valueOf(rule[0]));
                row.put("sum_val", sum);
                row.put("begin_time", ISO.format(w.slots.get(e).minusHours(rule[0])));
                row.put("end_time", ISO.format(w.slots.get(e)));
                row.put("warn_info", info);
                rows.add(row);
                Map<String, Object> mark = warned.get(s.g("_id"));
                if (mark == null) {
                    mark = base(s);
                    mark.put("sum_val", sum);
                    mark.put("warn_info", info);
                    warned.put(s.g("_id"), mark);
                } else {
                    mark.put("sum_val", Math.max(sum, (Double) mark.get("sum_val")));
                    mark.put("warn_info", mark.get("warn_info") + "；" + info);
                }
            }
            rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> -(Double) r.get("sum_val")));
            records.addAll(rows);
        }
        if (!records.isEmpty()) {
            records.get(0).put("data", new ArrayList<Object>(warned.values()));
        }
        return Reply.json(Collections.singletonMap("data", records));
    }

    /** YQXX_ALL_STATION_URL: every filtered station with its total, wettest first. */
    static Reply allStations(Req req) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (St s : window(req).stations) {
            Map<String, Object> row = base(s);
            row.put("sum_val", r1(s.total));
            rows.add(row);
        }
        return Reply.json(Collections.singletonList(Collections.singletonMap("data", rows)));
    }

    /** RADAR_RAINFALL: the latest forecast frame at or before the current hour, towns with rain, wettest first. */
    static Reply radar(Req req) throws Exception {
        List<Map<String, String>> rows = Data.csv("radar_rain.csv");
        long latest = Long.MAX_VALUE;
        for (Map<String, String> row : rows) {
            long h = Long.parseLong(row.get("hours_ago"));
            if (h >= 0 && h < latest) {
                latest = h;
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, String> row : rows) {
            double rain = Double.parseDouble(row.get("rain"));
            if (Long.parseLong(row.get("hours_ago")) != latest || rain <= 0) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("data_time", ISO.format(nowHour().minusHours(latest)));
            m.put("county_name", row.get("county_name"));
            m.put("town_name", row.get("town_name"));
            m.put("rain_val", rain);
            m.put("rain_description", rain < 2.5 ? "小雨" : rain < 8 ? "中雨" : rain < 16 ? "大雨" : "暴雨");
            out.add(m);
        }
        out.sort(Comparator.comparingDouble((Map<String, Object> r) -> -(Double) r.get("rain_val")));
        return Reply.json(Collections.singletonMap("data", out));
    }

    /** Whether the region of kind type with code holds the station (area types by area code, basin types by basin code). */
    private static boolean inRegion(String type, String code, St s) {
        return type.startsWith("basin") ? inBasin(s.g("basin_code"), code)
                : s.g("area_code").startsWith(Req.codePrefix(code));
    }

    private static String areaName(String code) throws Exception {
        for (Map<String, String> row : Data.csv("areas.csv")) {
            if (row.get("code").equals(code)) {
                return row.get("name");
            }
        }
        return code;
    }

    private static void basinNames(JsonArray nodes, Map<String, String> out) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            out.put(Req.codePrefix(node.get("code").getAsString()), node.get("name").getAsString());
            if (node.has("children")) {
                basinNames(node.getAsJsonArray("children"), out);
            }
        }
    }

    private static String basinName(String code) throws Exception {
        Map<String, String> names = new HashMap<String, String>();
        basinNames(Data.json("basins.json").getAsJsonArray(), names);
        String name = names.get(Req.codePrefix(code));
        return name == null ? code : name;
    }

    private static Map<String, Object> nameVal(String name, double val) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("val", r1(val));
        return m;
    }

    /** AVG: mean station total of the region type (province/city/county/basin) + code ("" = all). */
    static Reply avg(Req req) throws Exception {
        String type = req.q("type");
        String code = req.q("code");
        if (!Arrays.asList("province", "city", "county", "basin").contains(type)) {
            throw new Bad("type must be province, city, county or basin");
        }
        double sum = 0;
        int n = 0;
        for (St s : window(req).stations) {
            if (inRegion(type, code, s)) {
                sum += s.total;
                n++;
            }
        }
        List<Object> data = new ArrayList<Object>();
        if (n > 0) {
            String name = type.equals("basin") ? (code.isEmpty() || code.equals("0") ? "全流域" : basinName(code))
                    : code.isEmpty() ? "全省" : areaName(code);
            data.add(nameVal(name, sum / n));
        }
        return Reply.json(Collections.singletonList(Collections.singletonMap("data", data)));
    }

    /** AVG_MAX3: means of the sub-units of level type (city/county/basin1..3) inside code, top 3. */
    static Reply avgTop3(Req req) throws Exception {
        String type = req.q("type");
        String code = req.q("code");
        if (!Arrays.asList("city", "county", "basin1", "basin2", "basin3").contains(type)) {
            throw new Bad("type must be city, county, basin1, basin2 or basin3");
        }
        Map<String, double[]> units = new LinkedHashMap<String, double[]>();
        Map<String, String> names = new HashMap<String, String>();
        for (St s : window(req).stations) {
            if (!inRegion(type, code, s)) {
                continue;
            }
            String key;
            if (type.startsWith("basin")) {
                int len = 2 * (type.charAt(5) - '0');
                key = s.g("basin_code").length() < len ? null : s.g("basin_code").substring(0, len);
                names.put(key, key == null ? null : basinName(key));
            } else if (type.equals("city")) {
                key = s.g("area_code").substring(0, 4) + "00";
                names.put(key, s.g("city_name"));
            } else {
                key = s.g("area_code");
                names.put(key, s.g("area_name"));
            }
            if (key != null) {
                double[] acc = units.computeIfAbsent(key, k -> new double[2]);
                acc[0] += s.total;
                acc[1]++;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, double[]> e : units.entrySet()) {
            rows.add(nameVal(names.get(e.getKey()), e.getValue()[0] / e.getValue()[1]));
        }
        rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> -(Double) r.get("val")));
        return Reply.json(Collections.singletonList(Collections.singletonMap("data", rows.subList(0, Math.min(3, rows.size())))));
    }

    /** MAX_NEW: the three wettest stations (by total) under the filters. */
    static Reply stationTop3(Req req) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (St s : window(req).stations) {
            if (s.total > 0 && rows.size() < 3) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("station_id", s.g("_id"));
                row.put("station_name", s.g("name"));
                row.put("name", s.g("area_name"));
                row.put("val", r1(s.total));
                row.put("address", s.g("address"));
                rows.add(row);
            }
        }
        return Reply.json(Collections.singletonList(Collections.singletonMap("data", rows)));
    }

    /** DETAIL: one station's sums per interval bucket (st, st+i], ... up to et; val left out where no hour has a reading. */
    static Reply detail(Req req) throws Exception {
        LocalDateTime st = time(req, "st");
        LocalDateTime et = time(req, "et");
        if (st.isAfter(et)) {
            throw new Bad("st is after et");
        }
        if (!Arrays.asList("1", "3", "6", "12", "24").contains(req.q("interval"))) {
            throw new Bad("interval must be 1, 3, 6, 12 or 24");
        }
        int interval = Integer.parseInt(req.q("interval"));
        String id = req.q("id");
        boolean known = false;
        for (Map<String, String> row : Data.csv("rain_stations.csv")) {
            known |= row.get("_id").equals(id);
        }
        if (!known) {
            throw new Bad("unknown station: " + id);
        }
        Map<LocalDateTime, Double> m = readings().get(id);
        LocalDateTime newest = nowHour();
        LocalDateTime oldest = newest.minusHours(COVERED_HOURS - 1);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (LocalDateTime b = st; b.isBefore(et); ) {
            LocalDateTime e = b.plusHours(interval).isAfter(et) ? et : b.plusHours(interval);
            double sum = 0;
            boolean read = false;
            for (LocalDateTime t = b.truncatedTo(ChronoUnit.HOURS).plusHours(1); !t.isAfter(e); t = t.plusHours(1)) {
                if (!t.isBefore(oldest) && !t.isAfter(newest)) {
                    read = true;
                    Double x = m == null ? null : m.get(t);
                    sum += x == null ? 0 : x;
                }
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("time", ISO.format(e));
            if (read) {
                row.put("val", r1(sum));
            }
            rows.add(row);
            b = e;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("begin_time", ISO.format(st.minusHours(1)));
        out.put("end_time", ISO.format(et.plusHours(1)));
        out.put("data", rows);
        return Reply.json(Collections.singletonList(out));
    }

    /** Grade lower bounds for a window of about 1, 6, 12 or 24 hours (as the app's DateConfig.yqLvlHour). */
    private static double[] gradeSet(LocalDateTime st, LocalDateTime et) {
        long h = Duration.between(st, et).toHours();
        return h <= 1 ? new double[]{0.1, 2.5, 8, 16, 30, 50}
                : h <= 6 ? new double[]{0.1, 4, 13, 25, 60, 120}
                : h <= 12 ? new double[]{0.1, 5, 15, 30, 70, 140}
                : new double[]{0.1, 10, 25, 50, 100, 250};
    }

    /**
     * MYLTJ_FBT_NEW: station totals in area code → inverse-distance-weighted grid over the stations' box →
     * cells coloured by the grade set → PNG (400×400, 20 px margin) under /img/.
     */
    static Reply isoline(Req req, String baseUrl) throws Exception {
        String code = req.q("code");
        if (code.isEmpty()) {
            throw new Bad("code is required");
        }
        List<St> in = new ArrayList<St>();
        for (St s : window(req).stations) {
            if (s.g("area_code").startsWith(Req.codePrefix(code))) {
                in.add(s);
            }
        }
        if (in.isEmpty()) {
            throw new Bad("no stations in area " + code);
        }
        double[] grades = gradeSet(time(req, "st"), time(req, "et"));
        double minX = 999, maxX = -999, minY = 999, maxY = -999;
        for (St s : in) {
            double x = Double.parseDouble(s.g("longitude"));
            double y = Double.parseDouble(s.g("latitude"));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double padX = Math.max(0.05, (maxX - minX) * 0.1);
        double padY = Math.max(0.05, (maxY - minY) * 0.1);
        minX -= padX;
        maxX += padX;
        minY -= padY;
        maxY += padY;
        int size = 400;
        int margin = 20;
        int cell = 8;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int py = margin; py < size - margin; py += cell) {
            for (int px = margin; px < size - margin; px += cell) {
                double x = minX + (px + cell / 2.0 - margin) / (size - 2 * margin) * (maxX - minX);
                double y = maxY - (py + cell / 2.0 - margin) / (size - 2 * margin) * (maxY - minY);
                double num = 0;
                double den = 0;
                for (St s : in) {
                    double d2 = Math.pow(x - Double.parseDouble(s.g("longitude")), 2)
                            + Math.pow(y - Double.parseDouble(s.g("latitude")), 2) + 1e-9;
                    num += s.total / d2;
                    den += 1 / d2;
                }
                int g = -1;
                for (int i = 0; i < grades.length; i++) {
                    if (num / den >= grades[i]) {
                        g = i;
                    }
                }
                if (g >= 0) {
                    int rgb = Color.decode(COLORS[g]).getRGB();
                    for (int yy = py; yy < py + cell; yy++) {
                        for (int xx = px; xx < px + cell; xx++) {
                            img.setRGB(xx, yy, rgb);
                        }
                    }
                }
            }
        }
        synchronized (RainArea.class) {
            if (imgDir == null) {
                imgDir = Files.createTempDirectory("stubserver-img");
            }
        }
        String name = "rain_" + Integer.toHexString((code + req.q("st") + req.q("et") + req.all).hashCode()) + ".png";
        File f = imgDir.resolve(name).toFile();
        ImageIO.write(img, "png", f);
        List<Map<String, Object>> gradeData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < grades.length; i++) {
            Map<String, Object> g = new LinkedHashMap<String, Object>();
            g.put("begin_val", String.format(Locale.ROOT, "%.1f", grades[i]));
            g.put("color", COLORS[i]);
            gradeData.add(g);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isoline_path", baseUrl + "/img/" + name);
        data.put("grade_data", gradeData);
        return Reply.json(Collections.singletonMap("data", data));
    }

    /** GET /img/<name>.png: a picture written by isoline, 404 when there is none. */
    static Reply image(Req req) throws Exception {
        String name = req.lastSegment();
        Path dir = imgDir;
        if (dir == null || !name.matches("[A-Za-z0-9_]+\\.png") || !Files.isRegularFile(dir.resolve(name))) {
            return Reply.notFound();
        }
        return Reply.bytes("image/png", Files.readAllBytes(dir.resolve(name)));
    }
}
