// Part of the backend stand-in (stubs/server): routes of KdbAPI (shop-keeping and the SC mall) and the
// version file that KDBHomeActivity reads. Tables: kdb_users, kdb_customers, kdb_suppliers, kdb_products,
// kdb_categories, kdb_library, kdb_orders, kdb_mall_orders, kdb_stock_orders, kdb_stores, kdb_shops,
// kdb_shop_links, kdb_searches, kdb_files, kdb_version.
package backend.routes;

import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class KdbRoutes implements Routes {
    private static final String P = "/index";
    private final Gson gson = new Gson();
    private Store s;
    private Router router;
    /** The user of the last request that carried a token: the session the app's token-less POSTs belong to. */
    private volatile Map<String, Object> session;

    @Override
    public void register(Router r) {
        router = r;
        s = r.store();
        r.on("/item/sdb/versions.xml", this::versions);
        r.on(P + "/upload/index", this::upload);
        r.on(P + "/account/loginByJwtToken", this::exchangeToken);
        r.on(P + "/user/detail", req -> Resp.ok(user(req)));
        r.on(P + "/user/update", req -> {
            Map<String, Object> u = user(req);
            Map<String, Object> c = pick(req, "telephone", "qq", "wechat", "email", "shop_name", "shop_address", "shop_fixed_phone", "shop_fax");
            cover(req, c, "cover_id", "headimg");
            u.putAll(c);
            return Resp.ok("修改成功");
        });
        r.on(P + "/user/getUserCurrency", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ucenterid", user(req).get("id"));
            m.put("money", money(user(req).get("money")).toPlainString());
            return Resp.ok(m);
        });
        r.on(P + "/statistics/appindex", this::homeStatistics);
        contacts("supplier", "kdb_suppliers", "supplier_id");
        contacts("customer", "kdb_customers", "customer_id");
        r.on(P + "/customer/customer_send_address_list", this::addresses);
        r.on(P + "/customer/last_products_price_by_customer_name", this::lastPrices);
        products();
        orders();
        stock();
        statistics();
        mall();
        shops();
    }

    // ---- helpers ----

    /** The user of the request's token (a kdb or app token, as loginByJwtToken takes); without one, the session. */
    private Map<String, Object> user(Req req) {
        String t = req.param("token");
        if (t != null) {
            for (Map<String, Object> u : s.table("kdb_users")) {
                if (t.equals(String.valueOf(u.get("token"))) || t.equals(String.valueOf(u.get("userCenterToken")))) {
                    return session = u;
                }
            }
            Map<String, Object> app = s.find("login_user", "userCenterToken", t);
            Map<String, Object> u = app == null ? null : s.find("kdb_users", "id", app.get("userid"));
            if (u == null) throw new Resp.Refused(401, "登录已失效");
            return session = u;
        }
        if (session == null) session = s.table("kdb_users").get(0);
        return session;
    }

    private static Map<String, Object> pick(Req req, String... names) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String n : names) if (req.param(n) != null) m.put(n, req.param(n));
        return m;
    }

    /** Sets urlField from the uploaded file whose id is in idField. */
    private void cover(Req req, Map<String, Object> row, String idField, String urlField) {
        String id = req.param(idField);
        if (id == null || id.isEmpty() || "null".equals(id)) return;
        row.put(idField, id);
        Map<String, Object> f = s.find("kdb_files", "id", id);
        if (f != null) row.put(urlField, f.get("url"));
    }

    private static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static BigDecimal money(Object o) {
        try {
            return new BigDecimal(str(o)).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    private static int num(Object o) {
        try {
            return (int) Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private List<Map<String, Object>> rows(String table, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : s.table(table)) if (keep.test(m)) l.add(m);
        return l;
    }

    /** Newest first (highest id). */
    private static void newestFirst(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingInt((Map<String, Object> m) -> num(m.get("id"))).reversed());
    }

    private static Map<String, Object> paged(Req req, List<Map<String, Object>> all, int defSize) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", Store.page(all, req.intParam("page", 1), req.intParam("pageSize", defSize)));
        m.put("total", all.size());
        return m;
    }

    private static boolean contains(Object field, String key) {
        return field != null && String.valueOf(field).toLowerCase().contains(key.toLowerCase());
    }

    private List<Map<String, Object>> json(String text) {
        if (text == null || text.isEmpty()) return new ArrayList<>();
        return gson.fromJson(text, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    private String nextNo(String prefix, String table) {
        int n = 1;
        for (Map<String, Object> m : s.table(table)) if (str(m.get("order_no")).startsWith(prefix + today().replace("-", ""))) n++;
        return String.format("%s%s%04d", prefix, today().replace("-", ""), n);
    }

    // ---- version file, upload, token ----

    private Object versions(Req req) {
        Map<String, Object> v = s.table("kdb_version").get(0);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<versions>\n");
        for (String tag : new String[] {"versionNum", "downloadUrl", "mustUpdate", "updateContent"}) {
            b.append("  <").append(tag).append('>').append(str(v.get(tag)).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(tag).append(">\n");
        }
        return Resp.raw(b.append("</versions>\n").toString());
    }

    private Object upload(Req req) {
        Req.Part p = req.file("fileList");
        if (p == null) return Resp.raw("{\"code\":\"1\",\"msg\":\"no file\"}");
        Map<String, Object> f = new HashMap<>();
        f.put("url", "/upload/" + s.saveFile(p.filename, p.bytes));
        s.insert("kdb_files", f);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "0");
        m.put("msg", "success");
        m.put("fileid", f.get("id"));
        m.put("url", f.get("url"));
        return Resp.json(m);
    }

    private Object exchangeToken(Req req) {
        Map<String, Object> u = s.find("kdb_users", "userCenterToken", req.param("token"));
        // An app user (LoginRoutes) has the kdb account of the same id.
        Map<String, Object> app = s.find("login_user", "userCenterToken", req.param("token"));
        if (u == null && app != null) u = s.find("kdb_users", "id", app.get("userid"));
        if (u == null) return Resp.error(401, "登录已失效");
        session = u;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "success");
        m.put("token", u.get("token"));
        return Resp.json(m);
    }

    private Object homeStatistics(Req req) {
        user(req);
        List<Map<String, Object>> l = rows("kdb_orders", o -> !"1".equals(str(o.get("is_wait"))) && str(o.get("event_time")).startsWith(today()));
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        List<String> customers = new ArrayList<>();
        for (Map<String, Object> o : l) {
            sum = sum.add(money(o.get("total_money")));
            if (!customers.contains(str(o.get("customer_id")))) customers.add(str(o.get("customer_id")));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_money_count", sum.toPlainString());
        m.put("order_count", String.valueOf(l.size()));
        m.put("customer_id_count", String.valueOf(customers.size()));
        return Resp.ok(m);
    }

    // ---- customers and suppliers (same shape) ----

    private void contacts(String kind, String table, String clickParam) {
        String[] fields = {"name", "linkman", "telephone", "wechat", "qq", "email", "company", "position", "address", "remark"};
        router.on(P + "/" + kind + "/index", req -> {
            List<Map<String, Object>> l = new ArrayList<>(s.table(table));
            newestFirst(l);
            return Resp.ok(paged(req, l, 20));
        });
        router.on(P + "/" + kind + "/detail", req -> {
            Map<String, Object> m = s.find(table, "id", req.param("id"));
            return m == null ? Resp.error(404, "不存在") : Resp.ok(m);
        });
        router.on(P + "/" + kind + "/save", req -> {
            Map<String, Object> m = pick(req, fields);
            cover(req, m, "cover_id", "headimg");
            m.put("clicks", 0);
            m.put("create_time", now());
            return Resp.ok(str(s.insert(table, m).get("id")));
        });
        router.on(P + "/" + kind + "/update", req -> {
            Map<String, Object> m = pick(req, fields);
            cover(req, m, "cover_id", "headimg");
            return s.update(table, req.param("id"), m) == null ? Resp.error(404, "不存在") : Resp.ok(req.param("id"));
        });
        router.on(P + "/" + kind + "/delete", req ->
                s.delete(table, "id", req.param("id")) ? Resp.ok(req.param("id")) : Resp.error(404, "不存在"));
        router.on(P + "/" + kind + "/commonly", req -> {
            List<Map<String, Object>> l = rows(table, m -> num(m.get("clicks")) > 0);
            l.sort(Comparator.comparingInt((Map<String, Object> m) -> num(m.get("clicks"))).reversed());
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("data", l.size() > 10 ? l.subList(0, 10) : l);
            return Resp.ok(d);
        });
        router.on(P + "/" + kind + "/click", req -> {
            Map<String, Object> m = s.find(table, "id", req.param(clickParam));
            if (m == null) return Resp.error(404, "不存在");
            m.put("clicks", num(m.get("clicks")) + 1);
            return Resp.ok(str(m.get("clicks")));
        });
    }

    /** The customer's own address and the delivery addresses of its orders, each once. */
    private Object addresses(Req req) {
        String id = req.param("customer_id");
        List<String> seen = new ArrayList<>();
        Map<String, Object> c = s.find("kdb_customers", "id", id);
        if (c != null && !str(c.get("address")).isEmpty()) seen.add(str(c.get("address")));
        for (Map<String, Object> o : s.where("kdb_orders", "customer_id", id)) {
            String a = str(o.get("send_address"));
            if (!a.isEmpty() && !seen.contains(a)) seen.add(a);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String a : seen) {
            Map<String, Object> m = new HashMap<>();
            m.put("address", a);
            data.add(m);
        }
        return Resp.ok(data);
    }

    /** The price this customer last paid for each product, "0" when it never bought it. */
    private Object lastPrices(Req req) {
        List<Map<String, Object>> orders = s.where("kdb_orders", "customer_name", req.param("customer_name"));
        newestFirst(orders);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String pid : str(req.param("product_ids")).split(",")) {
            if (pid.isEmpty()) continue;
            String price = "0";
            search:
            for (Map<String, Object> o : orders) {
                for (Map<String, Object> d : details(o)) {
                    if (pid.equals(str(d.get("product_id")))) {
                        price = str(d.get("untax_price"));
                        break search;
                    }
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("product_id", pid);
            m.put("untax_price", price);
            out.add(m);
        }
        return Resp.ok(out);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> details(Map<String, Object> order) {
        Object d = order.get("order_detail");
        return d instanceof List ? (List<Map<String, Object>>) d : new ArrayList<>();
    }

    // ---- products ----

    private void products() {
        router.on(P + "/product/index", req -> {
            int state = req.intParam("state", 0);
            String key = req.param("searchKey");
            List<Map<String, Object>> l = rows("kdb_products", p -> (state == 0 || (state == 1) == "1".equals(str(p.get("status"))))
                    && (key == null || key.isEmpty() || contains(p.get("name"), key) || contains(p.get("product_no"), key)));
            newestFirst(l);
            int sort = req.intParam("list_sort", 0);
            String field = sort == 1 || sort == 2 ? "storage_cur_num" : sort == 3 || sort == 4 ? "product_no" : "untax_price";
            Comparator<Map<String, Object>> c = field.equals("product_no")
                    ? Comparator.comparing((Map<String, Object> p) -> str(p.get(field)))
                    : Comparator.comparing((Map<String, Object> p) -> money(p.get(field)));
            if (sort > 0) l.sort(sort % 2 == 1 ? c.reversed() : c);
            for (Map<String, Object> p : l) p.put("product_id", str(p.get("id")));
            return Resp.ok(paged(req, l, 50));
        });
        router.on(P + "/product/detail", req -> {
            Map<String, Object> p = s.find("kdb_products", "id", req.param("id"));
            return p == null ? Resp.error(404, "产品不存在") : Resp.ok(p);
        });
        router.on(P + "/product/bcodeFind", req -> {
            Map<String, Object> p = s.find("kdb_products", "bcode", req.param("bcode"));
            return Resp.ok(p); // no product: empty data, which the scanner reports as an unknown code
        });
        router.on(P + "/product/save", req -> saveProduct(req, null));
        router.on(P + "/product/update", req -> saveProduct(req, s.find("kdb_products", "id", req.param("id"))));
        router.on(P + "/product/delete", req -> {
            int n = 0;
            for (String id : str(req.param("id")).split(",")) if (s.delete("kdb_products", "id", id)) n++;
            return n == 0 ? Resp.error(404, "产品不存在") : Resp.ok(String.valueOf(n));
        });
        router.on(P + "/product/putAway", req -> {
            int n = 0;
            for (String id : str(req.param("product_ids")).split(",")) {
                if (s.update("kdb_products", id, pick(req, "status")) != null) n++;
            }
            return n == 0 ? Resp.error(404, "产品不存在") : Resp.ok(String.valueOf(n));
        });
        router.on(P + "/product/get_sku_data", req -> {
            String id = req.param("product_id") != null ? req.param("product_id") : req.param("id");
            Map<String, Object> p = s.find("kdb_products", "id", id);
            if (p == null) return Resp.error(404, "产品不存在");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("product_id", p.get("id"));
            m.put("name", p.get("name"));
            m.put("sku_data", p.get("sku_data") != null ? p.get("sku_data") : new ArrayList<>());
            return Resp.ok(m);
        });
        router.on(P + "/productCategory/indexProductCategory", req -> Resp.ok(s.table("kdb_categories")));
        router.on(P + "/productCategory/createProductCategoryByUser", req -> {
            String name = req.param("name");
            if (name == null || name.trim().isEmpty()) return Resp.error(400, "请输入类别");
            if (s.find("kdb_categories", "name", name) != null) return Resp.error(400, "类别已存在");
            Map<String, Object> m = new HashMap<>();
            m.put("name", name);
            return Resp.ok(str(s.insert("kdb_categories", m).get("id")));
        });
        router.on(P + "/productCommon/indexProductCommon", req -> {
            String key = req.param("searchKey");
            return Resp.ok(rows("kdb_library", p -> key == null || key.isEmpty() || contains(p.get("name"), key)));
        });
    }

    private Object saveProduct(Req req, Map<String, Object> old) {
        if (old == null && req.param("id") != null && !req.param("id").isEmpty() && !"null".equals(req.param("id"))) {
            return Resp.error(404, "产品不存在");
        }
        Map<String, Object> m = pick(req, "name", "product_no", "size", "colour", "untax_price", "cost_price", "texture",
                "package", "box_amount", "volume", "weight", "remark", "status", "storage_cur_num", "supply_start_time",
                "supply_end_time", "category_id");
        if (req.param("week_msg") != null) {
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> w : json(req.param("week_msg"))) b.append(b.length() > 0 ? "," : "").append(str(w.get("week_status")));
            m.put("week_status", b.toString());
        }
        Map<String, Object> cat = s.find("kdb_categories", "id", req.param("category_id"));
        if (cat != null) m.put("category_name", cat.get("name"));
        if (req.param("cover_ids") != null) {
            List<Map<String, Object>> imgs = new ArrayList<>();
            for (String fid : req.param("cover_ids").split(",")) {
                Map<String, Object> f = s.find("kdb_files", "id", fid.trim());
                if (f == null) continue;
                Map<String, Object> img = new LinkedHashMap<>();
                img.put("id", fid.trim());
                img.put("img", f.get("url"));
                imgs.add(img);
            }
            m.put("cover_ids", req.param("cover_ids"));
            m.put("product_imgs", imgs);
            m.put("defaultImg", imgs.isEmpty() ? "" : imgs.get(0).get("img"));
        }
        Map<String, Object> p;
        if (old == null) {
            m.put("create_time", now());
            // an untyped cost price is stored as zero, as the list reads it as a number; untyped volume and weight as empty
            m.putIfAbsent("cost_price", "0.00");
            m.putIfAbsent("volume", "");
            m.putIfAbsent("weight", "");
            if (!m.containsKey("product_imgs")) m.put("product_imgs", new ArrayList<>());
            p = s.insert("kdb_products", m);
        } else {
            old.putAll(m);
            p = old;
        }
        p.put("product_id", p.get("id"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 200);
        body.put("msg", "success");
        body.put("data", str(p.get("id")));
        if ("1".equals(req.param("is_res_back_info"))) body.put("res_back_info", p);
        return Resp.json(body);
    }

    // ---- sales orders ----

    private void orders() {
        router.on(P + "/order/getOuterOrderNo", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_no", nextNo("XS", "kdb_orders"));
            m.put("user_id", user(req).get("id"));
            return Resp.ok(m);
        });
        router.on(P + "/order/save", req -> {
            Map<String, Object> m = pick(req, "state", "order_no", "customer_id", "customer_name", "event_time", "origin_send_time",
                    "pay_type", "imprest", "pay_status", "is_wait", "remark", "send_address");
            List<Map<String, Object>> goods = json(req.param("order_detail"));
            int num = 0;
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            for (Map<String, Object> g : goods) {
                if (g.get("product_id") == null) g.put("product_id", g.get("id"));
                if (g.get("product_name") == null) g.put("product_name", g.get("name"));
                num += num(g.get("product_num"));
                sum = sum.add(money(g.get("untax_price")).multiply(BigDecimal.valueOf(num(g.get("product_num")))));
            }
            m.put("order_detail", goods);
            m.put("total_num", String.valueOf(num));
            m.put("total_piece", String.valueOf(goods.size()));
            m.put("total_money", sum.toPlainString());
            m.put("shop_id", curShop(user(req)));
            String id = req.param("id");
            if (id != null && !id.isEmpty() && !"null".equals(id)) {
                return s.update("kdb_orders", id, m) == null ? Resp.error(404, "订单不存在") : Resp.ok(id);
            }
            m.put("is_from_erp", "0");
            m.put("send_status", "0");
            m.put("create_time", now());
            return Resp.ok(str(s.insert("kdb_orders", m).get("id")));
        });
        router.on(P + "/order/index", req -> {
            if ("1".equals(req.param("pay_role"))) return merchantMallOrders(req);
            String wait = req.param("is_wait");
            String key = req.param("searchKey");
            List<Map<String, Object>> l = rows("kdb_orders", o -> (wait == null || wait.equals(str(o.get("is_wait"))))
                    && (key == null || key.isEmpty() || contains(o.get("customer_name"), key) || contains(o.get("order_no"), key)));
            newestFirst(l);
            return Resp.ok(paged(req, l, 20));
        });
        router.on(P + "/order/detail", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            return o == null ? Resp.error(404, "订单不存在") : Resp.ok(o);
        });
        router.on(P + "/order/delete", req -> s.delete("kdb_orders", "id", req.param("id")) || s.delete("kdb_mall_orders", "id", req.param("id"))
                ? Resp.ok("删除成功") : Resp.error(404, "订单不存在"));
        router.on(P + "/order/send_erp_order", req -> {
            Map<String, Object> c = new HashMap<>();
            c.put("is_wait", "0");
            return s.update("kdb_orders", req.param("id"), c) == null ? Resp.error(404, "订单不存在") : Resp.ok("审核通过");
        });
        router.on(P + "/order/delete_erp_order", req -> {
            Map<String, Object> c = new HashMap<>();
            c.put("is_wait", "2");
            c.put("reject_remark", req.param("remark"));
            return s.update("kdb_orders", req.param("id"), c) == null ? Resp.error(404, "订单不存在") : Resp.ok("已驳回");
        });
        router.on(P + "/order/viewPDF", req -> {
            Map<String, Object> o = s.find("kdb_orders", "id", req.param("id"));
            if (o == null) return Resp.error(404, "订单不存在");
            String path = "upload/pdf/order_" + str(o.get("id")) + ".pdf";
            router.on("/" + path, r2 -> Resp.raw(pdf(o)));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pdf_path", path);
            m.put("image_path", "");
            m.put("file_info", str(o.get("order_no")));
            return Resp.ok(m);
        });
        router.on(P + "/order/get_customer_last_buy_products", req -> {
            List<Map<String, Object>> orders = s.where("kdb_orders", "customer_id", req.param("customer_id"));
            newestFirst(orders);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : orders) {
                for (Map<String, Object> d : details(o)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("product_name", d.get("product_name"));
                    m.put("product_no", d.get("product_no"));
                    m.put("product_num", str(d.get("product_num")));
                    m.put("untax_price", str(d.get("untax_price")));
                    m.put("event_date", o.get("event_time"));
                    m.put("order_no", o.get("order_no"));
                    m.put("cover_id_url", d.get("defaultImg"));
                    out.add(m);
                }
            }
            return Resp.ok(Store.page(out, req.intParam("page", 1), 20));
        });
    }

    /** A one-page PDF listing the order's number, customer, goods and total. */
    private static String pdf(Map<String, Object> o) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 40 800 Td 16 TL");
        List<String> lines = new ArrayList<>();
        lines.add("Order " + str(o.get("order_no")) + "  " + str(o.get("event_time")));
        lines.add("Customer id " + str(o.get("customer_id")));
        for (Map<String, Object> d : details(o)) {
            lines.add(str(d.get("product_no")) + " x" + str(d.get("product_num")) + " @ " + str(d.get("untax_price")));
        }
        lines.add("Total " + str(o.get("total_money")));
        for (String l : lines) text.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("(", "[").replace(")", "]")).append(") ' ");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(b.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString();
    }

    // ---- stock-in orders ----

    private void stock() {
        router.on(P + "/stock/getEnterOrderNo", req -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_no", nextNo("RK", "kdb_stock_orders"));
            m.put("user_id", user(req).get("id"));
            return Resp.ok(m);
        });
        router.on(P + "/stock/index", req -> {
            String from = req.param("startTime"), to = req.param("endTime"), ids = req.param("supplier_ids");
            List<Map<String, Object>> l = rows("kdb_stock_orders", o -> {
                String day = str(o.get("event_time"));
                return (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                        && (to == null || to.isEmpty() || day.substring(0, Math.min(10, day.length())).compareTo(to) <= 0)
                        && (ids == null || ids.isEmpty() || ("," + ids + ",").contains("," + str(o.get("supplier_id")) + ","));
            });
            newestFirst(l);
            return Resp.ok(paged(req, l, 20));
        });
        router.on(P + "/stock/detail", req -> {
            Map<String, Object> o = s.find("kdb_stock_orders", "id", req.param("id"));
            return o == null ? Resp.error(404, "订单不存在") : Resp.ok(o);
        });
        router.on(P + "/stock/delete", req -> {
            Map<String, Object> o = s.find("kdb_stock_orders", "id", req.param("id"));
            if (o == null) return Resp.error(404, "订单不存在");
            restock(o, -1);
            s.delete("kdb_stock_orders", "id", req.param("id"));
            return Resp.ok("删除成功");
        });
        router.on(P + "/stock/save", req -> {
            Map<String, Object> sup = s.find("kdb_suppliers", "id", req.param("supplier_id"));
            if (sup == null) return Resp.error(400, "请选择供货商");
            List<Map<String, Object>> goods = new ArrayList<>();
            int num = 0, pieces = 0;
            BigDecimal sum = BigDecimal.ZERO.setScale(2);
            for (Map<String, Object> g : json(req.param("products"))) {
                Map<String, Object> p = s.find("kdb_products", "id", g.get("product_id"));
                if (p == null) return Resp.error(404, "产品不存在");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("product_id", str(p.get("id")));
                d.put("product_name", p.get("name"));
                d.put("product_no", p.get("product_no"));
                d.put("box_amount", p.get("box_amount"));
                d.put("product_imgs", p.get("product_imgs"));
                d.put("product_num", num(g.get("product_num")));
                d.put("cost_price", str(g.get("cost_price")));
                goods.add(d);
                num += num(g.get("product_num"));
                int box = Math.max(1, num(p.get("box_amount")));
                pieces += (num(g.get("product_num")) + box - 1) / box;
                sum = sum.add(money(g.get("cost_price")).multiply(BigDecimal.valueOf(num(g.get("product_num")))));
            }
            Map<String, Object> m = pick(req, "order_no", "supplier_id");
            m.put("supplier_name", sup.get("name"));
            m.put("order_detail", goods);
            m.put("total_num", String.valueOf(num));
            m.put("total_piece", String.valueOf(pieces));
            m.put("total_money", sum.toPlainString());
            Map<String, Object> old = s.find("kdb_stock_orders", "id", req.param("id"));
            if (old != null) {
                restock(old, -1);
                old.putAll(m);
                restock(old, 1);
                return Resp.ok(str(old.get("id")));
            }
            m.put("event_time", now());
            Map<String, Object> o = s.insert("kdb_stock_orders", m);
            restock(o, 1);
            return Resp.ok(str(o.get("id")));
        });
    }

    /** Adds (sign 1) or takes back (sign -1) the order's quantities to the products' stock. */
    private void restock(Map<String, Object> order, int sign) {
        for (Map<String, Object> d : details(order)) {
            Map<String, Object> p = s.find("kdb_products", "id", d.get("product_id"));
            if (p != null) p.put("storage_cur_num", num(p.get("storage_cur_num")) + sign * num(d.get("product_num")));
        }
    }

    // ---- statistics ----

    private List<Map<String, Object>> sold(Req req) {
        String from = str(req.param("startDate")), to = str(req.param("endDate"));
        return rows("kdb_orders", o -> {
            String day = str(o.get("event_time"));
            day = day.substring(0, Math.min(10, day.length()));
            return !"1".equals(str(o.get("is_wait"))) && !"2".equals(str(o.get("is_wait"))) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
        });
    }

    private void statistics() {
        router.on(P + "/statistics/orders", req -> {
            Map<String, Map<String, Object>> days = new java.util.TreeMap<>();
            BigDecimal total = BigDecimal.ZERO.setScale(2);
            int totalNum = 0;
            for (Map<String, Object> o : sold(req)) {
                String day = str(o.get("event_time"));
                day = day.substring(0, Math.min(10, day.length()));
                Map<String, Object> it = days.computeIfAbsent(day, k -> dayItem(k.length() == 10 ? k.substring(8) : k));
                it.put("total_money_count", money(it.get("total_money_count")).add(money(o.get("total_money"))).toPlainString());
                it.put("total_num_count", String.valueOf(num(it.get("total_num_count")) + num(o.get("total_num"))));
                it.put("order_count", String.valueOf(num(it.get("order_count")) + 1));
                total = total.add(money(o.get("total_money")));
                totalNum += num(o.get("total_num"));
            }
            List<Map<String, Object>> items = new ArrayList<>(days.values());
            Map<String, Object> max = null;
            for (Map<String, Object> it : items) if (max == null || money(it.get("total_money_count")).compareTo(money(max.get("total_money_count"))) > 0) max = it;
            if (max == null) max = dayItem(""); // a period without sales: its highest day is a zero one
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("total_money_count", total.toPlainString());
            summary.put("total_num_count", String.valueOf(totalNum));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("items", items);
            m.put("max_money_item", max);
            m.put("summary", summary);
            return Resp.ok(m);
        });
        router.on(P + "/statistics/products", req -> grouped(req, false));
        router.on(P + "/statistics/customers", req -> grouped(req, true));
    }

    private static Map<String, Object> dayItem(String label) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("label", label);
        m.put("total_money_count", "0.00");
        m.put("total_num_count", "0");
        m.put("order_count", "0");
        return m;
    }

    /** Sales of the period by product or by customer, with each one's share of the money. */
    private Object grouped(Req req, boolean byCustomer) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> o : sold(req)) {
            if (byCustomer) {
                Map<String, Object> g = group(groups, str(o.get("customer_id")), "customer_name", o.get("customer_name"));
                g.put("order_count", num(g.get("order_count")) + 1);
                g.put("total_money_count", money(g.get("total_money_count")).add(money(o.get("total_money"))).toPlainString());
                total = total.add(money(o.get("total_money")));
                continue;
            }
            for (Map<String, Object> d : details(o)) {
                Map<String, Object> g = group(groups, str(d.get("product_id")), "product_name", d.get("product_name"));
                g.put("product_no", d.get("product_no"));
                g.put("product_num_count", num(g.get("product_num_count")) + num(d.get("product_num")));
                BigDecimal line = money(d.get("untax_price")).multiply(BigDecimal.valueOf(num(d.get("product_num"))));
                g.put("total_money_count", money(g.get("total_money_count")).add(line).toPlainString());
                total = total.add(line);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>(groups.values());
        for (Map<String, Object> g : items) {
            g.put("percent", total.signum() == 0 ? 0f : money(g.get("total_money_count")).multiply(BigDecimal.valueOf(100))
                    .divide(total, 2, BigDecimal.ROUND_HALF_UP).floatValue());
        }
        items.sort(Comparator.comparing((Map<String, Object> g) -> money(g.get("total_money_count"))).reversed());
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("total_money_count", total.toPlainString());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("items", items);
        m.put("summary", summary);
        return Resp.ok(m);
    }

    private static Map<String, Object> group(Map<String, Map<String, Object>> groups, String key, String nameField, Object name) {
        return groups.computeIfAbsent(key, k -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(nameField, name);
            m.put("total_money_count", "0.00");
            return m;
        });
    }

    // ---- mall ----

    private void mall() {
        router.on(P + "/Merchant/indexMerchant", req -> {
            String key = req.param("searchKey");
            if (key != null && !key.isEmpty()) {
                Map<String, Object> h = new HashMap<>();
                h.put("search_key", key);
                h.put("user_id", user(req).get("id"));
                s.insert("kdb_searches", h);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> st : s.table("kdb_stores")) {
                List<Map<String, Object>> goods = rows("kdb_products", p -> str(st.get("id")).equals(str(p.get("sys_cid"))) && "1".equals(str(p.get("status"))));
                if (key != null && !key.isEmpty() && !contains(st.get("shop_name"), key) && goods.stream().noneMatch(p -> contains(p.get("name"), key))) continue;
                Map<String, Object> m = new LinkedHashMap<>(st);
                m.put("month_num", s.where("kdb_mall_orders", "sys_cid", st.get("id")).size());
                m.put("products_list", goods.size() > 3 ? goods.subList(0, 3) : goods);
                out.add(m);
            }
            return Resp.ok(Store.page(out, req.intParam("page", 1), req.intParam("pageSize", 20)));
        });
        router.on(P + "/product/hotSearch", req -> {
            Object uid = user(req).get("id");
            Map<String, Integer> counts = new LinkedHashMap<>();
            List<Map<String, Object>> history = new ArrayList<>();
            List<String> mine = new ArrayList<>();
            for (Map<String, Object> h : s.table("kdb_searches")) {
                String k = str(h.get("search_key"));
                counts.merge(k, 1, Integer::sum);
                if (str(uid).equals(str(h.get("user_id"))) && !mine.contains(k)) mine.add(k);
            }
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("search_key", e.getKey());
                m.put("search_number", e.getValue());
                hot.add(m);
            }
            hot.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("search_number")).reversed());
            for (String k : mine) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("search_key", k);
                history.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("hot_search_list", hot.size() > 10 ? hot.subList(0, 10) : hot);
            m.put("history_search_list", history);
            return Resp.ok(m);
        });
        router.on(P + "/product/indexProcuct", req -> {
            Map<String, List<Map<String, Object>>> cats = new LinkedHashMap<>();
            for (Map<String, Object> p : rows("kdb_products", p -> str(p.get("sys_cid")).equals(req.param("sys_cid")) && "1".equals(str(p.get("status"))))) {
                Map<String, Object> g = new LinkedHashMap<>(p);
                g.put("product_id", str(p.get("id")));
                cats.computeIfAbsent(str(p.get("category_name")), k -> new ArrayList<>()).add(g);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : cats.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", e.getKey());
                m.put("product_list", e.getValue());
                out.add(m);
            }
            return Resp.ok(out);
        });
        router.on(P + "/order/customerOrderSave", req -> {
            Map<String, Object> st = s.find("kdb_stores", "id", req.param("sys_cid"));
            if (st == null) return Resp.error(400, "请选择商店");
            Map<String, Object> o = new LinkedHashMap<>();
            Object err = fill(o, st, req.param("order_detail"));
            if (err != null) return err;
            o.put("order_no", nextNo("SC", "kdb_mall_orders"));
            o.put("status", 0);
            o.put("pay_status", 0);
            o.put("pay_type", 0);
            o.put("payed", "0.00");
            o.put("unpayed", o.get("total_money"));
            o.put("user_id", user(req).get("id"));
            o.put("telephone", st.get("telephone"));
            o.put("create_time", now());
            s.insert("kdb_mall_orders", o);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(o.get("id")));
            m.put("order_no", o.get("order_no"));
            return Resp.ok(m);
        });
        router.on(P + "/order/customerOrderChangeSave", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            Map<String, Object> st = s.find("kdb_stores", "id", req.param("sys_cid"));
            if (o == null || st == null) return Resp.error(404, "订单不存在");
            Map<String, Object> u = user(req);
            Map<String, Object> changed = new LinkedHashMap<>();
            Object err = fill(changed, st, req.param("order_detail"));
            if (err != null) return err;
            BigDecimal diff = money(changed.get("total_money")).subtract(money(o.get("payed")));
            if (money(u.get("money")).compareTo(diff) < 0) return Resp.error(400, "余额不足");
            u.put("money", money(u.get("money")).subtract(diff).toPlainString());
            o.putAll(changed);
            o.put("payed", changed.get("total_money"));
            o.put("unpayed", "0.00");
            return Resp.ok("修改成功");
        });
        router.on(P + "/order/pay", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            if (o == null) return Resp.error(404, "订单不存在");
            if (num(o.get("status")) != 0) return Resp.error(400, "订单已支付");
            Map<String, Object> u = user(req);
            BigDecimal due = money(o.get("unpayed"));
            if (money(u.get("money")).compareTo(due) < 0) return Resp.error(400, "余额不足");
            u.put("money", money(u.get("money")).subtract(due).toPlainString());
            o.put("payed", money(o.get("payed")).add(due).toPlainString());
            o.put("unpayed", "0.00");
            o.put("status", 1);
            o.put("pay_status", 1);
            o.put("pay_type", 0);
            o.put("serial_number", "YE" + System.currentTimeMillis());
            return Resp.ok("支付成功");
        });
        router.on(P + "/order/payAliWxPay", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "order_no", req.param("order_no"));
            if (o == null) return Resp.error(404, "订单不存在");
            if ("2".equals(req.param("pay_type"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("appid", "wx-stand-in");
                m.put("mch_id", "stand-in");
                m.put("prepay_id", "prepay_" + str(o.get("id")));
                m.put("nonce_str", Long.toHexString(System.nanoTime()));
                m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                m.put("sign", Integer.toHexString(str(o.get("order_no")).hashCode()));
                return Resp.ok(m);
            }
            return Resp.ok("out_trade_no=" + o.get("order_no") + "&total_amount=" + money(o.get("unpayed")).toPlainString());
        });
        router.on(P + "/order/detailCustomer", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            return o == null ? Resp.error(404, "订单不存在") : Resp.ok(o);
        });
        router.on(P + "/Qr/getOrderQr", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            return o == null ? Resp.error(404, "订单不存在") : Resp.ok(o);
        });
        router.on(P + "/order/customerOrderDelete", req -> {
            String id = req.param("id");
            if ("2".equals(req.param("pay_status"))) {
                Map<String, Object> c = new HashMap<>();
                c.put("status", 2);
                return s.update("kdb_mall_orders", id, c) == null ? Resp.error(404, "订单不存在") : Resp.ok("已取消");
            }
            return s.delete("kdb_mall_orders", "id", id) ? Resp.ok("删除成功") : Resp.error(404, "订单不存在");
        });
        router.on(P + "/order/sellerOrderSend", req -> status(req, 5, 1));
        router.on(P + "/order/getGoodsByUser", req -> status(req, 10, -1));
        router.on(P + "/order/customerOrderRefundSave", req -> status(req, 3, -1));
        router.on(P + "/order/checkOrderRefund", req -> {
            Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
            if (o == null) return Resp.error(404, "订单不存在");
            if (num(o.get("status")) != 3) return Resp.error(400, "订单未申请退款");
            Map<String, Object> buyer = s.find("kdb_users", "id", o.get("user_id"));
            if (buyer != null) buyer.put("money", money(buyer.get("money")).add(money(o.get("payed"))).toPlainString());
            o.put("status", 4);
            return Resp.ok("退款成功");
        });
    }

    private Object status(Req req, int status, int sendStatus) {
        Map<String, Object> o = s.find("kdb_mall_orders", "id", req.param("id"));
        if (o == null) return Resp.error(404, "订单不存在");
        o.put("status", status);
        if (sendStatus >= 0) o.put("send_status", sendStatus);
        return Resp.ok("操作成功");
    }

    /** Goods lines, counts and total of a mall order from [{product_id, product_num}]; an error when a product is unknown. */
    private Object fill(Map<String, Object> o, Map<String, Object> store, String detail) {
        List<Map<String, Object>> lines = new ArrayList<>();
        int count = 0;
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> g : json(detail)) {
            Map<String, Object> p = s.find("kdb_products", "id", str(g.get("product_id")));
            if (p == null || !str(store.get("id")).equals(str(p.get("sys_cid")))) return Resp.error(400, "亲，不是本店商品，不能添加哦");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("product_id", num(p.get("id")));
            d.put("product_num", num(g.get("product_num")));
            d.put("name", p.get("name"));
            d.put("size", p.get("size"));
            d.put("untax_price", str(p.get("untax_price")));
            d.put("defaultImg", p.get("defaultImg"));
            d.put("product_imgs", p.get("product_imgs"));
            lines.add(d);
            count += num(g.get("product_num"));
            total = total.add(money(p.get("untax_price")).multiply(BigDecimal.valueOf(num(g.get("product_num")))));
        }
        if (lines.isEmpty()) return Resp.error(400, "亲,快去挑个商品吧");
        o.put("sys_cid", num(store.get("id")));
        o.put("shop_name", store.get("shop_name"));
        o.put("order_detail", lines);
        o.put("total_num", count);
        o.put("total_money", total.toPlainString());
        return null;
    }

    /** The mall orders placed with the current shop's store, a page of them and the count still to send. */
    private Object merchantMallOrders(Req req) {
        Map<String, Object> u = user(req);
        List<Map<String, Object>> l = rows("kdb_mall_orders", o -> str(o.get("sys_cid")).equals(str(u.get("store_id"))) && num(o.get("status")) != 0 && num(o.get("status")) != 2);
        newestFirst(l);
        long unsend = l.stream().filter(o -> num(o.get("status")) == 1).count();
        Map<String, Object> m = paged(req, l, 20);
        m.put("unsend_number", String.valueOf(unsend));
        return Resp.ok(m);
    }

    // ---- my shops ----

    private String curShop(Map<String, Object> u) {
        for (Map<String, Object> l : s.where("kdb_shop_links", "user_id", u.get("id"))) {
            if (num(l.get("is_cur_shop")) == 1) return str(l.get("shop_id"));
        }
        return "";
    }

    private void shops() {
        router.on(P + "/listing/index", req -> {
            Map<String, Object> u = user(req);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : s.where("kdb_shop_links", "user_id", u.get("id"))) {
                Map<String, Object> shop = s.find("kdb_shops", "id", l.get("shop_id"));
                if (shop == null) continue;
                BigDecimal sum = BigDecimal.ZERO.setScale(2);
                int n = 0;
                for (Map<String, Object> o : s.where("kdb_orders", "shop_id", shop.get("id"))) {
                    if (str(o.get("event_time")).startsWith(today()) && !"1".equals(str(o.get("is_wait")))) {
                        sum = sum.add(money(o.get("total_money")));
                        n++;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", str(l.get("id")));
                m.put("shop_uid_nickname", shop.get("nickname"));
                m.put("today_order_money", sum.toPlainString());
                m.put("today_order_num", String.valueOf(n));
                m.put("is_cur_shop", num(l.get("is_cur_shop")));
                out.add(m);
            }
            return Resp.ok(out);
        });
        router.on(P + "/listing/add", req -> {
            Map<String, Object> u = user(req);
            Map<String, Object> shop = s.find("kdb_shops", "username", req.param("username"));
            if (shop == null || !str(shop.get("password")).equals(req.param("password"))) return Resp.error(400, "用户名或密码错误");
            for (Map<String, Object> l : s.where("kdb_shop_links", "user_id", u.get("id"))) {
                if (str(l.get("shop_id")).equals(str(shop.get("id")))) return Resp.error(400, "该店铺已添加");
            }
            Map<String, Object> l = new HashMap<>();
            l.put("user_id", u.get("id"));
            l.put("shop_id", shop.get("id"));
            l.put("is_cur_shop", 0);
            return Resp.ok(str(s.insert("kdb_shop_links", l).get("id")));
        });
        router.on(P + "/listing/delete", req -> s.delete("kdb_shop_links", "id", req.param("id")) ? Resp.ok("删除成功") : Resp.error(404, "店铺不存在"));
        router.on(P + "/listing/shop_change", req -> {
            Map<String, Object> link = s.find("kdb_shop_links", "id", req.param("id"));
            if (link == null) return Resp.error(404, "店铺不存在");
            for (Map<String, Object> l : s.where("kdb_shop_links", "user_id", link.get("user_id"))) l.put("is_cur_shop", l == link ? 1 : 0);
            return Resp.ok("店铺切换成功");
        });
    }
}
