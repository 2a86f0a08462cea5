// Part of the backend stand-in (stubs/server): purchase (customers, shops, goods, cart, intention and purchase
// orders), app-user and purchase statistics, member directory and cards. The signed-in buyer is staff u_id "1".
package backend.routes;

import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MypurchaseRoutes implements Routes {
    private static final String H = "/hzxf";
    private static final String ME = "1";
    private static final String[] PLATFORMS = {"Android", "ios", "PC"};
    private Store s;

    @Override
    public void register(Router r) {
        s = r.store();
        purchase(r);
        carts(r);
        userStatistics(r);
        purchaseStatistics(r);
        businessStatistics(r);
        members(r);
    }

    // ---- customers, shops, goods ----
    private void purchase(Router r) {
        r.on(H + "/purchase/newPurchaseIndex.do", q -> {
            Map<String, Object> m = new HashMap<>();
            m.put("today_product", since("mypurchase_product", today()).size());
            m.put("today_supplier", since("mypurchase_shop", today()).size());
            m.put("month_product", since("mypurchase_product", month()).size());
            m.put("month_supplier", since("mypurchase_shop", month()).size());
            return Resp.ok(m);
        });
        r.on(H + "/purchase/getMyOftenClients.do", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : s.table("mypurchase_customer")) if (num(c.get("clicks")) > 0) l.add(c);
            l.sort(Comparator.comparingInt(c -> -num(c.get("clicks"))));
            return Resp.ok(l);
        });
        r.on(H + "/purchase/getClients.do", q -> {
            Map<String, List<Object>> groups = new java.util.TreeMap<>();
            for (Map<String, Object> c : s.where("mypurchase_customer", "cus_status", "1".equals(q.param("type")) ? "成交" : "意向")) {
                groups.computeIfAbsent(letter(str(c.get("cus_full_name"))), k -> new ArrayList<>())
                        .add(row("cus_id", c.get("cus_id"), "cus_full_name", c.get("cus_full_name"), "cus_name", c.get("cus_full_name"), "mobile", c.get("cus_tel")));
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) l.add(row("title", e.getKey(), "body", e.getValue()));
            return Resp.ok(l);
        });
        r.on(H + "/purchase/clickClient.do", q -> {
            Map<String, Object> c = s.find("mypurchase_customer", "cus_id", q.param("cus_id"));
            if (c == null) return Resp.error(201, "客户不存在");
            c.put("clicks", num(c.get("clicks")) + 1);
            return Resp.ok(null);
        });
        r.on(H + "/buyer/getCustomerChoice.do", q -> Resp.ok(s.table("mypurchase_choice")));
        r.on(H + "/purchase/getClientsDetials.do", q -> found(s.find("mypurchase_customer", "cus_id", q.param("cus_id")), "客户不存在"));
        r.on(H + "/buyer/addClient.do", q -> saveCustomer(q, null));
        r.on(H + "/buyer/updateClient.do", q -> {
            Map<String, Object> c = s.find("mypurchase_customer", "cus_id", q.param("id"));
            return c == null ? Resp.error(201, "客户不存在") : saveCustomer(q, c);
        });

        r.on(H + "/purchase/getMyShops.do", q -> Resp.ok(page(q, match("mypurchase_shop", q.param("mess"), "cus_full_name", "link_name"))));
        r.on(H + "/buyer/nameRepeat.do", q -> s.find("mypurchase_shop", "cus_full_name", q.param("name")) == null
                ? Resp.ok(null) : Resp.error(201, "店铺名称已存在"));
        r.on(H + "/purchase/getShoptDetails.do", q -> found(s.find("mypurchase_shop", "supplier_id", q.param("supplier_id")), "商铺不存在"));
        r.on(H + "/buyer/addStore.do", q -> saveShop(q, null));
        r.on(H + "/buyer/updateStore.do", q -> {
            Map<String, Object> shop = s.find("mypurchase_shop", "supplier_id", q.param("id"));
            return shop == null ? Resp.error(201, "商铺不存在") : saveShop(q, shop);
        });
        r.on(H + "/purchase/getTodayAndMonthMyShops.do", q -> Resp.ok(byDate("mypurchase_shop", q.param("type"))));

        r.on(H + "/purchase/getProducts.do", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> p : match("mypurchase_product", q.param("mess"), "name", "serial_no")) {
                if (empty(q.param("supId")) || q.param("supId").equals(p.get("supplier_id"))) l.add(goods(p));
            }
            return Resp.ok(page(q, l));
        });
        r.on(H + "/purchase/getProductDetails.do", q -> {
            Map<String, Object> p = s.find("mypurchase_product", "product_id", q.param("product_id"));
            return p == null ? Resp.error(201, "商品不存在") : Resp.ok(goods(p));
        });
        // The product as it was ordered: product_id is the order line's id.
        r.on(H + "/purchase/getOrderProductMess.do", q -> {
            Map<String, Object> line = s.find("mypurchase_order_item", "id", q.param("product_id"));
            Map<String, Object> p = line == null ? null : s.find("mypurchase_product", "product_id", line.get("product_id"));
            return p == null ? Resp.error(201, "商品不存在") : Resp.ok(goods(p));
        });
        r.on(H + "/buyer/addProduct.do", q -> saveProduct(q, null));
        r.on(H + "/buyer/updateProduct.do", q -> {
            Map<String, Object> p = s.find("mypurchase_product", "product_id", q.param("id"));
            return p == null ? Resp.error(201, "商品不存在") : saveProduct(q, p);
        });
        r.on(H + "/purchase/getTodayAndMonthProducts.do", q -> {
            List<Map<String, Object>> days = byDate("mypurchase_product", q.param("type"));
            for (Map<String, Object> d : days) {
                List<Object> l = new ArrayList<>();
                for (Object p : (List<Object>) d.get("list")) l.add(goods((Map<String, Object>) p));
                d.put("list", l);
            }
            return Resp.ok(days);
        });
        r.on("POST", "/uploadaudio", q -> {
            Req.Part f = q.file("file");
            if (f == null) return Resp.json(row("code", 201, "msg", "没有文件"));
            return Resp.json(row("code", 200, "fileurl", "http://audio.example/" + s.saveFile(f.filename, f.bytes)));
        });
        r.on(H + "/buyer/updateLuyinProduct.do", q -> {
            Map<String, Object> p = s.find("mypurchase_product", "product_id", q.param("product_id"));
            if (p == null) return Resp.error(201, "商品不存在");
            for (String k : new String[]{"audio_path", "audio_title", "audio_time", "audio_addtime"}) p.put(k, q.param(k));
            return Resp.ok(null);
        });
    }

    private Object saveCustomer(Req q, Map<String, Object> c) {
        if (empty(q.param("cus_full_name")) || empty(q.param("cus_tel"))) return Resp.error(201, "请填写客户名称和联系电话");
        Map<String, Object> m = new HashMap<>(q.params());
        m.remove("id");
        m.put("cus_file_name", split(q.param("cus_file_name"), "\\|"));
        if (c == null) {
            c = s.insert("mypurchase_customer", m);
            c.put("cus_id", c.get("id"));
            c.put("create_time", today());
            c.put("create_uid", ME);
        } else {
            c.putAll(m);
        }
        return Resp.ok(null);
    }

    private Object saveShop(Req q, Map<String, Object> shop) {
        if (empty(q.param("cus_full_name"))) return Resp.error(201, "请填写店铺名称");
        Map<String, Object> m = new HashMap<>(q.params());
        m.remove("id");
        m.put("cus_picpath", split(q.param("cus_picpath"), "\\|"));
        m.put("link_phone", q.param("cus_boss_tel"));
        if (shop == null) {
            shop = s.insert("mypurchase_shop", m);
            shop.put("supplier_id", shop.get("id"));
            shop.put("create_time", today());
            shop.put("create_uid", ME);
        } else {
            shop.putAll(m);
        }
        return Resp.ok(null);
    }

    private Object saveProduct(Req q, Map<String, Object> p) {
        if (empty(q.param("name")) || empty(q.param("price"))) return Resp.error(201, "请填写商品名字和价格");
        Map<String, Object> m = new HashMap<>(q.params());
        m.remove("id");
        m.put("pic", split(q.param("pic"), ","));
        if (p == null) {
            p = s.insert("mypurchase_product", m);
            p.put("product_id", p.get("id"));
            p.put("create_time", today());
            p.put("create_uid", ME);
        } else {
            p.putAll(m);
        }
        return Resp.ok(null);
    }

    /** A product with its shop and creator, as the goods screens read it. */
    private Map<String, Object> goods(Map<String, Object> p) {
        Map<String, Object> g = new HashMap<>(p);
        Map<String, Object> shop = s.find("mypurchase_shop", "supplier_id", p.get("supplier_id"));
        g.put("shop", row("supplier_id", p.get("supplier_id"), "cus_full_name", shop == null ? "默认店铺" : shop.get("cus_full_name")));
        g.put("user", staff(p.get("create_uid")));
        return g;
    }

    /** Rows created on the day (type 1) or in the month (type 2), grouped by day, newest first. */
    private List<Map<String, Object>> byDate(String table, String type) {
        Map<String, List<Object>> days = new java.util.TreeMap<>(Collections.reverseOrder());
        for (Map<String, Object> x : since(table, "1".equals(type) ? today() : month())) {
            Map<String, Object> row = new HashMap<>(x);
            Map<String, Object> u = staff(x.get("create_uid"));
            row.put("create_name", u.get("u_truename"));
            row.put("u_headpic", u.get("u_truepic"));
            days.computeIfAbsent(str(x.get("create_time")), k -> new ArrayList<>()).add(row);
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : days.entrySet()) l.add(row("date", e.getKey(), "list", e.getValue()));
        return l;
    }

    // ---- cart, intention orders, purchase orders ----
    private void carts(Router r) {
        r.on(H + "/purchase/getShopCars.do", q -> {
            Map<String, Object> c = s.find("mypurchase_customer", "cus_id", q.param("cus_id"));
            if (c == null) return Resp.error(201, "请先选择客户");
            return Resp.ok(order(c, s.where("mypurchase_cart", "cus_id", c.get("cus_id")), "shop_car_id"));
        });
        r.on(H + "/purchase/addToShopCart.do", q -> {
            List<Map<String, Object>> goods = new Gson().fromJson(q.param("goods"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            for (Map<String, Object> g : goods) addLine("mypurchase_cart", "cus_id", q.param("cus_id"), g.get("product_id"), g.get("supplier_id"), num(g.get("count")), false);
            return Resp.ok(null);
        });
        r.on(H + "/purchase/addShopCars.do", q -> {
            addLine("mypurchase_cart", "cus_id", q.param("cus_id"), q.param("product_id"), q.param("supplier_id"), num(q.param("count")), "1".equals(q.param("type")));
            return Resp.ok(null);
        });
        r.on(H + "/purchase/removeShopCars.do", q -> s.delete("mypurchase_cart", "id", q.param("shop_car_id")) ? Resp.ok(null) : Resp.error(201, "商品不存在"));
        r.on(H + "/purchase/createwish.do", q -> {
            List<Map<String, Object>> cart = s.where("mypurchase_cart", "cus_id", q.param("cus_id"));
            if (cart.isEmpty()) return Resp.error(201, "购物车为空");
            String number = "YX" + System.currentTimeMillis();
            s.insert("mypurchase_wish", row("order_number", number, "cus_id", q.param("cus_id"), "create_time", today(), "create_uid", ME));
            for (Map<String, Object> line : cart) {
                s.insert("mypurchase_wish_item", row("order_number", number, "product_id", line.get("product_id"), "supplier_id", line.get("supplier_id"), "count", line.get("count")));
            }
            s.delete("mypurchase_cart", "cus_id", q.param("cus_id"));
            return Resp.ok(null);
        });
        r.on(H + "/purchase/getWishList.do", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            String key = q.param("selectMess");
            for (Map<String, Object> w : s.table("mypurchase_wish")) {
                Map<String, Object> c = s.find("mypurchase_customer", "cus_id", w.get("cus_id"));
                if (!empty(key) && !str(w.get("order_number")).contains(key) && (c == null || !str(c.get("cus_full_name")).contains(key))) continue;
                Map<String, Object> o = order(c, s.where("mypurchase_wish_item", "order_number", w.get("order_number")), "wish_mess_id");
                Map<String, Object> head = (Map<String, Object>) o.get("cus");
                l.add(row("order_number", w.get("order_number"), "create_time", w.get("create_time"), "shop_count", str(head.get("shop_count")),
                        "product_count", str(head.get("product_total_count")), "count", str(head.get("count")), "cus_mess", head));
            }
            Collections.reverse(l);
            return Resp.ok(page(q, l));
        });
        r.on(H + "/purchase/delWishIOrder.do", q -> {
            if (!s.delete("mypurchase_wish", "order_number", q.param("order_number"))) return Resp.error(201, "意向单不存在");
            s.delete("mypurchase_wish_item", "order_number", q.param("order_number"));
            return Resp.ok(null);
        });
        r.on(H + "/purchase/getWishMess.do", q -> {
            Map<String, Object> w = s.find("mypurchase_wish", "order_number", q.param("order_number"));
            if (w == null) return Resp.error(201, "意向单不存在");
            return Resp.ok(order(s.find("mypurchase_customer", "cus_id", w.get("cus_id")), s.where("mypurchase_wish_item", "order_number", w.get("order_number")), "wish_mess_id"));
        });
        r.on(H + "/purchase/addWishOrder.do", q -> {
            if (s.find("mypurchase_wish", "order_number", q.param("order_number")) == null) return Resp.error(201, "意向单不存在");
            addLine("mypurchase_wish_item", "order_number", q.param("order_number"), q.param("product_id"), q.param("supplier_id"), num(q.param("count")), "1".equals(q.param("type")));
            return Resp.ok(null);
        });
        r.on(H + "/purchase/removeWishProduct.do", q -> s.delete("mypurchase_wish_item", "id", q.param("wish_mess_id")) ? Resp.ok(null) : Resp.error(201, "商品不存在"));
        r.on(H + "/purchase/creatOrder.do", q -> {
            Map<String, Object> w = s.find("mypurchase_wish", "order_number", q.param("order_number"));
            if (w == null) return Resp.error(201, "意向单不存在");
            List<Map<String, Object>> items = s.where("mypurchase_wish_item", "order_number", w.get("order_number"));
            if (items.isEmpty()) return Resp.error(201, "意向单没有商品");
            Map<String, Object> o = s.insert("mypurchase_order", row("order_code", "DG" + System.currentTimeMillis(), "cus_id", w.get("cus_id"),
                    "status", "进行中", "create_time", today(), "create_uid", ME));
            o.put("order_id", o.get("id"));
            for (Map<String, Object> i : items) {
                s.insert("mypurchase_order_item", row("order_id", o.get("id"), "product_id", i.get("product_id"), "supplier_id", i.get("supplier_id"), "count", i.get("count")));
            }
            s.delete("mypurchase_wish", "order_number", w.get("order_number"));
            s.delete("mypurchase_wish_item", "order_number", w.get("order_number"));
            return Resp.ok(null);
        });
        r.on(H + "/purchase/getOrder.do", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : s.table("mypurchase_order")) {
                Map<String, Object> c = s.find("mypurchase_customer", "cus_id", o.get("cus_id"));
                String name = c == null ? "" : str(c.get("cus_full_name"));
                if (!empty(q.param("mess")) && !str(o.get("order_code")).contains(q.param("mess")) && !name.contains(q.param("mess"))) continue;
                Map<String, Object> head = (Map<String, Object>) order(c, s.where("mypurchase_order_item", "order_id", o.get("id")), "id").get("cus");
                Map<String, Object> m = new HashMap<>(o);
                m.putAll(row("cus_full_name", name, "cooperates", c == null ? "" : c.get("cus_status"), "supplier_count", str(head.get("shop_count")),
                        "product_type", str(head.get("product_total_count")), "all_quantity", str(head.get("count"))));
                l.add(m);
            }
            Collections.reverse(l);
            return Resp.ok(page(q, l));
        });
        r.on(H + "/purchase/getOrderMess.do", q -> {
            Map<String, Object> o = s.find("mypurchase_order", "order_id", q.param("order_id"));
            if (o == null) return Resp.error(201, "订购单不存在");
            return Resp.ok(order(s.find("mypurchase_customer", "cus_id", o.get("cus_id")), s.where("mypurchase_order_item", "order_id", o.get("id")), "id"));
        });
    }

    /** Adds count to the product's line of the cart or order (or sets it when absolute). */
    private void addLine(String table, String key, String value, Object productId, Object supplierId, int count, boolean absolute) {
        for (Map<String, Object> line : s.where(table, key, value)) {
            if (same(line.get("product_id"), productId)) {
                line.put("count", absolute ? count : num(line.get("count")) + count);
                return;
            }
        }
        s.insert(table, row(key, value, "product_id", str(productId), "supplier_id", str(supplierId), "count", count));
    }

    /** The customer head and the lines grouped by shop, as the cart and order screens read them. */
    private Map<String, Object> order(Map<String, Object> c, List<Map<String, Object>> lines, String lineId) {
        Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
        int total = 0;
        for (Map<String, Object> line : lines) {
            Map<String, Object> p = s.find("mypurchase_product", "product_id", line.get("product_id"));
            if (p == null) continue;
            Map<String, Object> shop = shops.get(str(p.get("supplier_id")));
            if (shop == null) {
                Map<String, Object> sh = s.find("mypurchase_shop", "supplier_id", p.get("supplier_id"));
                shop = new HashMap<>(sh == null ? row("cus_full_name", "默认店铺") : sh);
                shop.put("supplier_id", str(p.get("supplier_id")));
                shop.put("products", new ArrayList<>());
                shops.put(str(p.get("supplier_id")), shop);
            }
            Map<String, Object> item = new HashMap<>(p);
            int count = num(line.get("count"));
            item.put("count", "id".equals(lineId) ? (Object) String.valueOf(count) : count);
            item.put(lineId, line.get("id"));
            ((List<Object>) shop.get("products")).add(item);
            shop.put("product_count", String.valueOf(((List<Object>) shop.get("products")).size()));
            total += count;
        }
        Map<String, Object> head = c == null ? new HashMap<>() : new HashMap<>(c);
        head.put("times", s.where("mypurchase_order", "cus_id", head.get("cus_id")).size());
        head.put("shop_count", shops.size());
        int kinds = 0;
        for (Map<String, Object> sh : shops.values()) kinds += ((List<Object>) sh.get("products")).size();
        head.put("product_total_count", kinds);
        head.put("count", total);
        return row("cus", head, "shop", new ArrayList<>(shops.values()));
    }

    // ---- app-user statistics ----
    private void userStatistics(Router r) {
        String u = H + "/userData/";
        r.on(u + "getMainDataStatistics.do", q -> {
            List<Map<String, Object>> all = s.table("mypurchase_app_user");
            String y = today().substring(0, 4);
            return Resp.ok(Arrays.asList(
                    row("totalCountUser", String.valueOf(all.size()), "presentDayIncreasedUser", registered(today()).size(),
                            "presentMonthIncreasedUser", registered(month()).size(), "presentYEARIncreasedUser", registered(y).size()),
                    row("presentDayActiveUser", active(0).size(), "presentThirtyDayActiveUser", active(29).size()),
                    row("model", ranking("model", active(29), null)),
                    row("regional", ranking("region", registered(y), null))));
        });
        r.on(u + "getDaliyIncreaseUsers.do", q -> Resp.ok(platforms(registered(today()), null)));
        r.on(u + "getDailyActiveUser.do", q -> Resp.ok(platforms(active(0), null)));
        r.on(u + "getMonthIncreaseUsers.do", q -> Resp.ok(days(false)));
        r.on(u + "getThirtyDayActiveUsers.do", q -> Resp.ok(days(true)));
        r.on(u + "getYearIncreaseUsers.do", q -> {
            List<Object> l = new ArrayList<>();
            LocalDate first = LocalDate.now().withDayOfMonth(1);
            for (int i = 0; i < 12; i++) {
                LocalDate m = first.minusMonths(i);
                List<Map<String, Object>> users = registered(m.toString().substring(0, 7));
                if (users.isEmpty()) continue;
                Map<String, Object> section = row("time", m.toString(), "date", m.getYear() + "年" + m.getMonthValue() + "月", "count", String.valueOf(users.size()));
                l.add(row("sectionInfo", section, "info", platforms(users, null)));
            }
            return Resp.ok(l);
        });
        r.on(u + "getIncreaseUserByPlatform.do", q -> Resp.ok(users(registered(period(q)), q.param("platform"))));
        r.on(u + "getActiveUserByPlatform.do", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> x : s.table("mypurchase_app_user")) {
                for (Object d : list(x.get("active"))) if (str(d).startsWith(period(q))) {
                    l.add(x);
                    break;
                }
            }
            return Resp.ok(users(l, q.param("platform")));
        });
        // Ranking over the last week, month or year (type 1, 3, 5), compared with the period before it.
        r.on(u + "getModelInfo.do", q -> Resp.ok(ranking("model", active(span(q) - 1), activeBetween(2 * span(q) - 1, span(q)))));
        r.on(u + "getRegionalInfo.do", q -> {
            LocalDate now = LocalDate.now();
            return Resp.ok(ranking("region", registeredBetween(now.minusDays(span(q) - 1), now),
                    registeredBetween(now.minusDays(2 * span(q) - 1), now.minusDays(span(q)))));
        });
    }

    private static int span(Req q) {
        int t = q.intParam("type", 1);
        return t == 5 ? 365 : t == 3 ? 30 : 7;
    }

    /** "yyyy[-MM[-dd]]" from the request's year, month and day. */
    private static String period(Req q) {
        String p = q.param("year");
        if (!empty(q.param("month"))) p += String.format("-%02d", Integer.parseInt(q.param("month")));
        if (!empty(q.param("day"))) p += String.format("-%02d", Integer.parseInt(q.param("day")));
        return p;
    }

    private List<Map<String, Object>> registered(String prefix) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table("mypurchase_app_user")) if (str(x.get("reg_time")).startsWith(prefix)) l.add(x);
        return l;
    }

    private List<Map<String, Object>> registeredBetween(LocalDate from, LocalDate to) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table("mypurchase_app_user")) {
            String d = str(x.get("reg_time"));
            if (d.compareTo(from.toString()) >= 0 && d.compareTo(to.toString()) <= 0) l.add(x);
        }
        return l;
    }

    /** Users active in the last days+1 days. */
    private List<Map<String, Object>> active(int days) {
        return activeBetween(days, 0);
    }

    private List<Map<String, Object>> activeBetween(int fromDaysAgo, int toDaysAgo) {
        String from = LocalDate.now().minusDays(fromDaysAgo).toString(), to = LocalDate.now().minusDays(toDaysAgo).toString();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table("mypurchase_app_user")) {
            for (Object d : list(x.get("active"))) if (str(d).compareTo(from) >= 0 && str(d).compareTo(to) <= 0) {
                l.add(x);
                break;
            }
        }
        return l;
    }

    /** One row per platform: its count and users; section is the day or month they belong to. */
    private List<Object> platforms(List<Map<String, Object>> users, Object section) {
        List<Object> l = new ArrayList<>();
        for (String p : PLATFORMS) {
            List<Object> mess = users(users, p);
            l.add(row("type", p, "count", String.valueOf(mess.size()), "userMess", mess));
        }
        return l;
    }

    private static List<Object> users(List<Map<String, Object>> users, String platform) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> x : users) {
            if (platform == null || platform.equals(x.get("platform"))) {
                l.add(row("user_id", x.get("user_id"), "user_name", x.get("user_name"), "user_headPicture_url", x.get("user_headPicture_url")));
            }
        }
        return l;
    }

    /** The last 30 days that have users, newest first: registered ones, or active ones. */
    private List<Object> days(boolean activeUsers) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            LocalDate d = LocalDate.now().minusDays(i);
            List<Map<String, Object>> users = activeUsers ? activeBetween(i, i) : registered(d.toString());
            if (users.isEmpty()) continue;
            Map<String, Object> section = row("time", d.toString(), "date", d.getMonthValue() + "月" + d.getDayOfMonth() + "日", "count", String.valueOf(users.size()));
            l.add(row("sectionInfo", section, "info", platforms(users, section)));
        }
        return l;
    }

    /** Counts by the field, most first; compare: 1 up, 2 down, 0 flat against the earlier users. */
    private static List<Map<String, Object>> ranking(String field, List<Map<String, Object>> users, List<Map<String, Object>> before) {
        Map<String, Integer> now = count(field, users), then = before == null ? null : count(field, before);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : now.entrySet()) {
            Map<String, Object> m = row(field, e.getKey(), "count", e.getValue());
            if (then != null) {
                int old = then.getOrDefault(e.getKey(), 0);
                m.put("compare", e.getValue() > old ? 1 : e.getValue() < old ? 2 : 0);
            }
            l.add(m);
        }
        l.sort(Comparator.comparingInt(m -> -(int) m.get("count")));
        return l;
    }

    private static Map<String, Integer> count(String field, List<Map<String, Object>> users) {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Map<String, Object> x : users) m.merge(str(x.get(field)), 1, Integer::sum);
        return m;
    }

    // ---- purchase statistics ----
    private static final String[][] KINDS = {
            {"cus", "新增客户", "mypurchase_customer", "Customermodel"}, {"sup", "新增商铺", "mypurchase_shop", "Suppliersadmin"},
            {"pro", "新增商品", "mypurchase_product", "Product"}, {"planorder", "新增意向单", "mypurchase_wish", "Planorder"},
            {"order", "新增订购单", "mypurchase_order", "TempOrder"}};

    private void purchaseStatistics(Router r) {
        String p = H + "/purchaseData/";
        r.on(p + "getPurchaseTodaysData.do", q -> {
            List<Object> l = new ArrayList<>();
            for (String[] k : KINDS) l.add(info(k, since(k[2], today()).size(), s.table(k[2]).size()));
            return Resp.ok(l);
        });
        r.on(p + "getDeptstaffs.do", q -> {
            Map<String, Object> depts = new LinkedHashMap<>();
            for (Map<String, Object> x : s.table("mypurchase_staff")) depts.put(str(x.get("dept_id")), row("dept_id", x.get("dept_id"), "dept_name", x.get("dept_name")));
            return Resp.ok(row("department", new ArrayList<>(depts.values()), "personal", s.table("mypurchase_staff")));
        });
        // endtime is the last day counted.
        r.on(p + "searchStatistics.do", q -> {
            String from = q.param("starttime"), to = q.param("endtime");
            List<Map<String, Object>> people = staffOf(q);
            List<Object> person = new ArrayList<>();
            for (Map<String, Object> x : people) {
                Map<String, Object> m = new HashMap<>(x);
                m.put("u_dept", x.get("dept_name"));
                m.put("time", from + "~" + to);
                m.put("detail", details(q.param("type"), Collections.singletonList(x), from, to));
                person.add(m);
            }
            String name = empty(q.param("dept_id")) || "-1".equals(q.param("dept_id")) ? "全部" : people.isEmpty() ? "" : str(people.get(0).get("dept_name"));
            return Resp.ok(row("department", row("name", name, "time", from + "~" + to, "detail", details(q.param("type"), people, from, to)), "person", person));
        });
        // endtime is the day after the last day counted.
        r.on(p + "getDetails.do", q -> {
            String to = LocalDate.parse(q.param("endtime")).minusDays(1).toString();
            Map<String, Object> data = new HashMap<>();
            for (String[] k : KINDS) {
                if (!k[3].equalsIgnoreCase(q.param("type"))) continue;
                List<Object> groups = new ArrayList<>();
                int total = 0;
                for (Map<String, Object> x : staffOf(q)) {
                    List<Object> rows = new ArrayList<>();
                    for (Map<String, Object> rec : between(k[2], q.param("starttime"), to)) {
                        if (!same(rec.get("create_uid"), x.get("u_id"))) continue;
                        Map<String, Object> m = new HashMap<>(rec);
                        Map<String, Object> c = s.find("mypurchase_customer", "cus_id", rec.get("cus_id"));
                        m.put("client_name", c == null ? "" : c.get("cus_full_name"));
                        if (!"mypurchase_customer".equals(k[2]) && !"mypurchase_shop".equals(k[2])) m.put("cus_full_name", m.get("client_name"));
                        m.remove("type");
                        rows.add(m);
                    }
                    if (rows.isEmpty()) continue;
                    total += rows.size();
                    groups.add(row("cus_charger", x.get("u_truename"), "create_name", x.get("u_truename"), "count", String.valueOf(rows.size()),
                            "user", row("u_id", x.get("u_id"), "u_dept", x.get("dept_name")), "details", rows));
                }
                data.put(k[0], row("count", String.valueOf(total), "detail", groups));
            }
            return Resp.ok(data);
        });
    }

    // ---- business data: what users published (supplies, demands, services, service demands) ----
    private void businessStatistics(Router r) {
        // A day lists the users who published with their counts; a month groups them by day, a year by month.
        r.on(H + "/businessData/getBusinessDMYStatistics.do", q -> {
            if (!Arrays.asList("supply", "demand", "service", "service_demand").contains(q.param("type"))) return Resp.error(201, "类型不存在");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> x : s.table("home_" + q.param("type"))) if (str(x.get("post_time")).startsWith(period(q))) posts.add(x);
            if (!empty(q.param("day"))) return Resp.ok(publishers(posts));
            Map<String, List<Map<String, Object>>> groups = new java.util.TreeMap<>(Collections.reverseOrder());
            for (Map<String, Object> x : posts) groups.computeIfAbsent(str(x.get("post_time")).substring(0, empty(q.param("month")) ? 7 : 10), k -> new ArrayList<>()).add(x);
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) {
                l.add(row("sectionInfo", row("date", e.getKey(), "count", String.valueOf(e.getValue().size())), "info", publishers(e.getValue())));
            }
            return Resp.ok(l);
        });
    }

    private static List<Object> publishers(List<Map<String, Object>> posts) {
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        for (Map<String, Object> x : posts) {
            Map<String, Object> u = users.computeIfAbsent(str(x.get("user_id")), k -> row("user_id", k, "user_name", x.get("user_name"),
                    "user_headPicture_url", x.get("user_headPicture_url"), "count", "0"));
            u.put("count", String.valueOf(num(u.get("count")) + 1));
        }
        return new ArrayList<>(users.values());
    }

    private List<Map<String, Object>> staffOf(Req q) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table("mypurchase_staff")) {
            if (!empty(q.param("u_id")) ? same(x.get("u_id"), q.param("u_id"))
                    : empty(q.param("dept_id")) || "-1".equals(q.param("dept_id")) || same(x.get("dept_id"), q.param("dept_id"))) l.add(x);
        }
        return l;
    }

    private List<Object> details(String type, List<Map<String, Object>> people, String from, String to) {
        List<Object> l = new ArrayList<>();
        for (String[] k : KINDS) {
            if (!empty(type) && !k[3].equalsIgnoreCase(type)) continue;
            int n = 0, all = 0;
            for (Map<String, Object> rec : s.table(k[2])) {
                boolean mine = false;
                for (Map<String, Object> x : people) mine |= same(rec.get("create_uid"), x.get("u_id"));
                if (!mine) continue;
                all++;
                String d = str(rec.get("create_time"));
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) n++;
            }
            l.add(info(k, n, all));
        }
        return l;
    }

    private static Map<String, Object> info(String[] kind, int count, int total) {
        return row("type", kind[0], "name", kind[1], "icon", "", "count", count, "totalcount", total);
    }

    private List<Map<String, Object>> between(String table, String from, String to) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table(table)) {
            String d = str(x.get("create_time"));
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) l.add(x);
        }
        return l;
    }

    // ---- members and their goods ----
    private void members(Router r) {
        r.on(H + "/member/getAllMembersMess.do", q -> {
            Map<String, List<Object>> groups = new java.util.TreeMap<>();
            for (Map<String, Object> m : s.where("mypurchase_member", "type", q.param("type"))) {
                groups.computeIfAbsent(str(m.get("name_first_letter")), k -> new ArrayList<>()).add(m);
            }
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) l.add(row("title", e.getKey(), "body", e.getValue()));
            return Resp.ok(l);
        });
        r.on(H + "/member/getMemberCards.do", q -> {
            for (Map<String, Object> m : s.where("mypurchase_member", "id", q.param("id"))) {
                if ("1".equals(q.param("type")) == "1".equals(m.get("type"))) return Resp.ok(m);
            }
            return Resp.error(201, "会员不存在");
        });
        // The goods of the "goods management" list (table mine_goods), as the product detail reads them.
        r.on(H + "/prefer/getProductDetail.do", q -> {
            Map<String, Object> g = s.find("mine_goods", "product_id", q.param("product_id"));
            if (g == null) return Resp.error(201, "商品不存在");
            Map<String, Object> m = new HashMap<>(g);
            m.put("product_isgrounding", "1".equals(str(g.get("product_isgrounding"))));
            List<Object> pics = new ArrayList<>();
            for (String k : new String[]{"product_picture_one", "product_picture_two", "product_picture_three"}) {
                if (!empty(str(g.get(k)))) pics.add(row("thumbnail_pic", g.get(k)));
            }
            m.put("prcUrlArray", pics);
            return Resp.ok(m);
        });
        r.on(H + "/goods/changeGoodsGrounding.do", q -> {
            Map<String, Object> g = s.find("mine_goods", "product_id", q.param("id"));
            if (g == null) return Resp.error(201, "商品不存在");
            g.put("product_isgrounding", q.param("product_isgrounding"));
            return Resp.ok(null);
        });
    }

    // ---- helpers ----
    private static String today() {
        return LocalDate.now().toString();
    }

    private static String month() {
        return today().substring(0, 7);
    }

    private List<Map<String, Object>> since(String table, String prefix) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table(table)) if (str(x.get("create_time")).startsWith(prefix)) l.add(x);
        return l;
    }

    private Map<String, Object> staff(Object uid) {
        Map<String, Object> u = s.find("mypurchase_staff", "u_id", uid);
        return u == null ? new HashMap<>() : row("u_id", u.get("u_id"), "u_truename", u.get("u_truename"), "u_truepic", u.get("u_truepic"), "u_dept", u.get("dept_name"));
    }

    /** The rows whose fields contain the key (all rows for an empty key), newest first. */
    private List<Map<String, Object>> match(String table, String key, String... fields) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : s.table(table)) {
            boolean hit = empty(key);
            for (String f : fields) hit |= str(x.get(f)).contains(key == null ? "" : key);
            if (hit) l.add(x);
        }
        Collections.reverse(l);
        return l;
    }

    private static <T> List<T> page(Req q, List<T> all) {
        return Store.page(all, q.intParam("page", 1), q.intParam("pageSize", 20));
    }

    private static Object found(Map<String, Object> m, String missing) {
        return m == null ? Resp.error(201, missing) : Resp.ok(m);
    }

    private static String letter(String name) {
        char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static List<String> split(String joined, String sep) {
        List<String> l = new ArrayList<>();
        if (joined != null) for (String x : joined.split(sep)) if (!x.isEmpty()) l.add(x);
        return l;
    }

    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && str(a).equals(str(b));
    }

    private static int num(Object o) {
        try {
            return (int) Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
