// Part of the backend stand-in (stubs/server): the cross-border shop's API (KjdsAPI, path kept).
package backend.routes;

import backend.Handler;
import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: kjds_goods, kjds_types, kjds_ads, kjds_config, kjds_regions, kjds_hot (seeded); kjds_users (by token),
 * kjds_address, kjds_cart, kjds_favorite, kjds_history, kjds_search, kjds_orders, kjds_order_goods, kjds_comments.
 * Paths that end in an id are registered per id (the router matches whole paths).
 */
public class KjdsRoutes implements Routes {
    private static final Gson GSON = new Gson();
    private Router r;
    private Store s;
    private final Map<String, Handler> byId = new HashMap<>();

    @Override
    public void register(Router router) {
        r = router;
        s = router.store();
        r.on("/config/", q -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map<String, Object> row : s.table("kjds_config")) m.put((String) row.get("id"), row);
            return Resp.ok(m);
        });
        r.on("/ads", q -> Resp.ok(s.where("kjds_ads", "type", q.param("type"))));
        r.on("/types", q -> Resp.ok(s.where("kjds_types", "pid", "0")));
        r.on("/types/", q -> Resp.ok(s.where("kjds_types", "pid", "0")));
        idRoute("/types/", (q, id) -> Resp.ok(s.where("kjds_types", "pid", id)));
        r.on("/goods", q -> Resp.ok(Store.page(sorted(new ArrayList<>(s.table("kjds_goods")), q.param("by"), "desc"),
                q.intParam("pageIndex", 1), q.intParam("pageSize", 20)).stream().map(this::tile).toArray()));
        idRoute("/goods/", this::goodsDetail);
        r.on("/search/create", q -> {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> hot = new ArrayList<>(), history = new ArrayList<>();
            for (Map<String, Object> row : s.table("kjds_hot")) hot.add(row.get("keyword"));
            for (Map<String, Object> row : s.where("kjds_search", "token", q.param("token"))) history.add(0, row.get("keyword"));
            m.put("hot", hot);
            m.put("history", history);
            return Resp.ok(m);
        });
        r.on("/search", this::search);
        r.on("/comment", q -> "POST".equals(q.method()) ? evaluate(q) : comments(q));
        idRoute("/comment/", (q, ogid) -> {
            Map<String, Object> c = s.find("kjds_comments", "ogid", ogid);
            return c == null ? Resp.error(205, "暂无评价") : Resp.ok(c);
        });
        r.on("/users", this::users);
        r.on("/hzxf/homePage/userinfoByUserCenterId.do", q -> {
            Map<String, Object> u = s.find("kjds_users", "ucenterid", q.param("userCenterId"));
            return u == null ? Resp.error(205, "用户不存在") : Resp.ok(u);
        });
        r.on("/address/", this::addresses);
        r.on("/address/default", q -> {
            for (Map<String, Object> a : s.where("kjds_address", "token", q.param("token"))) if ("1".equals(str(a.get("isdefault")))) return Resp.ok(a);
            return Resp.ok(null);
        });
        idRoute("/address/", this::address);
        r.on("/shopcar", this::cart);
        r.on("/shopcar/create", q -> Resp.ok(map("total", s.where("kjds_cart", "token", q.param("token")).size())));
        r.on("/shopcar/del", q -> {
            for (String scid : q.param("scids").split(",")) s.delete("kjds_cart", "id", scid);
            return Resp.ok(null);
        });
        idRoute("/shopcar/", (q, scid) -> Resp.ok(s.update("kjds_cart", scid, map("num", q.param("num")))));
        r.on("/favorite", this::favorite);
        r.on("/history", q -> {
            List<Object> list = new ArrayList<>();
            List<Map<String, Object>> rows = s.where("kjds_history", "token", q.param("token"));
            rows.sort(Comparator.comparing(h -> str(h.get("adddate")), Comparator.reverseOrder()));
            for (Map<String, Object> h : Store.page(rows, q.intParam("pageIndex", 1), q.intParam("pageSize", 50))) {
                Map<String, Object> g = listRow(str(h.get("gid")));
                g.put("adddate", h.get("adddate"));
                list.add(g);
            }
            return body(list);
        });
        r.on("/history/del", q -> {
            for (String gid : q.param("ids").split(",")) s.table("kjds_history").removeIf(h -> gid.equals(str(h.get("gid"))) && q.param("token").equals(h.get("token")));
            return Resp.ok(null);
        });
        r.on("/orders/create", q -> Resp.ok(prices(lines(q.param("data")))));
        r.on("/orders", q -> "POST".equals(q.method()) ? placeOrder(q) : orders(q));
        idRoute("/orders/", this::order);
        idRoute("/alipay/", (q, id) -> {
            Map<String, Object> o = s.find("kjds_orders", "id", id);
            // The returned string carries only app_id, out_trade_no and total_amount as plain
            // pairs, with app_id a fixed value and no sign. A real Alipay app payment string also
            // has fields such as method and biz_content, with the trade number and amount inside
            // biz_content, and it is signed.
            return Resp.ok("app_id=stand-in&out_trade_no=" + o.get("number") + "&total_amount=" + o.get("payment"));
        });
        idRoute("/wxpay/", (q, id) -> {
            Map<String, Object> o = s.find("kjds_orders", "id", id);
            // Here prepay_id is built from the order number, and appid and mch_id are fixed
            // values. With WeChat Pay, prepay_id comes back from the unified order call to WeChat.
            Map<String, Object> m = map("appid", "stand-in", "mch_id", "stand-in", "prepay_id", "wx" + o.get("number"));
            // The sign is a fixed value and nonce_str is the order number rather than a random
            // string. WeChat Pay expects the app to receive a signature computed over these
            // payment parameters.
            m.putAll(map("nonce_str", String.valueOf(o.get("number")), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stand-in"));
            return Resp.ok(m);
        });
        r.on("/refund", q -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.where("kjds_orders", "token", q.param("token")))
                for (Map<String, Object> g : s.where("kjds_order_goods", "oid", o.get("id"))) if (g.get("state") != null) list.add(g);
            return Resp.ok(Store.page(list, q.intParam("pageIndex", 1), q.intParam("pageSize", 10)));
        });
        idRoute("/refund/", (q, ogid) -> Resp.ok(s.update("kjds_order_goods", ogid, map("state", "1", "refund", q.param("refund"),
                "refundreason", q.param("refundreason"), "refundpics", q.param("refundpics"), "refundbak", q.param("refundbak")))));
        for (String t : new String[] {"kjds_types", "kjds_goods", "kjds_address", "kjds_cart", "kjds_orders", "kjds_order_goods"})
            for (Map<String, Object> row : s.table(t)) linkIds(t, row.get("id"));
    }

    private interface IdHandler {
        Object handle(Req q, String id) throws Exception;
    }

    private void idRoute(String prefix, IdHandler h) {
        byId.put(prefix, q -> h.handle(q, q.path().substring(prefix.length())));
    }

    /** Registers the id paths of a new row of the table. */
    private void linkIds(String table, Object id) {
        String[] prefixes = table.equals("kjds_types") ? new String[] {"/types/"} : table.equals("kjds_goods") ? new String[] {"/goods/"}
                : table.equals("kjds_address") ? new String[] {"/address/"} : table.equals("kjds_cart") ? new String[] {"/shopcar/"}
                : table.equals("kjds_orders") ? new String[] {"/orders/", "/alipay/", "/wxpay/"} : new String[] {"/comment/", "/refund/"};
        for (String p : prefixes) r.on(p + id, byId.get(p));
    }

    private Map<String, Object> insert(String table, Map<String, Object> row) {
        s.insert(table, row);
        linkIds(table, row.get("id"));
        return row;
    }

    // ---- goods

    private List<Map<String, Object>> sorted(List<Map<String, Object>> list, String by, String sort) {
        if (by != null && !list.isEmpty() && list.get(0).containsKey(by)) {
            Comparator<Map<String, Object>> c = Comparator.comparingDouble(g -> Double.parseDouble(str(g.get(by))));
            list.sort("asc".equals(sort) ? c : c.reversed());
        }
        return list;
    }

    /** A goods tile (GoodsBean): pics is the first picture. */
    private Map<String, Object> tile(Map<String, Object> g) {
        Map<String, Object> m = map("id", g.get("id"), "title", g.get("title"), "price", g.get("price"));
        m.put("pics", ((List<?>) g.get("pics")).get(0));
        m.put("sells", str(g.get("sells")));
        return m;
    }

    /** A goods row of the cart/favourite/footprint lists: pics is the list. */
    private Map<String, Object> listRow(String gid) {
        Map<String, Object> g = s.find("kjds_goods", "id", gid);
        return map("id", gid, "title", g.get("title"), "price", g.get("price"), "pics", g.get("pics"));
    }

    private Object goodsDetail(Req q, String id) {
        Map<String, Object> g = new LinkedHashMap<>(s.find("kjds_goods", "id", id));
        String token = q.param("token");
        g.put("favorite", 0);
        if (token != null && !token.isEmpty() && !"null".equals(token)) {
            if (fav(token, id) != null) g.put("favorite", 1);
            s.table("kjds_history").removeIf(h -> id.equals(str(h.get("gid"))) && token.equals(h.get("token")));
            s.insert("kjds_history", map("token", token, "gid", id, "adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        s.update("kjds_goods", id, map("hits", Double.parseDouble(str(g.get("hits"))) + 1));
        return Resp.ok(g);
    }

    private Object search(Req q) {
        String keyword = q.param("keyword"), tid = q.param("tid"), token = q.param("token");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : s.table("kjds_goods"))
            if ((tid == null || tid.equals(str(g.get("tid")))) && (keyword == null || str(g.get("title")).contains(keyword))) list.add(g);
        if (keyword != null && !keyword.isEmpty() && q.intParam("pageIndex", 1) == 1 && token != null) {
            s.table("kjds_search").removeIf(h -> keyword.equals(h.get("keyword")) && token.equals(h.get("token")));
            s.insert("kjds_search", map("token", token, "keyword", keyword));
        }
        return Resp.ok(Store.page(sorted(list, q.param("by"), q.param("sort")), q.intParam("pageIndex", 1), q.intParam("pageSize", 20))
                .stream().map(this::tile).toArray());
    }

    private Map<String, Object> fav(String token, String gid) {
        for (Map<String, Object> f : s.where("kjds_favorite", "token", token)) if (gid.equals(str(f.get("gid")))) return f;
        return null;
    }

    private Object favorite(Req q) {
        String token = q.param("token");
        if ("POST".equals(q.method())) {
            for (String gid : q.param("id").split(",")) {
                Map<String, Object> f = fav(token, gid);
                if (f != null) s.table("kjds_favorite").remove(f);
                else s.insert("kjds_favorite", map("token", token, "gid", gid));
            }
            return Resp.ok(null);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : Store.page(s.where("kjds_favorite", "token", token), q.intParam("pageIndex", 1), q.intParam("pageSize", 10)))
            list.add(listRow(str(f.get("gid"))));
        return body(list);
    }

    // ---- reviews

    private Object comments(Req q) {
        int type = q.intParam("type", 0);
        List<Map<String, Object>> all = s.where("kjds_comments", "gid", q.param("gid")), list = new ArrayList<>();
        double sum = 0;
        for (Map<String, Object> c : all) {
            double star = Double.parseDouble(str(c.get("star")));
            sum += star;
            if (type == 0 || type == 1 && star >= 4 || type == 2 && !((List<?>) c.get("photos")).isEmpty() || type == 4 && star == 3 || type == 5 && star <= 2) list.add(c);
        }
        Map<String, Object> m = map("total", String.valueOf(all.size()), "star", all.isEmpty() ? "5.0" : String.format("%.1f", sum / all.size()));
        m.put("data", Store.page(list, q.intParam("pageIndex", 1), q.intParam("pageSize", 20)));
        return Resp.ok(m);
    }

    private Object evaluate(Req q) {
        Map<String, Object> g = s.find("kjds_order_goods", "id", q.param("ogid"));
        String photos = q.param("photos");
        Map<String, Object> c = map("gid", g.get("gid"), "ogid", g.get("id"), "ucenterid", user(q.param("token")).get("ucenterid"),
                "anonymous", q.param("anonymous"), "star", q.param("star"));
        c.putAll(map("content", q.param("content"), "attrs", g.get("attrs"), "addtime", String.valueOf(System.currentTimeMillis() / 1000), "reply", null));
        c.put("photos", photos == null || photos.isEmpty() ? new ArrayList<>() : Arrays.asList(photos.split(",")));
        s.insert("kjds_comments", c);
        g.put("comment", "2");
        return Resp.ok(null);
    }

    // ---- users

    /** The shop account of a token, made on first use. */
    private Map<String, Object> user(String token) {
        Map<String, Object> u = s.find("kjds_users", "token", token);
        if (u == null) u = s.insert("kjds_users", map("token", token, "ucenterid", token, "user_name", token, "money", "0.00"));
        return u;
    }

    private Object users(Req q) {
        Map<String, Object> u = user(q.param("token"));
        if ("POST".equals(q.method())) {
            Map<String, Object> d = GSON.fromJson(q.param("data"), new TypeToken<Map<String, Object>>() {}.getType());
            u.put("name", d.get("name"));
            u.put("IDcard", d.get("IDcard"));
            return Resp.ok(null);
        }
        Map<String, Object> m = new LinkedHashMap<>(u);
        int[] counts = new int[4];
        for (Map<String, Object> o : s.where("kjds_orders", "token", q.param("token"))) {
            int state = Integer.parseInt(str(o.get("state")));
            if (state == 1) counts[0]++;
            if (state == 3) counts[1]++;
            for (Map<String, Object> g : s.where("kjds_order_goods", "oid", o.get("id"))) {
                if (state == 4 && !"2".equals(g.get("comment"))) counts[2]++;
                if ("1".equals(g.get("state"))) counts[3]++;
            }
        }
        m.putAll(map("paynum", counts[0], "receiptnum", counts[1], "commentnum", counts[2], "refundnum", counts[3]));
        m.put("historynum", String.valueOf(s.where("kjds_history", "token", q.param("token")).size()));
        m.put("refereenum", String.valueOf(s.where("kjds_users", "referee", u.get("ucenterid")).size()));
        m.putIfAbsent("integral", "0");
        return body(m);
    }

    // ---- addresses

    private Map<String, Object> fillAddress(Req q, Map<String, Object> a) {
        if ("1".equals(q.param("isdefault")))
            for (Map<String, Object> other : s.where("kjds_address", "token", q.param("token"))) other.put("isdefault", "0");
        for (String k : new String[] {"province", "city", "town", "address", "phone", "consignee", "isdefault"}) a.put(k, q.param(k));
        for (String k : new String[] {"province", "city", "town"}) {
            Map<String, Object> region = s.find("kjds_regions", "code", q.param(k));
            a.put(k + "_name", region == null ? q.param(k) : region.get("name"));
        }
        return a;
    }

    private Object addresses(Req q) {
        if ("POST".equals(q.method())) insert("kjds_address", fillAddress(q, map("token", q.param("token"))));
        return Resp.ok(s.where("kjds_address", "token", q.param("token")));
    }

    private Object address(Req q, String id) {
        if ("DELETE".equals(q.method())) s.delete("kjds_address", "id", id);
        else fillAddress(q, s.find("kjds_address", "id", id));
        return Resp.ok(s.where("kjds_address", "token", q.param("token")));
    }

    // ---- cart

    private Map<String, Object> priceOf(String gid, String pid) {
        Map<String, Object> g = s.find("kjds_goods", "id", gid);
        Map<String, Object> p = map("price", g.get("price"), "attrs", "");
        for (Object o : (List<?>) g.get("attr_price")) {
            Map<?, ?> ap = (Map<?, ?>) o;
            if (String.valueOf(ap.get("id")).equals(pid)) {
                List<String> names = new ArrayList<>();
                for (String aid : String.valueOf(ap.get("aids")).split(","))
                    for (Object kind : (List<?>) g.get("attr"))
                        for (Object spec : (List<?>) ((Map<?, ?>) kind).get("spec"))
                            if (aid.equals(String.valueOf(((Map<?, ?>) spec).get("id")))) names.add(String.valueOf(((Map<?, ?>) spec).get("avalue")));
                p = map("price", ap.get("price"), "attrs", String.join(" ", names));
            }
        }
        return p;
    }

    private Object cart(Req q) {
        String token = q.param("token");
        if ("POST".equals(q.method())) {
            String gid = q.param("gid"), pid = q.param("pid");
            for (Map<String, Object> c : s.where("kjds_cart", "token", token))
                if (gid.equals(str(c.get("gid"))) && pid.equals(str(c.get("pid")))) {
                    c.put("num", String.valueOf(Integer.parseInt(str(c.get("num"))) + Integer.parseInt(q.param("num"))));
                    return Resp.ok(null);
                }
            insert("kjds_cart", map("token", token, "gid", gid, "pid", pid, "num", q.param("num")));
            return Resp.ok(null);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : s.where("kjds_cart", "token", token)) {
            Map<String, Object> row = listRow(str(c.get("gid")));
            row.putAll(priceOf(str(c.get("gid")), str(c.get("pid"))));
            row.putAll(map("pid", c.get("pid"), "scid", c.get("id"), "num", c.get("num")));
            list.add(row);
        }
        return body(list);
    }

    // ---- orders

    private List<Map<String, Object>> lines(String data) {
        return GSON.fromJson(data, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    /** money = sum of price x num, freight = the highest goods freight, tax = money x goods tax rate. */
    private Map<String, Object> prices(List<Map<String, Object>> lines) {
        double money = 0, logistics = 0, tax = 0;
        for (Map<String, Object> l : lines) {
            Map<String, Object> g = s.find("kjds_goods", "id", l.get("gid"));
            double sub = Double.parseDouble(str(priceOf(str(l.get("gid")), str(l.get("pid"))).get("price"))) * Double.parseDouble(str(l.get("num")));
            money += sub;
            tax += sub * Double.parseDouble(str(g.get("tax_rate")));
            logistics = Math.max(logistics, Double.parseDouble(str(g.get("yf"))));
        }
        return map("money", money(money), "logistics", money(logistics), "tax", money(tax), "sum", money(money + logistics + tax));
    }

    private Object placeOrder(Req q) {
        String token = q.param("token");
        if (user(token).get("name") == null) return Resp.error(402, "请先完成实名认证");
        Map<String, Object> a = s.find("kjds_address", "id", q.param("address"));
        List<Map<String, Object>> lines = lines(q.param("data"));
        Map<String, Object> o = prices(lines);
        o.put("payment", o.remove("sum"));
        o.putAll(map("token", token, "state", "1", "number", "KJ" + System.currentTimeMillis(), "addtime", String.valueOf(System.currentTimeMillis() / 1000)));
        o.put("address", map("consignee", a.get("consignee"), "phone", a.get("phone"), "province", a.get("province_name"),
                "city", a.get("city_name"), "town", a.get("town_name"), "address", a.get("address")));
        insert("kjds_orders", o);
        for (Map<String, Object> l : lines) {
            Map<String, Object> g = s.find("kjds_goods", "id", l.get("gid"));
            Map<String, Object> p = priceOf(str(l.get("gid")), str(l.get("pid")));
            Map<String, Object> og = map("oid", o.get("id"), "gid", g.get("id"), "title", g.get("title"), "pic", ((List<?>) g.get("pics")).get(0));
            og.putAll(map("price", p.get("price"), "attrs", p.get("attrs"), "num", str(l.get("num")), "comment", "1"));
            insert("kjds_order_goods", og);
            if (l.get("scid") != null && !str(l.get("scid")).isEmpty()) s.delete("kjds_cart", "id", l.get("scid"));
            s.update("kjds_goods", g.get("id"), map("sells", Double.parseDouble(str(g.get("sells"))) + Double.parseDouble(str(l.get("num")))));
        }
        return Resp.ok(o.get("id"));
    }

    /** An order with its goods (order goods id as id, num a number for the list bean). */
    private Map<String, Object> withGoods(Map<String, Object> o) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        m.put("goods", s.where("kjds_order_goods", "oid", o.get("id")));
        return m;
    }

    private Object orders(Req q) {
        List<Object> list = new ArrayList<>();
        String comment = q.param("comment");
        int state = q.intParam("state", 0);
        List<Map<String, Object>> mine = s.where("kjds_orders", "token", q.param("token"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            Map<String, Object> o = mine.get(i);
            if (comment != null) {
                if (!"4".equals(str(o.get("state")))) continue;
                Map<String, Object> m = withGoods(o);
                List<Map<String, Object>> goods = new ArrayList<>();
                for (Map<String, Object> g : s.where("kjds_order_goods", "oid", o.get("id"))) if (comment.equals(g.get("comment"))) goods.add(g);
                m.put("goods", goods);
                if (!goods.isEmpty()) list.add(m);
            } else if (state == 0 || String.valueOf(state).equals(str(o.get("state")))) {
                list.add(withGoods(o));
            }
        }
        return Resp.ok(Store.page(list, q.intParam("pageIndex", 1), q.intParam("pageSize", 10)));
    }

    /** GET the detail; PUT state 1 cancel, 2 remind, 3 confirm receipt; DELETE removes it. */
    private Object order(Req q, String id) {
        Map<String, Object> o = s.find("kjds_orders", "id", id);
        if ("DELETE".equals(q.method())) {
            s.delete("kjds_orders", "id", id);
            s.delete("kjds_order_goods", "oid", id);
            return Resp.ok(null);
        }
        if ("PUT".equals(q.method())) {
            String change = q.param("state");
            if ("1".equals(change) && "1".equals(str(o.get("state")))) o.put("state", "5");
            else if ("3".equals(change) && "3".equals(str(o.get("state")))) o.put("state", "4");
            else if (!"2".equals(change)) return Resp.error(201, "订单状态已改变");
            return Resp.ok(null);
        }
        return body(withGoods(o));
    }

    // ---- helpers

    private static Resp body(Object data) {
        return Resp.json(map("code", 200, "msg", "success", "data", data));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }
}
