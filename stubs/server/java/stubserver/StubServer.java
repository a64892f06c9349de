/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * A JDK com.sun.net.httpserver server on 127.0.0.1; every answer is computed from the files in
 * stubs/server/data and from the request's parameters.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::dispatch);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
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
