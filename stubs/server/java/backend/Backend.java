// Part of the backend stand-in (stubs/server): the HTTP server on 127.0.0.1 that the app is pointed at.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String[] AREAS = {"Core", "Shared", "Kjds", "Kdb", "Sxt", "Login", "Home", "Mine", "Mypurchase", "Hub"};

    private final Store store = new Store();
    private final Router router = new Router(store);
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private Backend() throws Exception {
        for (String n : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("backend.routes." + n + "Routes");
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((Routes) c.getDeclaredConstructor().newInstance()).register(router);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * start(), then points the app at it (System property sxyx.backend = url()), and makes it the JVM's
     * HTTP proxy, so that the app's fetches outside its HTTP client (HttpURLConnection, URL.openStream,
     * Glide) reach it too: it answers their absolute-form requests by path like the redirected ones.
     */
    public static Backend startAndPoint() {
        Backend b = start();
        System.setProperty("sxyx.backend", b.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.server.getAddress().getPort()));
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex);
            Handler h = router.find(req.method(), ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            // A file the stand-in stored is served at the URLs it handed out for it (any host, its name last).
            byte[] file = store.file(req.path().substring(req.path().lastIndexOf('/') + 1));
            resp = h != null ? Resp.of(h.handle(req)) : file != null ? Resp.file(file, "application/octet-stream")
                    : new Resp(404, GSON.toJson(Resp.envelope(404, "no route " + req.path())));
        } catch (Resp.Refused e) {
            resp = Resp.error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, GSON.toJson(Resp.envelope(500, String.valueOf(e))));
        }
        byte[] out = resp.bytes != null ? resp.bytes : resp.body == null ? new byte[0] : resp.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
