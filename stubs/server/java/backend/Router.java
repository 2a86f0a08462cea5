// Part of the backend stand-in (stubs/server): maps request paths (doubled slashes folded) to handlers.
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Router {
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    public Store store() {
        return store;
    }

    public Router on(String path, Handler h) {
        return on("*", path, h);
    }

    public Router on(String method, String path, Handler h) {
        routes.put(method.toUpperCase() + " " + fold(path), h);
        return this;
    }

    static String fold(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    /** The handler for method and path (with query first, then without); null when none. */
    Handler find(String method, String pathAndQuery) {
        String full = fold(pathAndQuery);
        int q = full.indexOf('?');
        String[] paths = q < 0 ? new String[] {full} : new String[] {full, full.substring(0, q)};
        for (String p : paths) {
            Handler h = routes.get(method.toUpperCase() + " " + p);
            if (h == null) h = routes.get("* " + p);
            if (h != null) return h;
        }
        return null;
    }
}
