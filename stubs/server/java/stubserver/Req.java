/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * One request: path, decoded query (and form body) parameters, the body, and the shared station filters.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    /** Path without the query, e.g. "/pda2/rain/list". */
    public final String path;
    /** True under "/pda2/" (all stations), false under "/" (provincial stations only). */
    public final boolean all;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** The request body (empty for GET) and its Content-Type ("" when absent). */
    public final byte[] body;
    public final String contentType;

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        all = path.startsWith("/pda2/");
        body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = type == null ? "" : type;
        addParams(ex.getRequestURI().getRawQuery());
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            addParams(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Query or form pairs "k=v&..." into params. */
    private void addParams(String query) throws UnsupportedEncodingException {
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The parameter, or "" when absent. */
    public String q(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The last path segment, e.g. "sqfw.png" for "/icons/sqfw.png". */
    public String lastSegment() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "st" as a time ("yyyy-MM-ddTHH:mm:ss"). */
    public LocalDateTime st() {
        return LocalDateTime.parse(q("st"));
    }

    /** "et" as a time ("yyyy-MM-ddTHH:mm:ss"). */
    public LocalDateTime et() {
        return LocalDateTime.parse(q("et"));
    }

    /** t within [st, et]. */
    public boolean inWindow(LocalDateTime t) {
        return !t.isBefore(st()) && !t.isAfter(et());
    }

    /** area_code filter: empty = all; a city XXXX00 matches its first 4 digits; a county matches exactly. */
    public boolean areaMatches(String areaCode) {
        return areaCode.startsWith(codePrefix(q("area_code")));
    }

    /** basin_code filter: empty or "0" = all; otherwise the station's basin code starts with it. */
    public boolean basinMatches(String basinCode) {
        String b = q("basin_code");
        return b.isEmpty() || b.equals("0") || basinCode.startsWith(b);
    }

    /** atcunit filter: absent = all; otherwise the unit is one of the comma-separated values. */
    public boolean unitMatches(String unit) {
        return !params.containsKey("atcunit") || Arrays.asList(q("atcunit").split(",")).contains(unit);
    }

    /** An area code with its trailing "00" pairs stripped: 350000 → "35", 350100 → "3501", 350102 → "350102". */
    public static String codePrefix(String code) {
        while (code.endsWith("00")) {
            code = code.substring(0, code.length() - 2);
        }
        return code;
    }
}
