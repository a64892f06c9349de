/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * County reports (险情 danger$county, 灾情 disaster$county, 巡查 patrol$county, 预警 warn$county).
 * Computed from county_stations.json, county_ennmtypes.json, county_levels.json, county_warnings.json and the
 * seed records of county_records.json ("hours_ago" counted back from the server's start). Uploaded records,
 * attachments and tracks are kept in memory (files in a temporary folder) under one lock, so the lists show
 * them afterwards. One id counter serves every kind of record. Replies are bare arrays or plain numbers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class CountyArea {
    private static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Object lock = new Object();
    private int nextId = 100;
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<String, List<JsonObject>>();
    private final List<JsonObject> docs = new ArrayList<JsonObject>();
    private final Path files;

    private CountyArea() throws IOException {
        files = Files.createTempDirectory("county-files");
    }

    static void register(StubServer s) throws IOException {
        CountyArea a = new CountyArea();
        a.seed();
        s.on("/county/ennmtypes", r -> a.ennmTypes());
        s.on("/county/levels", r -> Reply.json(Data.json("county_levels.json")));
        s.on("/county/stations", a::stations);
        s.on("/county/danger/list", r -> a.list("danger", r, "CXTM"));
        s.on("/county/disaster/list", r -> a.list("disaster", r, "CREATETIME"));
        s.on("/county/patrol/list", r -> a.list("patrol", r, "CREATETIME"));
        s.on("/county/danger/upload", a::uploadDanger);
        s.on("/county/disaster/upload", r -> a.uploadReport("disaster", r));
        s.on("/county/patrol/upload", r -> a.uploadReport("patrol", r));
        s.on("/county/patrol/track", a::track);
        s.on("/county/media/upload", a::mediaUpload);
        s.on("/county/media/list", a::mediaList);
        s.on("/county/files/", a::file);
        s.on("/county/warnings", CountyArea::warnings);
    }

    private static String now(long hoursAgo) {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).minusHours(hoursAgo).format(TM);
    }

    /** "yyyy-MM-dd HH:mm[:ss]", with a space or a "T" between date and time. */
    static LocalDateTime time(String s) {
        String t = s.trim().replace('T', ' ');
        return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, TM);
    }

    private void seed() throws IOException {
        JsonObject seed = Data.json("county_records.json").getAsJsonObject();
        for (String kind : new String[]{"danger", "disaster", "patrol"}) {
            records.put(kind, new ArrayList<JsonObject>());
            for (JsonElement e : seed.getAsJsonArray(kind)) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                String tm = now(r.remove("hours_ago").getAsLong());
                r.addProperty(kind.equals("danger") ? "CXTM" : "CREATETIME", tm);
                if (kind.equals("danger")) {
                    fillDanger(r, r.remove("XqType").getAsString());
                }
                add(kind, r);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("docs")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject r = records.get(d.get("kind").getAsString()).get(d.get("record").getAsInt());
            String type = d.get("kind").getAsString().equals("danger") ? "2" : "1";
            String bh = type.equals("2") ? r.get("EnnmType").getAsString() + r.get("ID").getAsInt() : "" + r.get("ID").getAsInt();
            String name = d.get("CNAME").getAsString();
            boolean image = d.get("DOCTYPE").getAsInt() == 1;
            saveDoc(type, bh, d.get("DOCTYPE").getAsString(), name, image ? jpeg(Color.ORANGE) : StubServer.utf8("video " + name));
        }
    }

    private void add(String kind, JsonObject r) {
        r.addProperty("ID", nextId++);
        records.get(kind).add(r);
    }

    /** Station, coordinates and the level's text for a danger record. */
    private static void fillDanger(JsonObject r, String level) throws IOException {
        JsonObject st = station(r.get("RSCD").getAsString());
        r.addProperty("STNM", st == null ? r.get("CXNM").getAsString() : st.get("STNM").getAsString());
        if (st != null) {
            r.add("LGTD", st.get("LGTD"));
            r.add("LTTD", st.get("LTTD"));
        }
        String text = null;
        for (JsonElement e : Data.json("county_levels.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("VALUE").getAsString().equals(level)) {
                text = e.getAsJsonObject().get("TEXT").getAsString();
            }
        }
        if (text == null) {
            throw new IllegalArgumentException("unknown XqType " + level);
        }
        r.addProperty("XqType", text);
    }

    private static JsonObject station(String rscd) throws IOException {
        for (JsonElement e : Data.json("county_stations.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("RSCD").getAsString().equals(rscd)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** E1: the types that have stations, in the order of county_ennmtypes.json. */
    private Reply ennmTypes() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement t : Data.json("county_ennmtypes.json").getAsJsonArray()) {
            for (JsonElement st : Data.json("county_stations.json").getAsJsonArray()) {
                if (st.getAsJsonObject().get("EnnmType").equals(t.getAsJsonObject().get("VALUE"))) {
                    out.add(t);
                    break;
                }
            }
        }
        return Reply.json(out);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** E4: stations of the type within 5 km of (lgtd, lttd), nearest first. */
    private Reply stations(Req req) throws IOException {
        double lng = Double.parseDouble(req.q("lgtd"));
        double lat = Double.parseDouble(req.q("lttd"));
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonElement e : Data.json("county_stations.json").getAsJsonArray()) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("EnnmType").getAsString().equals(req.q("type"))
                    && metres(lat, lng, st.get("LTTD").getAsDouble(), st.get("LGTD").getAsDouble()) <= 5000) {
                near.add(st);
            }
        }
        near.sort(Comparator.comparingDouble(st -> metres(lat, lng, st.get("LTTD").getAsDouble(), st.get("LGTD").getAsDouble())));
        return Reply.json(near);
    }

    /** E3/E10/E11: records of the kind with start ≤ time ≤ end (each bound optional), EnnmType and STNM filters, newest first. */
    private Reply list(String kind, Req req, String timeKey) {
        String type = req.q("EnnmType").replace("'", "");
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (lock) {
            for (JsonObject r : records.get(kind)) {
                LocalDateTime t = time(r.get(timeKey).getAsString());
                if ((req.q("start").isEmpty() || !t.isBefore(time(req.q("start"))))
                        && (req.q("end").isEmpty() || !t.isAfter(time(req.q("end"))))
                        && (type.isEmpty() || type.equals(r.get("EnnmType").getAsString()))
                        && (req.q("STNM").isEmpty() || r.get("STNM").getAsString().contains(req.q("STNM")))) {
                    out.add(r.deepCopy());
                }
            }
        }
        out.sort(Comparator.comparing((JsonObject r) -> time(r.get(timeKey).getAsString())).reversed());
        return Reply.json(out);
    }

    private static String need(Req req, String key) {
        if (req.q(key).trim().isEmpty()) {
            throw new IllegalArgumentException(key + " is required");
        }
        return req.q(key);
    }

    /** E5: a danger report; the reply is its id, or 0 when a field is missing or unknown. */
    private Reply uploadDanger(Req req) {
        try {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"RSCD", "EnnmType", "CXNM", "Remark", "STCD"}) {
                r.addProperty(k, req.q(k));
            }
            r.addProperty("CXTM", time(need(req, "CXTM")).format(TM));
            need(req, "Remark");
            need(req, "CXNM");
            fillDanger(r, need(req, "XqType"));
            if (station(req.q("RSCD")) == null) {
                r.addProperty("LGTD", Double.parseDouble(need(req, "LGTD")));
                r.addProperty("LTTD", Double.parseDouble(need(req, "LTTD")));
            }
            synchronized (lock) {
                add("danger", r);
                return Reply.text("" + r.get("ID").getAsInt());
            }
        } catch (RuntimeException | IOException e) {
            return Reply.text("0");
        }
    }

    /** E6: a disaster or patrol report (title, content of at most 50 characters, place); the reply is its id, or 0. */
    private Reply uploadReport(String kind, Req req) {
        try {
            JsonObject r = new JsonObject();
            for (String k : new String[]{"TITLE", "DESCRIPTIONS", "POSITION"}) {
                r.addProperty(k, need(req, k));
            }
            r.addProperty("USR", req.q("USR"));
            if (req.q("DESCRIPTIONS").length() > 50) {
                return Reply.text("0");
            }
            r.addProperty("CREATETIME", time(need(req, "CREATETIME")).format(TM));
            r.addProperty("LGTD", Double.parseDouble(need(req, "LGTD")));
            r.addProperty("LTTD", Double.parseDouble(need(req, "LTTD")));
            synchronized (lock) {
                add(kind, r);
                return Reply.text("" + r.get("ID").getAsInt());
            }
        } catch (RuntimeException e) {
            return Reply.text("0");
        }
    }

    /** E12: a patrol's track [{lat,lng,time}]; stores its point count and length in metres. 404 for an unknown patrol. */
    private Reply track(Req req) {
        JsonArray points = JsonParser.parseString(need(req, "jwd")).getAsJsonArray();
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            JsonObject a = points.get(i - 1).getAsJsonObject();
            JsonObject b = points.get(i).getAsJsonObject();
            length += metres(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
        }
        synchronized (lock) {
            for (JsonObject r : records.get("patrol")) {
                if (req.q("xcid").equals(r.get("ID").getAsString())) {
                    r.addProperty("POINTS", points.size());
                    r.addProperty("LENGTH", Math.round(length));
                    JsonObject out = new JsonObject();
                    out.addProperty("STATU", "success");
                    out.add("RESULT", r.deepCopy());
                    return Reply.json(out);
                }
            }
        }
        return Reply.notFound();
    }

    private void saveDoc(String type, String bh, String docType, String name, byte[] data) throws IOException {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Path dir = files.resolve(type).resolve(bh.replaceAll("[^A-Za-z0-9]", "_"));
        Files.createDirectories(dir);
        Files.write(dir.resolve(safe), data);
        if (!docType.equals("1")) {
            // the screens show a video by the same path ending in .jpg
            Files.write(dir.resolve(safe.replaceAll("\\.[^.]*$", "") + ".jpg"), jpeg(Color.DARK_GRAY));
        }
        JsonObject d = new JsonObject();
        d.addProperty("Type", type);
        d.addProperty("BH", bh);
        d.addProperty("DOCTYPE", Integer.parseInt(docType));
        d.addProperty("CNAME", name);
        d.addProperty("PATH", files.relativize(dir.resolve(safe)).toString().replace('\\', '/'));
        d.addProperty("TM", now(0));
        docs.add(d);
    }

    private static byte[] jpeg(Color color) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** E7: multipart text fields (DocType, BH, Type, ...) and files all named Filedata; each file becomes a doc. */
    private Reply mediaUpload(Req req) throws IOException {
        int b = req.contentType.indexOf("boundary=");
        if (b < 0) {
            return Reply.status(400, "multipart/form-data expected");
        }
        String boundary = "--" + req.contentType.substring(b + 9).replace("\"", "");
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                uploads.put(new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                        value.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String type = fields.getOrDefault("Type", "");
        String bh = fields.getOrDefault("BH", "");
        String docType = fields.getOrDefault("DocType", "");
        if (!(type.equals("1") || type.equals("2")) || bh.isEmpty() || !(docType.equals("1") || docType.equals("3")) || uploads.isEmpty()) {
            return Reply.status(400, "Type, BH, DocType and Filedata are required");
        }
        synchronized (lock) {
            for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                saveDoc(type, bh, docType, e.getKey(), e.getValue());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("STATU", "success");
        out.addProperty("RESULT", uploads.size());
        return Reply.json(out);
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** E8: the docs of Type and BH in upload order, one page. */
    private Reply mediaList(Req req) {
        int size = Integer.parseInt(req.q("pageSize").isEmpty() ? "20" : req.q("pageSize"));
        int page = Integer.parseInt(req.q("pageIndex").isEmpty() ? "1" : req.q("pageIndex"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (lock) {
            for (JsonObject d : docs) {
                if (d.get("Type").getAsString().equals(req.q("Type")) && d.get("BH").getAsString().equals(req.q("BH"))) {
                    out.add(d);
                }
            }
        }
        int from = Math.min(out.size(), (page - 1) * size);
        return Reply.json(out.subList(from, Math.min(out.size(), from + size)));
    }

    /** E9: an uploaded file, under /county/files/<PATH>. */
    private Reply file(Req req) throws IOException {
        Path p = files.resolve(req.path.substring("/county/files/".length())).normalize();
        if (!p.startsWith(files) || !Files.isRegularFile(p)) {
            return Reply.notFound();
        }
        return Reply.bytes(p.toString().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(p));
    }

    /** E13: warnings under the area code whose [start, end or now] overlaps [start, end], newest first. */
    private static Reply warnings(Req req) throws IOException {
        LocalDateTime st = time(need(req, "start"));
        LocalDateTime et = time(need(req, "end"));
        String prefix = Req.codePrefix(req.q("adcd"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Data.json("county_warnings.json").getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            LocalDateTime stm = time(now(w.get("stm_hours_ago").getAsLong()));
            boolean open = w.get("etm_hours_ago").isJsonNull();
            LocalDateTime etm = open ? LocalDateTime.now() : time(now(w.get("etm_hours_ago").getAsLong()));
            if (w.get("ADCD").getAsString().startsWith(prefix) && !stm.isAfter(et) && !etm.isBefore(st)) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"ADCD", "ADNM", "WARNNM", "WARNGRADENM", "WARNSTATUSNM", "RESPGRADENM", "WARNDESC"}) {
                    r.add(k, w.get(k));
                }
                r.addProperty("WARNSTM", stm.format(TM));
                r.addProperty("WARNETM", open ? "" : etm.format(TM));
                r.addProperty("RESPSTIME", now(w.get("resp_hours_ago").getAsLong()));
                out.add(r);
            }
        }
        out.sort(Comparator.comparing((JsonObject r) -> time(r.get("WARNSTM").getAsString())).reversed());
        return Reply.json(out);
    }
}
