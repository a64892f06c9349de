/*
 * Stand-in for the app's backend server (not served by any registry): only the endpoints this app calls.
 * One HTTP reply: status, content type and body.
 */
package stubserver;

import com.google.gson.Gson;

public final class Reply {
    private static final Gson GSON = new Gson();

    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** 200 with the value written as JSON (maps, lists, JsonElement, ...). */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", StubServer.utf8(GSON.toJson(value)));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", StubServer.utf8(text));
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", StubServer.utf8(text));
    }

    public static Reply notFound() {
        return status(404, "not found");
    }
}
