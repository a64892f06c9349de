/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * A JDK com.sun.net.httpserver server on 127.0.0.1; every answer is computed from the files in
 * stubs/server/data and from the request's parameters. The JDK server refuses request lines that
 * java.net.URI refuses (e.g. raw JSON such as [{"lat":..}] in a query, which OkHttp sends as it is
 * and the app's real server takes), so a small relay in front of it percent-encodes those
 * characters and closes each connection after its reply.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One endpoint: computes the reply for a request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** Path → handler. A path ending in "/" matches every path that starts with it (e.g. "/icons/"). */
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket front;

    /** Starts on 127.0.0.1:port (0 = any free port) with every area's handlers registered. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        // each area adds its line here
        BasicArea.register(s);
        RainArea.register(s);
        LoginArea.register(s);
        ReportArea.register(s);
        WaterArea.register(s);
        InfoArea.register(s);
        MediaArea.register(s);
        CountyArea.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::dispatch);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(s::acceptLoop, "stubserver-front");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread t = new Thread(() -> relay(client), "stubserver-relay");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request: its head with the target made URI-safe and "Connection: close", then both ways raw. */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int last4 = 0; last4 != 0x0D0A0D0A; ) {
                int ch = in.read();
                if (ch < 0) {
                    return;
                }
                head.write(ch);
                last4 = (last4 << 8) | ch;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder(uriSafe(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            final OutputStream toBack = back.getOutputStream();
            toBack.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            Thread up = new Thread(() -> copy(in, toBack), "stubserver-relay-up");
            up.setDaemon(true);
            up.start();
            copy(back.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Percent-encodes the bytes of the request target that java.net.URI does not take. */
    static String uriSafe(String requestLine) {
        StringBuilder sb = new StringBuilder();
        int first = requestLine.indexOf(' ');
        int last = requestLine.lastIndexOf(' ');
        for (int i = 0; i < requestLine.length(); i++) {
            char c = requestLine.charAt(i);
            boolean inTarget = i > first && i < last;
            if (inTarget && (c > 0x7E || c <= 0x20 || "\"<>\\^`{|}".indexOf(c) >= 0)) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        }
    }

    /** Makes the app (which reads these system properties) talk to this server. */
    public static void pointAppHere(StubServer s) {
        System.setProperty("fjfxt.server", s.baseUrl());
        System.setProperty("fjfxt.update.server", s.baseUrl());
        System.setProperty("fjfxt.vendor.server", s.baseUrl());
    }

    /** Registers a handler for one path, e.g. on("/basic/areas", h); a path ending in "/" is a prefix. */
    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    /**
     * Registers a station endpoint under both "/" + path (req.all == false: provincial stations only)
     * and "/pda2/" + path (req.all == true: all stations). path has no leading slash, e.g. "rain/list".
     */
    public void onStations(String path, Handler h) {
        routes.put("/" + path, h);
        routes.put("/pda2/" + path, h);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            Handler h = routes.get(path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            reply = h == null ? Reply.notFound() : h.handle(new Req(ex));
        } catch (Exception e) {
            reply = Reply.status(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
