// Part of the backend stand-in (stubs/server): a response body in the envelope the app's beans read.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Resp {
    final int status;
    final String body;
    byte[] bytes;
    String type = "application/json; charset=utf-8";

    Resp(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** A stored file (an upload, a voice note, a picture) sent as it is. */
    public static Resp file(byte[] bytes, String type) {
        Resp r = new Resp(200, null);
        r.bytes = bytes;
        r.type = type;
        return r;
    }

    /** Thrown by a route to answer error(code, msg), e.g. from a check deep in it. */
    public static final class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** {"code":200,"msg":"success","data":data}; data may be null. */
    public static Resp ok(Object data) {
        Map<String, Object> m = envelope(200, "success");
        m.put("data", data);
        return new Resp(200, Backend.GSON.toJson(m));
    }

    /** {"code":code,"msg":msg}, sent with HTTP 200 so that the app reads the envelope. */
    public static Resp error(int code, String msg) {
        return new Resp(200, Backend.GSON.toJson(envelope(code, msg)));
    }

    public static Resp raw(String body) {
        return new Resp(200, body);
    }

    public static Resp json(Map<String, ?> map) {
        return new Resp(200, Backend.GSON.toJson(map));
    }

    static Resp of(Object result) {
        return result instanceof Resp ? (Resp) result : new Resp(200, Backend.GSON.toJson(result));
    }

    static Map<String, Object> envelope(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }
}
