// Part of the backend stand-in (stubs/server): in-memory tables seeded from classpath stubdata/<table>.json.
package backend;

import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rows are Map<String,Object> as Gson reads them, except that numbers are read by
 * ToNumberPolicy.LONG_OR_DOUBLE: integral numbers are Long, others Double. Lookups compare
 * values as strings, so id "3" matches 3L.
 */
public final class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger fileSeq = new AtomicInteger();
    private final Random random = new Random();

    Store() {
        try {
            java.util.Set<URL> seen = new java.util.HashSet<>(); // Robolectric's loader lists the directory twice
            for (Enumeration<URL> dirs = Store.class.getClassLoader().getResources("stubdata"); dirs.hasMoreElements(); ) {
                URL url = dirs.nextElement();
                if (!seen.add(url)) continue;
                File dir = new File(url.toURI()); // a directory on the test classpath
                String[] names = dir.list();
                if (names != null) for (String n : names) if (n.endsWith(".json")) seed(n.substring(0, n.length() - 5), new File(dir, n));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void seed(String table, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            List<Map<String, Object>> rows = Backend.GSON.fromJson(new String(Req.readAll(in), StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            table(table).addAll(rows);
        }
    }

    /** The live rows of a table (an empty new table when unknown). */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) tables.put(name, t = Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
        return t;
    }

    /** Adds the row; gives it "id" (max numeric id + 1, as a string) when it has none. */
    public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
        List<Map<String, Object>> t = table(name);
        if (row.get("id") == null) {
            long max = 0;
            for (Map<String, Object> r : t) {
                try {
                    max = Math.max(max, (long) Double.parseDouble(String.valueOf(r.get("id"))));
                } catch (NumberFormatException ignored) {
                }
            }
            row.put("id", String.valueOf(max + 1));
        }
        t.add(row);
        return row;
    }

    public synchronized Map<String, Object> find(String name, String field, Object value) {
        List<Map<String, Object>> l = where(name, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized List<Map<String, Object>> where(String name, String field, Object value) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : table(name)) if (same(r.get(field), value)) l.add(r);
        return l;
    }

    public synchronized boolean delete(String name, String field, Object value) {
        boolean any = false;
        for (Iterator<Map<String, Object>> it = table(name).iterator(); it.hasNext(); ) {
            if (same(it.next().get(field), value)) {
                it.remove();
                any = true;
            }
        }
        return any;
    }

    /** Puts the changes into the row with that id; null when there is none. */
    public synchronized Map<String, Object> update(String name, Object id, Map<String, ?> changes) {
        Map<String, Object> r = find(name, "id", id);
        if (r != null) r.putAll(changes);
        return r;
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** Rows of one page (page from 1); empty past the end. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size() || size <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A new random 6-digit code for the key (e.g. a phone number). */
    public synchronized String newCode(String key) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(key, code);
        return code;
    }

    public synchronized boolean checkCode(String key, String code) {
        return code != null && code.equals(codes.get(key));
    }

    /** Keeps the file in memory under a unique name, which it returns. */
    public String saveFile(String filename, byte[] bytes) {
        String stored = fileSeq.incrementAndGet() + "_" + filename;
        synchronized (this) {
            files.put(stored, bytes);
        }
        return stored;
    }

    /** The bytes of a file kept by saveFile; null when none has that name. */
    public synchronized byte[] file(String stored) {
        return files.get(stored);
    }
}
