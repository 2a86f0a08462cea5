// Part of the backend stand-in (stubs/server): the core layer's calls.
package backend.routes;

import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreRoutes implements Routes {
    @Override
    public void register(Router r) {
        Store store = r.store();
        // The user's job title and introduction: type 1 reads them, type 2 saves them.
        r.on("/hzxf/uc/getUserinfo.do", req -> {
            Object uid = LoginRoutes.user(store, req).get("userid");
            List<Map<String, Object>> jobs = store.where("core_job", "user_id", uid);
            if (!"2".equals(req.param("type"))) {
                return Resp.ok(jobs);
            }
            // The job editor sends one field at a time: position or introduction.
            Map<String, Object> job = new HashMap<>();
            for (String k : new String[]{"position", "introduction"}) {
                String v = req.param(k);
                if (v != null && !v.isEmpty()) job.put(k, v);
            }
            if (job.isEmpty()) {
                return Resp.error(201, "职位不能为空");
            }
            if (jobs.isEmpty()) {
                job.put("user_id", uid);
                store.insert("core_job", job);
            } else {
                store.update("core_job", jobs.get(0).get("id"), job);
            }
            return Resp.ok(null);
        });
    }
}
