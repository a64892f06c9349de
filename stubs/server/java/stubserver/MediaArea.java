/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * Weather and pictures (天气预报 tqyb, 卫星云图 wxyt and its kin, 图像监控 spjk): every answer is computed from
 * areas.csv, media_forecast.csv, media_products.csv, media_points.csv, media_photos.csv and media_apks.csv and
 * from the request's parameters. Times are relative to the server's clock.
 */
package stubserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class MediaArea {
    private MediaArea() {
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter SHOT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Weather from mildest to most severe: a half-day shows its most severe hour. */
    private static final List<String> SEVERITY = Arrays.asList("晴", "多云", "阴", "阵雨", "小雨", "中雨", "雷阵雨", "大雨", "暴雨");

    static void register(final StubServer s) {
        s.on("/tqyb/forecast", MediaArea::forecast);
        s.on("/tqyb/cities", MediaArea::cities);
        s.on("/wxyt/pics", r -> pics(r, s.baseUrl()));
        s.on("/picmonitor/points", MediaArea::points);
        s.on("/picmonitor/pics", r -> photos(r, s.baseUrl()));
        s.on("/media/img/", MediaArea::image);
        s.on("/apk/", MediaArea::apk);
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    /** The latest 08:00 or 20:00 at or before t. */
    private static LocalDateTime latestIssue(LocalDateTime t) {
        LocalDateTime day = t.toLocalDate().atStartOfDay();
        return t.getHour() >= 20 ? day.withHour(20) : t.getHour() >= 8 ? day.withHour(8) : day.minusDays(1).withHour(20);
    }

    /** code → name from areas.csv. */
    private static Map<String, String> areaNames() throws Exception {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Map<String, String> row : Data.csv("areas.csv")) {
            names.put(row.get("code"), row.get("name"));
        }
        return names;
    }

    /**
     * areacode=a,b,…: per code in request order, per date from today on, a day record (08–19 h: highest
     * temperature, most severe weather, strongest wind) and a night record (20–07 h of the next morning:
     * lowest temperature), both with the date's forecast_time. Codes without forecast points are left out.
     */
    static Reply forecast(Req req) throws Exception {
        Map<String, String> names = areaNames();
        List<Map<String, String>> points = Data.csv("media_forecast.csv");
        LocalDate today = LocalDate.now();
        LocalDateTime now = now();
        LocalDateTime issued = latestIssue(now);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String code : req.q("areacode").split(",")) {
            for (int day = 0; ; day++) {
                List<Map<String, String>> dayHours = new ArrayList<Map<String, String>>();
                List<Map<String, String>> nightHours = new ArrayList<Map<String, String>>();
                for (Map<String, String> p : points) {
                    if (!p.get("code").equals(code)) {
                        continue;
                    }
                    int d = Integer.parseInt(p.get("day"));
                    int h = Integer.parseInt(p.get("hour"));
                    if (d == day && h >= 8 && h < 20) {
                        dayHours.add(p);
                    } else if (d == day && h >= 20 || d == day + 1 && h < 8) {
                        nightHours.add(p);
                    }
                }
                if (dayHours.isEmpty() || nightHours.isEmpty()) {
                    break;
                }
                String time = today.plusDays(day) + "T00:00:00+08:00";
                out.add(half(code, names.get(code), time, "白天预报", dayHours, true, issued));
                out.add(half(code, names.get(code), time, "夜间预报", nightHours, false, issued));
            }
        }
        return Reply.json(out);
    }

    private static Map<String, Object> half(String code, String name, String time, String interval,
            List<Map<String, String>> hours, boolean day, LocalDateTime issued) {
        Map<String, String> temp = hours.get(0);
        Map<String, String> weather = hours.get(0);
        Map<String, String> wind = hours.get(0);
        for (Map<String, String> h : hours) {
            int t = Integer.parseInt(h.get("temp"));
            if (day ? t > Integer.parseInt(temp.get("temp")) : t < Integer.parseInt(temp.get("temp"))) {
                temp = h;
            }
            if (SEVERITY.indexOf(h.get("situation")) > SEVERITY.indexOf(weather.get("situation"))) {
                weather = h;
            }
            if (h.get("wind_power").compareTo(wind.get("wind_power")) > 0) {
                wind = h;
            }
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("_id", code);
        r.put("name", name);
        r.put("forecast_time", time);
        r.put("time_interval", interval);
        r.put("weather_situation", weather.get("situation"));
        r.put("temperature", Integer.parseInt(temp.get("temp")));
        r.put("wind_dir", wind.get("wind_dir"));
        r.put("wind_power", wind.get("wind_power"));
        r.put("publish_time", issued.format(ISO));
        return r;
    }

    /** The province's areas that have a forecast, sorted by code: {"data":[{areacode, stnm}]}. */
    static Reply cities(Req req) throws Exception {
        List<String> covered = new ArrayList<String>();
        for (Map<String, String> p : Data.csv("media_forecast.csv")) {
            covered.add(p.get("code"));
        }
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String> e : areaNames().entrySet()) {
            if (e.getKey().startsWith("35") && covered.contains(e.getKey())) {
                Map<String, String> c = new LinkedHashMap<String, String>();
                c.put("areacode", e.getKey());
                c.put("stnm", e.getValue());
                data.add(c);
            }
        }
        data.sort((a, b) -> a.get("areacode").compareTo(b.get("areacode")));
        return Reply.json(Collections.singletonMap("data", data));
    }

    /**
     * product=X: its picture times, ascending. obs: the last `count` slots up to now; fcst: `count` steps
     * from the latest 08:00/20:00 issue; tqt: the latest day's 08:00 and 20:00. Unknown product: [].
     */
    static Reply pics(Req req, String base) throws Exception {
        String product = req.q("product");
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : Data.csv("media_products.csv")) {
            if (!p.get("product").equals(product)) {
                continue;
            }
            int step = Integer.parseInt(p.get("interval_min"));
            int count = Integer.parseInt(p.get("count"));
            LocalDateTime now = now().truncatedTo(ChronoUnit.MINUTES);
            LocalDateTime first;
            if (p.get("kind").equals("obs")) {
                LocalDateTime last = now.minusMinutes((now.getHour() * 60 + now.getMinute()) % step);
                first = last.minusMinutes((long) step * (count - 1));
            } else {
                first = latestIssue(now);
                if (p.get("kind").equals("tqt")) {
                    first = first.withHour(8);
                }
            }
            for (int i = 0; i < count; i++) {
                String slot = first.plusMinutes((long) step * i).format(SLOT);
                Map<String, String> pic = new LinkedHashMap<String, String>();
                pic.put("name", slot + ".png");
                pic.put("url", base + "/media/img/" + product + "/" + slot + ".png");
                out.add(pic);
            }
        }
        return Reply.json(out);
    }

    /** Photos of the points (media_photos.csv), newest first per point; taken minutes_ago before now. */
    private static List<LocalDateTime> shots(String id) throws Exception {
        List<LocalDateTime> out = new ArrayList<LocalDateTime>();
        LocalDateTime now = now().truncatedTo(ChronoUnit.MINUTES);
        for (Map<String, String> row : Data.csv("media_photos.csv")) {
            if (row.get("point_id").equals(id)) {
                out.add(now.minusMinutes(Long.parseLong(row.get("minutes_ago"))));
            }
        }
        Collections.sort(out);
        return out;
    }

    /** {"data":[point + state]}: 在线 when the latest photo is at most 2 h old; by city, county, id. */
    static Reply points(Req req) throws Exception {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : Data.csv("media_points.csv")) {
            List<LocalDateTime> shots = shots(p.get("id"));
            boolean online = !shots.isEmpty() && !shots.get(shots.size() - 1).isBefore(now().minusHours(2));
            Map<String, String> row = new LinkedHashMap<String, String>(p);
            row.put("state", online ? "在线" : "离线");
            data.add(row);
        }
        data.sort((a, b) -> (a.get("city_code") + a.get("county_name") + a.get("id"))
                .compareTo(b.get("city_code") + b.get("county_name") + b.get("id")));
        return Reply.json(Collections.singletonMap("data", data));
    }

    private static Reply error(String message) {
        Map<String, Object> err = new LinkedHashMap<String, Object>();
        err.put("status_code", 404);
        err.put("message", message);
        return Reply.status(404, GSON.toJson(Collections.singletonMap("error", err)));
    }

    /** id, st, et ("yyyy-MM-dd HH:mm:ss"): the point's photos with st ≤ time ≤ et, ascending. */
    static Reply photos(Req req, String base) throws Exception {
        Map<String, String> point = null;
        for (Map<String, String> p : Data.csv("media_points.csv")) {
            if (p.get("id").equals(req.q("id"))) {
                point = p;
            }
        }
        if (point == null) {
            return error("no monitoring point " + req.q("id"));
        }
        LocalDateTime st;
        LocalDateTime et;
        try {
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            st = LocalDateTime.parse(req.q("st"), f);
            et = LocalDateTime.parse(req.q("et"), f);
        } catch (DateTimeParseException e) {
            return error("st and et must be yyyy-MM-dd HH:mm:ss");
        }
        if (st.isAfter(et)) {
            return error("st is after et");
        }
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (LocalDateTime t : shots(point.get("id"))) {
            if (!t.isBefore(st) && !t.isAfter(et)) {
                Map<String, String> photo = new LinkedHashMap<String, String>();
                photo.put("time", t.format(ISO));
                photo.put("name", point.get("id") + "_" + t.format(SHOT) + ".jpg");
                photo.put("full_url", base + "/media/img/monitor/" + point.get("id") + "/" + t.format(SHOT) + ".png");
                list.add(photo);
            }
        }
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("id", point.get("id"));
        group.put("name", point.get("name"));
        group.put("data", list);
        return Reply.json(Collections.singletonMap("data", Collections.singletonList(group)));
    }

    /** /media/img/<product>/<time>.png or /media/img/monitor/<id>/<time>.png: a 200×150 plain PNG whose colour comes from the path. */
    static Reply image(Req req) throws Exception {
        if (!req.path.matches("/media/img/[A-Za-z0-9_]+(/[A-Za-z0-9_]+)?/\\d{12,14}\\.png")) {
            return Reply.notFound();
        }
        // The picture is one flat colour over all 200×150 pixels, with its hue taken from the
        // path's String hash. Each path therefore keeps a steady colour, but the picture shows no
        // cloud, radar or camera content. Any path that passes the pattern above is drawn, whether
        // or not pics or photos ever listed it.
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((req.path.hashCode() & 0xffff) / 65536f, 0.6f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Reply.bytes("image/png", png.toByteArray());
    }

    /** /apk/<name>: the file of media_apks.csv's size, its bytes repeating the name. */
    static Reply apk(Req req) throws Exception {
        for (Map<String, String> row : Data.csv("media_apks.csv")) {
            if (row.get("name").equals(req.lastSegment())) {
                byte[] name = StubServer.utf8(row.get("name"));
                // The body is the name's UTF-8 bytes repeated up to the size given in
                // media_apks.csv. A download therefore has the expected length, but it is not a
                // real Android package and cannot be installed.
                byte[] body = new byte[Integer.parseInt(row.get("size"))];
                for (int i = 0; i < body.length; i++) {
                    body[i] = name[i % name.length];
                }
                return Reply.bytes("application/vnd.android.package-archive", body);
            }
        }
        return Reply.notFound();
    }
}
