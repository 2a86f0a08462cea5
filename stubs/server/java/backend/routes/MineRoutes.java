// Part of the backend stand-in (stubs/server): the "Mine" area's calls (profile, bank cards, addresses,
// favourites, orders, logistics, contracts, payment records, goods, my publications, service channels,
// interests, certification). The user is the login area's table login_user, as LoginRoutes.user picks it.
package backend.routes;

import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class MineRoutes implements Routes {
    private static final String H = "/hzxf";
    /** Publication tables (those the home area publishes to) by DELMESSBYTYPE type (1 demand, 2 supply, 3 service,
     *  4 service demand): id, title and state field. */
    private static final String[][] KINDS = {{"home_demand", "post_id", "post_title", "type"}, {"home_supply", "supply_id", "supply_title", "type"},
            {"home_service", "id", "title", "status"}, {"home_service_demand", "id", "title", "status"}};
    private Store s;

    @Override
    public void register(Router r) {
        s = r.store();
        // ---- profile ----
        r.on(H + "/uc/getUserMessage.do", q -> {
            Map<String, Object> u = user(q);
            if (u == null) return Resp.error(201, "请先登录");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.get("userid"));
            m.put("user_name", u.get("username"));
            m.put("login_name", u.get("username"));
            m.put("user_phone", u.get("userphone"));
            m.put("user_headPicture_url", u.get("userheadPictureurl"));
            List<Map<String, Object>> job = s.where("core_job", "user_id", u.get("userid"));
            if (!job.isEmpty()) {
                m.put("position", job.get(0).get("position"));
                m.put("introduction", job.get(0).get("introduction"));
            }
            m.put("binding", cards(u).isEmpty() ? "未绑定" : "已绑定" + cards(u).size() + "张");
            return Resp.ok(m);
        });
        r.on(H + "/logo/updateLogo.do", q -> {
            Map<String, Object> u = user(q);
            if (u == null) return Resp.error(201, "请先登录");
            u.put("userheadPictureurl", q.param("user_headPicture_url"));
            return Resp.ok(null);
        });
        r.on(H + "/uc/changePassword.do", q -> {
            Map<String, Object> u = user(q);
            if (u == null) return Resp.error(201, "请先登录");
            if (empty(q.param("password"))) return Resp.error(201, "密码不能为空");
            u.put("password", q.param("password"));
            return Resp.ok(null);
        });
        // platform 0 = WeChat, 1 = QQ: drops that login (its openid) and answers the new flags (authorizeStr).
        r.on(H + "/authorize/unbind.do", q -> {
            Map<String, Object> u = user(q);
            int i = q.intParam("platform", -1);
            String[] ids = {"wx_openid", "qq_openid"};
            if (u == null || i < 0 || i > 1 || empty((String) u.get(ids[i]))) return Resp.error(201, "未绑定该账号");
            u.put(ids[i], "");
            u.put("authorizeStr", (empty((String) u.get(ids[0])) ? "0" : "1") + (empty((String) u.get(ids[1])) ? "0" : "1"));
            return Resp.ok(u.get("authorizeStr"));
        });
        // The invite QR code: a PNG of the user's invite code (the phone number), served at the URL handed out.
        r.on(H + "/uc/shareQRCode.do", q -> {
            Map<String, Object> u = user(q);
            if (u == null) return Resp.error(201, "请先登录");
            String path = "/qrcode/" + u.get("userphone") + ".png";
            r.on(path, q2 -> {
                BitMatrix m = new QRCodeWriter().encode(String.valueOf(u.get("userphone")), BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < m.getWidth(); x++) for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return Resp.file(png.toByteArray(), "image/png");
            });
            return Resp.ok("http://" + q.host() + path);
        });
        r.on(H + "/uc/getAppVersion.do", q -> {
            Map<String, Object> m = new HashMap<>();
            m.put("android", first("mine_app_version"));
            return Resp.ok(m);
        });
        // ---- bank cards ----
        r.on(H + "/uc/selectUserBankinfo.do", q -> Resp.ok(cards(user(q))));
        r.on(H + "/uc/addUserBankinfo.do", q -> {
            Map<String, Object> u = user(q);
            if (u == null) return Resp.error(201, "请先登录");
            if (empty(q.param("cardnumber")) || empty(q.param("accountname"))) return Resp.error(201, "请填写完整");
            Map<String, Object> c = new HashMap<>();
            c.put("userid", u.get("userid"));
            c.put("cardnumber", q.param("cardnumber").replace(" ", ""));
            c.put("accountname", q.param("accountname"));
            c.put("bankname", q.param("bankname"));
            c.put("isdel", 0);
            s.insert("mine_bankcard", c);
            return Resp.ok(null);
        });
        r.on(H + "/uc/updateUserBankIsdel.do", q -> {
            for (Map<String, Object> c : cards(user(q))) {
                if (String.valueOf(num(c.get("id"))).equals(q.param("id"))) {
                    c.put("isdel", q.intParam("isdel", 1));
                    return Resp.ok(null);
                }
            }
            return Resp.error(201, "银行卡不存在");
        });
        // ---- addresses ----
        r.on(H + "/address/getAddress.do", q -> Resp.ok(s.table("mine_address")));
        r.on(H + "/address/addAddress.do", q -> {
            if (empty(q.param("address_province")) || empty(q.param("address_others"))) return Resp.error(201, "请填写地址");
            Map<String, Object> a = new HashMap<>();
            for (String k : new String[]{"address_province", "address_city", "address_area", "address_others"}) a.put(k, q.param(k));
            s.insert("mine_address", a).put("address_id", a.get("id"));
            return Resp.ok(null);
        });
        r.on(H + "/address/delAddress.do", q -> s.delete("mine_address", "address_id", q.param("address_id"))
                ? Resp.ok(null) : Resp.error(201, "地址不存在"));
        // ---- favourites ----
        r.on(H + "/collect/getMyCollection.do", q -> {
            List<Map<String, Object>> all = s.table("mine_collection");
            Map<String, Object> m = new HashMap<>();
            m.put("totalCount", all.size());
            m.put("resultList", page(q, all, "page"));
            return Resp.ok(m);
        });
        r.on(H + "/collect/cancelBatChCollections.do", q -> {
            for (String id : csv(q.param("collectionIds"))) s.delete("mine_collection", "collection_id", id);
            return Resp.ok(null);
        });
        // ---- orders: type 1 ordertype 1 = logistics, type 1 ordertype 2 = purchase, type 2 = supply ----
        r.on(H + "/uc/getOrderList.do", q -> Resp.ok(page(q, orders(q), "page")));
        r.on(H + "/uc/getOrderInfo.do", q -> {
            for (Map<String, Object> o : orders(q)) if (String.valueOf(num(o.get("id"))).equals(q.param("id"))) return Resp.ok(o);
            return Resp.error(201, "订单不存在");
        });
        r.on(H + "/uc/getOrderDel.do", q -> {
            for (Map<String, Object> o : orders(q)) {
                if (String.valueOf(num(o.get("id"))).equals(q.param("id"))) {
                    s.table("mine_order").remove(o);
                    return Resp.ok(null);
                }
            }
            return Resp.error(201, "订单不存在");
        });
        r.on(H + "/logistics/getLogisticList.do", q -> {
            Map<String, Object> m = new HashMap<>();
            m.put("data", page(q, s.where("mine_logistics", "state", q.param("state")), "page"));
            return Resp.ok(m);
        });
        // ---- contracts: status 3 = all, 1 = in progress, 2 = completed ----
        r.on(H + "/sales/getSalesmaterials.do", q -> contracts(q, "mine_sales_contract"));
        r.on(H + "/sales/getSupplymaterials.do", q -> contracts(q, "mine_supply_contract"));
        r.on(H + "/sales/getSalesContract.do", q -> contract(q, "mine_sales_contract"));
        r.on(H + "/sales/getSupplyMess.do", q -> contract(q, "mine_supply_contract"));
        r.on(H + "/sales/showProducts.do", q -> {
            Map<String, Object> p = s.find("mine_contract_product", "id", q.param("id"));
            return p == null ? Resp.error(201, "商品不存在") : Resp.ok(p);
        });
        // ---- payment records (yw_state "1" unpaid / "0" paid, launch in epoch seconds) ----
        r.on("/paymentlist", q -> {
            long from = Long.parseLong(def(q.param("stime"), "0")), to = Long.parseLong(def(q.param("etime"), "" + Long.MAX_VALUE));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> p : s.where("mine_payment", "yw_state", q.param("yw_state"))) {
                long t = num(p.get("launch"));
                if (t >= from && t <= to) l.add(p);
            }
            return Resp.ok(page(q, l, "pageIndex"));
        });
        r.on("/paymentview", q -> {
            Map<String, Object> p = s.find("mine_payment", "id", q.param("id"));
            return p == null ? Resp.error(201, "记录不存在") : Resp.ok(p);
        });
        // ---- goods ----
        r.on(H + "/goods/getProductsByName.do", q -> {
            Map<Object, Map<String, Object>> types = new LinkedHashMap<>();
            Map<String, Object> u = user(q);
            for (Map<String, Object> g : s.where("mine_goods", "user_id", u == null ? null : u.get("userid"))) {
                Map<String, Object> t = types.get(g.get("type_id"));
                if (t == null) {
                    types.put(g.get("type_id"), t = new LinkedHashMap<>());
                    t.put("title", g.get("product_category"));
                    t.put("type_id", g.get("type_id"));
                    t.put("goods", new ArrayList<>());
                }
                ((List<Object>) t.get("goods")).add(g);
            }
            return Resp.ok(new ArrayList<>(types.values()));
        });
        r.on(H + "/goods/addGoods.do", q -> {
            if (empty(q.param("product_name")) || empty(q.param("picture"))) return Resp.error(201, "请填写商品信息");
            Map<String, Object> g = new HashMap<>(q.params());
            g.put("type_id", q.param("product_goods_type"));
            g.put("product_picture_one", csv(q.param("picture")).get(0));
            Map<String, Object> u = user(q);
            if (u != null) for (String[] f : new String[][]{{"user_id", "userid"}, {"user_name", "username"}, {"user_phone", "userphone"},
                    {"user_headPicture_url", "userheadPictureurl"}}) g.put(f[0], u.get(f[1]));
            s.insert("mine_goods", g).put("product_id", g.get("id"));
            Map<String, Object> m = new HashMap<>();
            m.put("id", g.get("product_id"));
            m.put("product_name", g.get("product_name"));
            return Resp.ok(m);
        });
        r.on(H + "/goods/delGoods.do", q -> {
            for (String id : csv(q.param("id"))) s.delete("mine_goods", "product_id", id);
            return Resp.ok(null);
        });
        // ---- my publications: type / status 0 = in progress, otherwise ended ----
        r.on(H + "/myRequirement/getMyRequirement.do", q -> Resp.ok(page(q, mine(q, 0, q.param("type")), "page")));
        r.on(H + "/purchase/getMySupply.do", q -> Resp.ok(page(q, mine(q, 1, q.param("type")), "page")));
        r.on(H + "/service/getMyServices.do", q -> Resp.ok(page(q, mine(q, 2, q.param("status")), "page")));
        r.on(H + "/youxuan/getMyServiceRequire.do", q -> Resp.ok(page(q, mine(q, 3, q.param("status")), "page")));
        r.on(H + "/myRequirement/closeRequirement.do", q -> close(KINDS[0], q.param("post_id")));
        r.on(H + "/purchase/closeMySupply.do", q -> close(KINDS[1], q.param("supply_id")));
        r.on(H + "/service/closeService.do", q -> close(KINDS[2], q.param("serviceId")));
        r.on(H + "/youxuan/closeServiceRequire.do", q -> close(KINDS[3], q.param("serviceId")));
        r.on(H + "/homePage/delMessByType.do", q -> {
            int t = q.intParam("type", 0);
            if (t < 1 || t > 4) return Resp.error(201, "类型错误");
            return s.delete(KINDS[t - 1][0], KINDS[t - 1][1], q.param("id")) ? Resp.ok(null) : Resp.error(201, "信息不存在");
        });
        r.on(H + "/youxuan/getUserAllPublish.do", q -> Resp.ok(page(q, allPublish(q, q.param("status")), "page")));
        // ---- service channels, interests, certification ----
        r.on(H + "/uc/getContactService.do", q -> Resp.ok(s.table("mine_contact_service")));
        r.on(H + "/cs/getCustomerService.do", q -> Resp.ok(s.table("mine_custom_service")));
        r.on(H + "/domain/getUserInterest.do", q -> Resp.ok(Arrays.asList(
                s.where("mine_interest", "type", 1), s.where("mine_interest", "type", 2))));
        r.on(H + "/domain/bindingUserInterest.do", q -> {
            List<Map<String, Object>> l = new Gson().fromJson(q.param("content"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            for (Map<String, Object> i : l) {
                Map<String, Object> row = s.find("mine_interest", "domain_id", i.get("domain_id"));
                if (row != null) row.put("is_select", num(i.get("is_select")));
            }
            return Resp.ok(null);
        });
        r.on(H + "/uc/getSupplyMess.do", q -> Resp.ok(record("mine_supply_mess", "supply_id", q)));
        r.on(H + "/uc/addSupplyMess.do", q -> saveRecord("mine_supply_mess", "supply_id", q, "corporation_name"));
        r.on(H + "/uc/changeSupplyMess.do", q -> saveRecord("mine_supply_mess", "supply_id", q, "corporation_name"));
        r.on(H + "/myBusniessCard/getSupplyBusniessCard.do", q -> Resp.ok(record("mine_business_card", "id", q)));
        r.on(H + "/myBusniessCard/addSupplyBusniessCard.do", q -> saveRecord("mine_business_card", "id", q, "name"));
        r.on(H + "/myBusniessCard/changeSupplyBusniessCard.do", q -> saveRecord("mine_business_card", "id", q, "name"));
        // ---- the mall's order list (SC orders of kdb): state 0 all, 1 without refunds, 2 refunds ----
        r.on("/index/order/indexCustomer", q -> {
            Map<String, Object> ku = s.find("kdb_users", "token", q.param("token"));
            if (ku == null) return Resp.error(401, "请先登录");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : s.where("kdb_mall_orders", "user_id", ku.get("id"))) {
                boolean refund = num(o.get("status")) == 3;
                if ("0".equals(q.param("state")) || refund == "2".equals(q.param("state"))) l.add(o);
            }
            Map<String, Object> m = new HashMap<>();
            m.put("data", page(q, l, "page"));
            return Resp.ok(m);
        });
    }

    private Map<String, Object> user(Req q) {
        return LoginRoutes.user(s, q);
    }

    private List<Map<String, Object>> cards(Map<String, Object> u) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (u == null) return l;
        for (Map<String, Object> c : s.where("mine_bankcard", "userid", u.get("userid"))) if (num(c.get("isdel")) == 0) l.add(c);
        return l;
    }

    private List<Map<String, Object>> orders(Req q) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : s.where("mine_order", "type", q.param("type"))) {
            if (q.param("ordertype") == null || q.param("ordertype").equals(String.valueOf(num(o.get("ordertype"))))) l.add(o);
        }
        return l;
    }

    private Object contracts(Req q, String table) {
        List<Map<String, Object>> l = "3".equals(q.param("status")) ? s.table(table) : s.where(table, "state", q.param("status"));
        Map<String, Object> m = new HashMap<>();
        m.put("sales", page(q, l, "page"));
        return Resp.ok(m);
    }

    private Object contract(Req q, String table) {
        Map<String, Object> c = s.find(table, "id", q.param("id"));
        if (c == null) return Resp.error(201, "合同不存在");
        Map<String, Object> m = new HashMap<>();
        m.put("baseMess", c.get("baseMess"));
        m.put("tempProduct", c.get("products"));
        return Resp.ok(m);
    }

    /**
     * The signed-in user's posts of KINDS[k], in progress (want "0", state 0) or ended, newest first, with the
     * pictures as lists and the names the "my" lists read.
     */
    private List<Map<String, Object>> mine(Req q, int k, String want) {
        Map<String, Object> u = user(q);
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> row : s.where(KINDS[k][0], "user_id", u == null ? null : u.get("userid"))) {
            if ((num(row.get(KINDS[k][3])) == 0) != "0".equals(want)) continue;
            Map<String, Object> m = new HashMap<>(row);
            List<Object> pics = new ArrayList<>();
            for (Object url : HomeRoutes.urls(row)) pics.add(Collections.singletonMap("thumbnail_pic", url));
            m.put("pic_urls", pics);
            m.put("image", pics.isEmpty() ? "" : HomeRoutes.urls(row).get(0));
            if (k == 0) m.put("postTime", row.get("post_time"));
            if (k == 0) m.put("deliverTime", row.get("end_time"));
            if (k == 1) m.put("start_time", row.get("post_time"));
            if (k == 1) m.put("arrayList", pics);
            l.add(m);
        }
        l.sort((a, b) -> String.valueOf(b.get("post_time")).compareTo(String.valueOf(a.get("post_time"))));
        return l;
    }

    private Object close(String[] kind, String id) {
        Map<String, Object> row = s.find(kind[0], kind[1], id);
        if (row == null) return Resp.error(201, "信息不存在");
        row.put(kind[3], 1);
        return Resp.ok(null);
    }

    /** Every publication as ManagePublishResponse rows: publish_type 0 service, 1 service demand, 2 demand, 3 supply. */
    private List<Map<String, Object>> allPublish(Req q, String status) {
        List<Map<String, Object>> l = new ArrayList<>();
        int[] kinds = {2, 3, 0, 1};
        for (int t = 0; t < kinds.length; t++) {
            String[] kind = KINDS[kinds[t]];
            for (Map<String, Object> m : mine(q, kinds[t], status)) {
                m.put("publish_type", t);
                m.put("publish_id", m.get(kind[1]));
                m.put("title", m.get(kind[2]));
                m.put("status", num(m.get(kind[3])));
                m.put("check_status", num(m.get("checkType")));
                l.add(m);
            }
        }
        return l;
    }

    /** The user's one record (certification, business card), or a blank one with id "0". */
    private Map<String, Object> record(String table, String key, Req q) {
        Map<String, Object> u = user(q);
        Map<String, Object> r = u == null ? null : s.find(table, "userid", u.get("userid"));
        if (r != null) return r;
        Map<String, Object> blank = new HashMap<>();
        blank.put(key, "0");
        return blank;
    }

    private Object saveRecord(String table, String key, Req q, String required) {
        Map<String, Object> u = user(q);
        if (u == null) return Resp.error(201, "请先登录");
        if (empty(q.param(required))) return Resp.error(201, "请填写完整");
        Map<String, Object> r = s.find(table, "userid", u.get("userid"));
        if (r == null) {
            r = new HashMap<>();
            r.put("userid", u.get("userid"));
            s.insert(table, r).put(key, r.get("id"));
        }
        for (Map.Entry<String, String> e : q.params().entrySet()) if (!e.getKey().equals(key)) r.put(e.getKey(), e.getValue());
        return Resp.ok(null);
    }

    private Map<String, Object> first(String table) {
        List<Map<String, Object>> t = s.table(table);
        return t.isEmpty() ? null : t.get(0);
    }

    private static List<Map<String, Object>> page(Req q, List<Map<String, Object>> all, String pageParam) {
        return Store.page(all, q.intParam(pageParam, 1), q.intParam("pageSize", 20));
    }

    private static List<String> csv(String v) {
        return v == null || v.isEmpty() ? new ArrayList<String>() : Arrays.asList(v.split(","));
    }

    private static long num(Object v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String def(String v, String d) {
        return empty(v) ? d : v;
    }
}
