/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * 值班信息 (zbxx) and 战情上报 (zqsb).
 * /basic/common-data: key select_comapi_duty_person_list = one roster row per date of time=[a,b]; each role's person
 * on a date is report_duty_rota.csv's ids[epochDay mod count] ("-" = nobody), names from report_contacts.csv;
 * key select_comapi_backstage_contact_list = the contact with that _id.
 * /zqsb/upload stores each file part (served under /files/zqsb/), /zqsb/report stores a report; /zqsb/reports lists
 * the stored reports.
 * 灾害速报 (province.disaster): /province/disaster/list = report_disasters.csv (createtime = current hour - hours_ago)
 * and the saved reports within [start, end], newest first; /media = the media of ids (report_disaster_media.csv, a
 * plain JPEG of its colour, then uploads), served under /files/disaster/; /upload stores file parts; /save a report.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class ReportArea {
    private ReportArea() {
    }

    private static final String[] ROLES = {"leader", "day_duty_first", "day_duty_second", "day_duty_third",
        "night_duty_first", "night_duty_second", "night_duty_third", "driver"};
    /** Uploaded files by served path ("/files/zqsb/3_a.jpg"). */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
    private static final JsonArray REPORTS = new JsonArray();
    private static int lastId;

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<Map<String, String>> DISASTERS = new ArrayList<Map<String, String>>();
    private static final Map<String, Map<String, String>> MEDIA = new LinkedHashMap<String, Map<String, String>>();

    static void register(StubServer s) {
        s.on("/province/disaster/list", ReportArea::disasterList);
        s.on("/province/disaster/media", ReportArea::disasterMedia);
        s.on("/province/disaster/upload", ReportArea::disasterUpload);
        s.on("/province/disaster/save", ReportArea::disasterSave);
        s.on("/basic/common-data", ReportArea::commonData);
        s.on("/zqsb/upload", ReportArea::zqsbUpload);
        s.on("/zqsb/report", ReportArea::zqsbReport);
        s.on("/zqsb/reports", req -> {
            synchronized (REPORTS) {
                return Reply.json(REPORTS);
            }
        });
        s.on("/files/", req -> seedThen() && FILES.containsKey(req.path)
                ? Reply.bytes("application/octet-stream", FILES.get(req.path)) : Reply.notFound());
    }

    static synchronized int nextId() {
        return ++lastId;
    }

    private static boolean seedThen() throws Exception {
        seed();
        return true;
    }

    /** The seed data, once: stored disaster reports and their media files. */
    private static synchronized void seed() throws Exception {
        if (!MEDIA.isEmpty()) {
            return;
        }
        LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        for (Map<String, String> row : Data.csv("report_disasters.csv")) {
            row.put("createtime", ISO.format(hour.minusHours(Long.parseLong(row.remove("hours_ago")))));
            DISASTERS.add(row);
            lastId = Math.max(lastId, Integer.parseInt(row.get("id")));
        }
        for (Map<String, String> row : Data.csv("report_disaster_media.csv")) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(row.get("color"), 16)));
            g.fillRect(0, 0, 32, 32);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            String ext = row.get("filetype").substring(1);
            storeMedia(row.get("id"), row.get("name"), ext, jpg.toByteArray());
            if (!ext.equals("jpg")) {
                FILES.put("/files/disaster/" + row.get("id") + "_p.jpg", jpg.toByteArray());
            }
            lastId = Math.max(lastId, Integer.parseInt(row.get("id")));
        }
    }

    /** Stores a file as /files/disaster/<id>.<ext>; the preview of an image is itself, of a video <id>_p.jpg. */
    private static void storeMedia(String id, String name, String ext, byte[] data) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("name", name);
        m.put("filetype", "." + ext);
        m.put("filepath", "disaster/" + id + "." + ext);
        m.put("previewpath", ext.matches("jpg|png") ? m.get("filepath") : "disaster/" + id + "_p.jpg");
        FILES.put("/files/" + m.get("filepath"), data);
        synchronized (MEDIA) {
            MEDIA.put(id, m);
        }
    }

    /** "yyyy-MM-dd HH[:mm[:ss]]", with a space or "T". */
    private static LocalDateTime time(String text) {
        String t = text.trim().replace('T', ' ');
        t += t.length() == 13 ? ":00:00" : t.length() == 16 ? ":00" : "";
        return LocalDateTime.parse(t.replace(' ', 'T'));
    }

    static Reply disasterList(Req req) throws Exception {
        seed();
        LocalDateTime start = time(req.q("start"));
        LocalDateTime end = time(req.q("end"));
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        synchronized (DISASTERS) {
            for (Map<String, String> row : DISASTERS) {
                LocalDateTime t = time(row.get("createtime"));
                if (!t.isBefore(start) && !t.isAfter(end)) {
                    out.add(row);
                }
            }
        }
        out.sort(Comparator.comparing((Map<String, String> r) -> r.get("createtime")).reversed());
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("data", out);
        return Reply.json(reply);
    }

    static Reply disasterMedia(Req req) throws Exception {
        seed();
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (String id : req.q("ids").split(",")) {
            synchronized (MEDIA) {
                if (MEDIA.containsKey(id.trim())) {
                    out.add(MEDIA.get(id.trim()));
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("data", out);
        return Reply.json(reply);
    }

    /** Each file part stored; [{id}] in part order; 400 when there is none. */
    static Reply disasterUpload(Req req) throws Exception {
        seed();
        JsonArray out = new JsonArray();
        for (Part p : parts(req)) {
            if (p.filename == null) {
                continue;
            }
            String id = String.valueOf(nextId());
            int dot = p.filename.lastIndexOf('.');
            storeMedia(id, p.filename, dot > 0 ? p.filename.substring(dot + 1).toLowerCase() : sniff(p.data), p.data);
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            out.add(row);
        }
        return out.size() == 0 ? Reply.status(400, "no file") : Reply.json(out);
    }

    private static String sniff(byte[] b) {
        String head = new String(b, 0, Math.min(12, b.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u00FF\u00D8\u00FF") ? "jpg" : head.startsWith("\u0089PNG") ? "png"
                : head.length() >= 8 && head.substring(4, 8).equals("ftyp") ? "mp4" : "bin";
    }

    /** Appends the report with a new id; 400 without a title. */
    static Reply disasterSave(Req req) throws Exception {
        seed();
        if (req.q("title").isEmpty()) {
            return Reply.status(400, "no title");
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", String.valueOf(nextId()));
        for (String k : new String[]{"title", "descriptions", "position", "atta_id", "lgtd", "lttd", "usr", "createtime"}) {
            row.put(k, req.q(k));
        }
        synchronized (DISASTERS) {
            DISASTERS.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("STATU", "success");
        out.addProperty("id", Integer.parseInt(row.get("id")));
        return Reply.json(out);
    }

    /** {schema, keys, data} of the key's rows. */
    static Reply commonData(Req req) throws Exception {
        JsonArray data = new JsonArray();
        JsonObject schema = new JsonObject();
        schema.addProperty("_id", "String");
        if ("select_comapi_duty_person_list".equals(req.q("key"))) {
            schema.addProperty("time", "DateTime");
            String[] range = req.q("time").replaceAll("[\\[\\]]", "").split(",");
            LocalDate from = LocalDate.parse(range[0].trim());
            LocalDate to = LocalDate.parse(range[1].trim());
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                data.add(dutyRow(d));
            }
        } else if ("select_comapi_backstage_contact_list".equals(req.q("key"))) {
            Map<String, String> person = contact(req.q("_id"));
            if (person != null) {
                JsonObject row = new JsonObject();
                for (Map.Entry<String, String> e : person.entrySet()) {
                    schema.addProperty(e.getKey(), "String");
                    row.addProperty(e.getKey(), e.getValue());
                }
                data.add(row);
            }
        } else {
            return Reply.status(400, "unknown key");
        }
        JsonObject out = new JsonObject();
        out.add("schema", schema);
        out.add("keys", new JsonArray());
        out.add("data", data);
        return Reply.json(out);
    }

    private static JsonObject dutyRow(LocalDate d) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("_id", d.toEpochDay());
        row.addProperty("time", d + "T00:00:00");
        for (Map<String, String> rota : Data.csv("report_duty_rota.csv")) {
            String[] ids = rota.get("ids").split(" ");
            String id = ids[(int) (d.toEpochDay() % ids.length)];
            String role = rota.get("role");
            Map<String, String> person = contact(id);
            // leader and driver: "<role>_name" and a numeric id; the others: "<role>" and a string id
            boolean numeric = role.equals("leader") || role.equals("driver");
            row.add(numeric ? role + "_name" : role, person == null ? JsonNull.INSTANCE : new JsonPrimitive(person.get("name")));
            JsonElement idValue = person == null ? JsonNull.INSTANCE
                    : numeric ? new JsonPrimitive(Integer.parseInt(id)) : new JsonPrimitive(id);
            row.add(role + "_id", idValue);
        }
        return row;
    }

    private static Map<String, String> contact(String id) throws Exception {
        for (Map<String, String> row : Data.csv("report_contacts.csv")) {
            if (row.get("_id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** One multipart part: its field name, file name (or null) and bytes. */
    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** The parts of a multipart/form-data body. */
    static List<Part> parts(Req req) {
        List<Part> parts = new ArrayList<Part>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(req.contentType);
        if (!b.find()) {
            return parts;
        }
        // ISO-8859-1 keeps every byte as one char
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split("--" + Pattern.quote(b.group(1)))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = chunk.substring(0, head);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Part p = new Part();
            p.name = name.find() ? name.group(1) : "";
            p.filename = file.find() ? new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
            String content = chunk.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            p.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
        }
        return parts;
    }

    /** Each file part stored; [{id, relative_path}] in part order; 400 when there is none. */
    static Reply zqsbUpload(Req req) {
        JsonArray out = new JsonArray();
        for (Part p : parts(req)) {
            if (p.filename == null) {
                continue;
            }
            int id = nextId();
            String path = "/files/zqsb/" + id + "_" + p.filename;
            FILES.put(path, p.data);
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("relative_path", path);
            out.add(row);
        }
        return out.size() == 0 ? Reply.status(400, "no file") : Reply.json(out);
    }

    /** Stores {id, title, content, area_code, src: the img/video sources in content}; 400 without a title. */
    static Reply zqsbReport(Req req) {
        if (req.q("title").isEmpty()) {
            return Reply.status(400, "no title");
        }
        JsonObject report = new JsonObject();
        int id = nextId();
        report.addProperty("id", id);
        report.addProperty("title", req.q("title"));
        report.addProperty("content", req.q("content"));
        report.addProperty("area_code", req.q("area_code"));
        JsonArray src = new JsonArray();
        Matcher m = Pattern.compile("src=\"([^\"]*)\"").matcher(req.q("content"));
        while (m.find()) {
            src.add(m.group(1));
        }
        report.add("src", src);
        synchronized (REPORTS) {
            REPORTS.add(report);
        }
        JsonObject out = new JsonObject();
        out.addProperty("STATU", "success");
        out.addProperty("id", id);
        return Reply.json(out);
    }
}
