// Part of the backend stand-in (stubs/server): the hub's trading calls (publish, lists, details, search, headlines).
package backend.routes;

import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeRoutes implements Routes {
    static final String IMG = "http://img.platform.example/";
    private Store store;

    @Override
    public void register(Router r) {
        store = r.store();
        String h = "/hzxf";
        // Image uploads go to several hard-coded hosts, all at "/": the body is the stored file name.
        r.on("POST", "/", req -> Resp.raw(save(req)));
        r.on(h + "/video/uploadfile.do", req -> {
            Map<String, Object> data = new HashMap<>();
            data.put("md5path", IMG + save(req));
            data.put("time_stamp", "0");
            return Resp.ok(data);
        });

        // Goods categories: a tree by "parent"; the list screens' tabs are the roots.
        r.on(h + "/goods/getProductCategorys.do", req -> Resp.ok(store.where("home_category", "parent",
                req.param("label_sys_id") == null ? "" : req.param("label_sys_id"))));
        r.on(h + "/goods/getGoodsType.do", req -> Resp.ok(store.where("home_category", "parent", "")));
        r.on(h + "/goods/getProductalls.do", req -> Resp.ok(tree("")));
        r.on(h + "/goods/getProductType.do", req -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : store.where("home_category", "parent", "")) l.add(row("id", c.get("label_sys_id"), "title", c.get("title")));
            return Resp.ok(l);
        });
        r.on(h + "/port/getPorts.do", req -> {
            List<Map<String, Object>> l = match(store.table("home_port"), req.param("selectMess"), "ename", "country");
            return Resp.ok(row("data", Store.page(l, req.intParam("page", 1), req.intParam("pageSize", 20))));
        });

        // Goods demands (publish type 1).
        r.on(h + "/homePage/toPublishRequirement.do", req -> publish(req, "home_demand", "post_id", "picUrlArray",
                "post_title", "title", "remark", "remark", "deliveryTime", "end_time", "product_type_one", "product_type_one"));
        r.on(h + "/homePage/showRequire.do", req -> list(req, "home_demand", "label_sys_id", req.param("label_sys_id"), "currentPage"));
        r.on(h + "/youxuan/showRequire.do", req -> list(req, "home_demand", "product_type_one", req.param("product_type"), "currentPage"));
        r.on(h + "/homePage/singleRequirementDetail.do", req -> detail("home_demand", "post_id", req.param("post_id"), 1));

        // Supply offers (publish type 2).
        r.on(h + "/homePage/toPublishSupply.do", req -> publish(req, "home_supply", "supply_id", "pic_urls",
                "supply_title", "title", "supply_descript", "remark", "end_time", "end_time", "product_type", "product_type"));
        r.on(h + "/homePage/showSupply.do", req -> list(req, "home_supply", "label_sys_id", req.param("label_sys_id"), "currentPage"));
        r.on(h + "/youxuan/showSupply.do", req -> list(req, "home_supply", "product_type", req.param("product_type"), "currentPage"));
        r.on(h + "/homePage/supplyDetail.do", req -> detail("home_supply", "supply_id", req.param("supply_id"), 2));

        // Provided services (3) and service demands (4).
        r.on(h + "/service/addService.do", req -> publish(req, "home_service", "id", "pic_urls",
                "title", "title", "remark", "remark", "end_time", "end_time", "service_type", "service_type"));
        r.on(h + "/service/getServices.do", req -> list(req, "home_service", "service_type_id", req.param("service_type_id"), "page"));
        r.on(h + "/service/getServiceDetail.do", req -> detail("home_service", "id", req.param("serviceId"), 3));
        r.on(h + "/youxuan/addService.do", req -> publish(req, "home_service_demand", "id", "pic_urls",
                "title", "title", "remark", "remark", "end_time", "end_time", "service_type", "service_type"));
        r.on(h + "/service/getServicesSupply.do", req -> list(req, "home_service_demand", "service_type_id", req.param("service_type_id"), "page"));
        // 优选: the service demands and services on offer, and all four kinds of posts in one list.
        r.on(h + "/youxuan/getServicesSupply.do", req -> list(req, "home_service_demand", null, null, "page"));
        r.on(h + "/youxuan/getServicesRequire.do", req -> list(req, "home_service", null, null, "page"));
        r.on(h + "/youxuan/getTotalMess.do", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            String[][] kinds = {{"home_demand", "post_id", "product_type_one"}, {"home_supply", "supply_id", "product_type"}, {"home_service", "id"}, {"home_service_demand", "id"}};
            for (int i = 0; i < kinds.length; i++) {
                for (Map<String, Object> p : store.table(kinds[i][0])) {
                    Map<String, Object> m = new LinkedHashMap<>(p);
                    m.put("publish_type", i + 1);
                    m.put("publish_id", p.get(kinds[i][1]));
                    if (kinds[i].length > 2) m.put("product_type_one", p.get(kinds[i][2]));
                    m.put("picList", urls(p));
                    all.add(m);
                }
            }
            all.sort((a, b) -> String.valueOf(b.get("post_time")).compareTo(String.valueOf(a.get("post_time"))));
            return Resp.ok(row("result", Store.page(all, req.intParam("page", 1), req.intParam("pageSize", 50))));
        });
        r.on(h + "/youxuan/getServiceDetail.do", req -> detail("home_service_demand", "id", req.param("serviceId"), 4));
        r.on(h + "/uc/getDefaultPic.do", req -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : store.where("home_default_pic", "service_id", req.param("service_id"))) l.add(p.get("url"));
            return Resp.ok(l);
        });
        r.on(h + "/service/getNewServiceTypeToApp.do", req -> {
            Map<Object, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> t : store.table("home_service_type")) {
                Map<String, Object> g = groups.get(t.get("group"));
                if (g == null) groups.put(t.get("group"), g = row("service_name", t.get("group"), "list", new ArrayList<>()));
                ((List<Object>) g.get("list")).add(t);
            }
            return Resp.ok(new ArrayList<>(groups.values()));
        });
        r.on(h + "/service/getOneServiceType.do", req -> Resp.ok(store.table("home_service_type")));
        r.on(h + "/service/getServiceType.do", req -> Resp.ok(store.table("home_service_type")));

        r.on(h + "/collect/addOrCancelCollection.do", req -> {
            store.delete("home_collect", "key", req.param("type") + ":" + req.param("publish_id"));
            if ("1".equals(req.param("add"))) {
                store.insert("home_collect", row("key", req.param("type") + ":" + req.param("publish_id"),
                        "publish_id", req.param("publish_id"), "type", req.param("type")));
            }
            return Resp.ok(null);
        });

        // Search over the four kinds of posts; each search is kept as history.
        r.on(h + "/homePage/getNewCommonClassify.do", req -> {
            List<Map<String, Object>> hist = new ArrayList<>(store.table("home_search_history"));
            Collections.reverse(hist);
            return Resp.ok(row("list", store.table("home_hot"), "listHistory",
                    Store.page(hist, 1, req.intParam("pageSize", 10))));
        });
        r.on(h + "/homePage/getCommonClassify.do", req -> Resp.ok(req.param("type") == null ? store.table("home_hot")
                : store.where("home_hot", "type", req.param("type"))));
        r.on(h + "/homePage/searchMessForAPP.do", req -> {
            String q = req.param("selectMess");
            store.delete("home_search_history", "classify_name", q);
            store.insert("home_search_history", row("classify_name", q));
            List<Map<String, Object>> all = new ArrayList<>();
            String[][] kinds = {{"home_demand", "post_id"}, {"home_supply", "supply_id"}, {"home_service", "id"}, {"home_service_demand", "id"}};
            for (int i = 0; i < kinds.length; i++) {
                for (Map<String, Object> p : match(store.table(kinds[i][0]), q, "title", "remark")) {
                    List<Object> pics = new ArrayList<>();
                    for (Object u : urls(p)) pics.add(row("ThumbnailPic", u));
                    all.add(row("id", p.get(kinds[i][1]), "title", p.get("title"), "remark", p.get("remark"), "user_name", p.get("user_name"),
                            "count", p.get("count"), "time", p.get("end_time"), "publishType", i + 1, "pictures", pics));
                }
            }
            return Resp.ok(row("total", String.valueOf(all.size()),
                    "result", Store.page(all, req.intParam("page", 1), req.intParam("pageSize", 20))));
        });
        r.on(h + "/message/getMessList.do", req -> {
            List<Map<String, Object>> l = new ArrayList<>(match(store.table("home_message"), req.param("mess"), "title", "message"));
            // A list of one kind (2 notices, 3 recommendations) when the request names it.
            if (req.param("type") != null) l.removeIf(m -> !req.param("type").equals(m.get("category")));
            Collections.reverse(l);
            return Resp.ok(Store.page(l, req.intParam("page", 1), req.intParam("pageSize", 50)));
        });
        r.on(h + "/message/readMess.do", req -> Resp.ok(store.update("home_message", req.param("id"), row("is_read", "1"))));

        // Headlines: types the user follows, news by type, publish, comments and the article page.
        r.on(h + "/news/getUserNewsType.do", req -> Resp.ok(store.table("home_news_type")));
        r.on(h + "/news/updUserSelectNewsType.do", req -> {
            for (Map<String, Object> t : new com.google.gson.Gson().<List<Map<String, Object>>>fromJson(req.param("types"),
                    new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {}.getType())) {
                Map<String, Object> row = store.find("home_news_type", "id", t.get("id"));
                if (row != null) row.put("is_select", ((Number) t.get("is_select")).intValue());
            }
            return Resp.ok(null);
        });
        r.on(h + "/news/getNews.do", req -> {
            String type = req.param("news_type_id");
            List<Map<String, Object>> l = new ArrayList<>(type == null || "0".equals(type) ? store.table("home_news") : store.where("home_news", "news_type", type));
            Collections.reverse(l);
            for (Map<String, Object> n : l) n.put("commentsCount", store.where("home_comment", "news_id", n.get("news_id")).size());
            return Resp.ok(Store.page(typed(store, l), req.intParam("page", 1), req.intParam("pageSize", 50)));
        });
        r.on(h + "/news/publishNews.do", req -> {
            Map<String, Object> u = user(req);
            Map<String, Object> n = new HashMap<>(req.params());
            n.put("type", req.intParam("type", 0));
            n.put("post_date", System.currentTimeMillis());
            n.put("user_id", u.get("user_id"));
            n.put("user_name", req.param("publisher") != null ? req.param("publisher") : u.get("user_name"));
            n.put("pic_urls", new ArrayList<>());
            Map<String, Object> added = store.insert("home_news", n);
            added.put("news_id", added.get("id"));
            return Resp.ok(null);
        });
        r.on(h + "/news/getComments.do", req -> {
            List<Map<String, Object>> l = new ArrayList<>(store.where("home_comment", "news_id", req.param("news_id")));
            Collections.reverse(l);
            return Resp.ok(row("totalCount", l.size(), "resultMap", Store.page(l, req.intParam("page", 1), req.intParam("pageSize", 20))));
        });
        r.on(h + "/news/addComments.do", req -> {
            Map<String, Object> u = user(req);
            store.insert("home_comment", row("news_id", req.param("news_id"), "content", req.param("content"), "post_time", System.currentTimeMillis(),
                    "user_id", u.get("user_id"), "user_name", u.get("user_name"), "user_headPicture_url", u.get("user_headPicture_url")));
            return Resp.ok(null);
        });
        r.on("/html/appNews.html", req -> {
            Map<String, Object> n = store.find("home_news", "news_id", req.param("newsId"));
            return Resp.raw(n == null ? "" : "<html><body><h3>" + n.get("title") + "</h3>" + n.get("content") + "</body></html>");
        });

        // Tools: exchange rates (type 0 top grid, 1 list), shipping companies, product lines.
        r.on(h + "/homePage/getRealTimeExchangeRate.do", req -> Resp.ok(store.where("home_rate", "top", req.intParam("type", 1) == 0 ? "1" : "0")));
        r.on(h + "/homePage/getShipInfo.do", req -> Resp.ok(store.table("home_ship")));
        r.on(h + "/buyer/getProductLine.do", req -> Resp.ok(store.table("home_product_line")));

        // The home feed's 服务信息 (service demands, services) and 商品信息 (goods demands, supplies) tabs,
        // and the newest supplies of a category.
        r.on(h + "/youxuan/getServicesSupplybyAPP.do", req -> list(req, "home_service_demand", null, null, "page"));
        r.on(h + "/youxuan/getServicesRequirebyAPP.do", req -> list(req, "home_service", null, null, "page"));
        r.on(h + "/youxuan/showRequirebyAPP.do", req -> list(req, "home_demand", null, null, "page"));
        r.on(h + "/youxuan/showSupplybyAPP.do", req -> list(req, "home_supply", null, null, "page"));
        r.on(h + "/homePage/showNewSupplyToPc.do", req -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> p : store.where("home_supply", "label_sys_id", req.param("label_sys_id"))) {
                Map<String, Object> m = new LinkedHashMap<>(p);
                m.put("pic_url", urls(p).isEmpty() ? "" : urls(p).get(0));
                l.add(0, m);
            }
            return Resp.ok(Store.page(l, 1, req.intParam("pageSize", 3)));
        });
    }

    /** The news rows, each with the name of its type. */
    static List<Map<String, Object>> typed(Store store, List<Map<String, Object>> news) {
        for (Map<String, Object> n : news) {
            Map<String, Object> t = store.find("home_news_type", "news_type_id", n.get("news_type"));
            n.put("news_type_name", t == null ? null : t.get("news_type_name"));
        }
        return news;
    }

    private String save(Req req) {
        Req.Part p = req.files().isEmpty() ? null : req.files().get(0);
        return p == null ? "" : store.saveFile(p.filename, p.bytes);
    }

    /** The signed-in user (LoginRoutes.user) in the fields the home area's rows carry. */
    private Map<String, Object> user(Req req) {
        Map<String, Object> u = LoginRoutes.user(store, req);
        return row("user_id", u.get("userid"), "user_name", u.get("username"), "user_phone", u.get("userphone"),
                "user_headPicture_url", u.get("userheadPictureurl"));
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private List<Map<String, Object>> tree(String parent) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : store.where("home_category", "parent", parent)) {
            Map<String, Object> m = new HashMap<>(c);
            m.remove("parent"); // the store's link; the bean's parent is a node the app sets itself
            m.put("child", tree(String.valueOf(c.get("label_sys_id"))));
            l.add(m);
        }
        return l;
    }

    private static List<Map<String, Object>> match(List<Map<String, Object>> rows, String q, String... fields) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            boolean hit = q == null || q.isEmpty();
            for (String f : fields) hit = hit || r.get(f) != null && String.valueOf(r.get(f)).contains(q);
            if (hit) l.add(r);
        }
        return l;
    }

    /** Newest first; an empty filter value lists everything. */
    private Object list(Req req, String table, String field, String value, String pageParam) {
        List<Map<String, Object>> l = new ArrayList<>(value == null ? store.table(table) : store.where(table, field, value));
        Collections.reverse(l);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Store.page(l, req.intParam(pageParam, 1), req.intParam("pageSize", 50))) out.add(withPics(p));
        return Resp.ok(out);
    }

    /** Code 205 when the post is gone; collectStatus from the user's favourites. */
    private Object detail(String table, String idField, String id, int type) {
        Map<String, Object> p = store.find(table, idField, id);
        if (p == null) return Resp.error(205, "信息不存在");
        Map<String, Object> d = withPics(p);
        d.put("trade", row("budget", p.get("budget"), "post_address", p.get("post_address"), "post_method", p.get("post_method"),
                "defray_method", p.get("defray_method"), "pay_method", p.get("pay_method"), "port_start", p.get("port_start"), "port_end", p.get("port_end")));
        d.put("collectStatus", store.find("home_collect", "key", type + ":" + id) == null ? 0 : 1);
        return Resp.ok(d);
    }

    private Map<String, Object> withPics(Map<String, Object> p) {
        Map<String, Object> d = new LinkedHashMap<>(p);
        List<Object> pics = new ArrayList<>();
        for (Object u : urls(p)) pics.add(row("thumbnail_pic", u));
        d.put("pic_urls", pics);
        return d;
    }

    static List<Object> urls(Map<String, Object> p) {
        List<Object> l = new ArrayList<>();
        Object names = p.get("pics");
        if (names != null) for (String n : String.valueOf(names).split(",")) if (!n.isEmpty()) l.add(n.startsWith("http") ? n : IMG + n);
        return l;
    }

    /**
     * Adds a post (a resend too), or changes the one whose id the request names (edit). The form's fields
     * are kept as sent; pairs of (form name, list name) also fill the names the lists read.
     */
    private Object publish(Req req, String table, String idField, String picField, String... alias) {
        Map<String, Object> p = new LinkedHashMap<>(req.params());
        p.put("pics", req.param(picField));
        for (int i = 0; i < alias.length; i += 2) p.put(alias[i + 1], req.param(alias[i]));
        Map<String, Object> goods = store.find("mine_goods", "product_id", req.param("product_id"));
        if (goods != null) p.put("product_name", goods.get("product_name"));
        p.put("post_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        String id = "1".equals(req.param("resendType")) ? null : req.param(idField); // a resend publishes it again
        if (id != null && store.find(table, idField, id) != null) {
            store.find(table, idField, id).putAll(p);
            return Resp.ok(null);
        }
        Map<String, Object> u = user(req);
        for (String k : new String[] {"user_id", "user_name", "user_phone", "user_headPicture_url"}) p.put(k, u.get(k));
        p.put("count", "0");
        p.remove("id");
        Map<String, Object> added = store.insert(table, p);
        added.put(idField, added.get("id"));
        return Resp.ok(null);
    }
}
