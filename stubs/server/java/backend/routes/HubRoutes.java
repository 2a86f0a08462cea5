// Part of the backend stand-in (stubs/server): the hub's calls (home feed sections, unread counts, bookings,
// 优选, recommended apps and the packages they download).
package backend.routes;

import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubRoutes implements Routes {
    @Override
    public void register(Router r) {
        Store s = r.store();
        String h = "/hzxf";
        r.on(h + "/uc/getBanner.do", q -> Resp.ok(s.table("hub_banner")));
        // Headlines of the home feed: the newest first.
        r.on(h + "/homePage/getNews.do", q -> Resp.ok(Store.page(HomeRoutes.typed(s, newest(s.table("home_news"))), q.intParam("page", 1), q.intParam("pageSize", 6))));
        // The newest services: the hot services (and their consultants), and the services on offer.
        r.on(h + "/service/getNewServicesToApp.do", q -> Resp.ok(Store.page(newest(s.table("home_service")), 1, 6)));
        r.on(h + "/service/getNewServicesSupplyToPc.do", q -> Resp.ok(Store.page(newest(s.table("home_service")), 1, 6)));
        r.on(h + "/contract/getSalesContracts.do", q -> {
            Map<String, Object> d = new HashMap<>();
            d.put("contract", newest(s.table("hub_order")));
            return Resp.ok(d);
        });
        // 优选 (older page): the goods on the shelf, a strip of the first three above them; the recommended apps.
        r.on(h + "/prefer/getPreferProducts.do", q -> {
            List<Map<String, Object>> goods = s.where("mine_goods", "product_isgrounding", "1");
            Map<String, Object> d = new HashMap<>();
            d.put("top", Store.page(goods, 1, 3));
            d.put("bottom", goods);
            return Resp.ok(d);
        });
        r.on(h + "/uc/getAllAppMess.do", q -> Resp.ok(Collections.singletonMap("android", s.table("hub_app"))));
        // Downloads: each package the store names (recommended apps, app versions) at its URL's path.
        for (String[] t : new String[][] {{"hub_app", "url"}, {"mine_app_version", "download_url"}, {"kdb_version", "downloadUrl"}}) {
            for (Map<String, Object> row : s.table(t[0])) {
                String url = String.valueOf(row.get(t[1]));
                if (url.startsWith("http")) r.on(URI.create(url).getPath(), q -> Resp.json(row));
            }
        }
        r.on(h + "/service/subscribeService.do", q -> Resp.ok(s.insert("hub_subscribe", new HashMap<>(q.params()))));
        r.on(h + "/uc/getNotReadMessCount.do", q -> {
            Map<String, Object> d = new HashMap<>();
            d.put("unread_rongcloud_msg", s.where("hub_chat", "is_read", "0").size());
            d.put("unread_system_msg", s.where("home_message", "is_read", "0").size());
            return Resp.ok(d);
        });
        // System notices: marking read (ids joined by commas) and deleting (a JSON array of {id}).
        r.on(h + "/message/readBatchMessUpdate.do", q -> {
            for (String id : q.param("idStr").split(",")) if (!id.isEmpty()) s.update("home_message", id, Collections.singletonMap("is_read", "1"));
            return Resp.ok(null);
        });
        r.on(h + "/message/delMessageList.do", q -> {
            for (Map<String, Object> m : new Gson().<List<Map<String, Object>>>fromJson(q.param("message"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                s.delete("home_message", "id", String.valueOf(m.get("id")));
            }
            return Resp.ok(null);
        });
        // The Me page's icon grid: each group with its icons; an edit stores which are selected.
        r.on(h + "/myIcon/getMyIcon.do", q -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> g : s.table("hub_icon_group")) {
                Map<String, Object> m = new HashMap<>(g);
                m.put("cats", s.where("hub_icon", "group", g.get("id")));
                groups.add(m);
            }
            return Resp.ok(groups);
        });
        r.on(h + "/myIcon/updMyIcon.do", q -> {
            for (Map<String, Object> t : new Gson().<List<Map<String, Object>>>fromJson(q.param("types"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                s.update("hub_icon", (String) t.get("my_icon_id"), Collections.singletonMap("is_select", t.get("is_select")));
            }
            return Resp.ok(null);
        });
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return l;
    }
}
