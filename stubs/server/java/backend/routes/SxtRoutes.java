// Backend stand-in routes for trade settlement (SxtAPI, and WebAPI's getFunctionOpen): one settlement
// account (sxt_account) with its records, cards, settlements, receipts and orders, all from the store.
package backend.routes;

import backend.Req;
import backend.Resp;
import backend.Router;
import backend.Routes;
import backend.Store;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SxtRoutes implements Routes {
    private Router r;
    private Store s;

    @Override
    public void register(Router router) {
        r = router;
        s = router.store();
        r.on("/hzxf/uc/getFunctionOpen.do", q -> Resp.ok(s.table("sxt_functions")));
        r.on("/getUserTypes", q -> Resp.ok(row("code", account().get("receipt_user_type"))));
        r.on("/IdentityTypes", q -> Resp.ok(identity()));
        r.on("/CompanyNames", q -> Resp.ok(account()));
        r.on("/Quotas", q -> Resp.ok(quotas()));
        r.on("/AddQuotas", q -> {
            BigDecimal m = amount(q.param("apply_money"));
            if (m == null) return Resp.error(400, "请输入正确的金额");
            return Resp.ok(s.insert("sxt_quota_applies", row("apply_money", m.toPlainString(), "time", now())));
        });
        r.on("/ExchangeBanks", q -> Resp.ok(s.table("sxt_exchange_banks")));
        r.on("/ExchangeCurrents", q -> Resp.ok(s.table("sxt_currencies")));
        r.on("/getCompanys", q -> Resp.ok(s.table("sxt_companies")));
        r.on("GET", "/AddBanks", q -> Resp.ok(s.table("sxt_banks")));
        r.on("POST", "/AddBanks", this::addBank);
        r.on("/BankAccounts", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> b : s.table("sxt_banks"))
                l.add(row("bankId", b.get("bank_id"), "bankName", b.get("bank_name"), "bankAccountNo", b.get("bank_account_no"),
                        "coinCode", b.get("coin_code"), "coinName", b.get("currency_name"), "money", b.get("money"), "logo_pic", b.get("logo_pic")));
            return Resp.ok(l);
        });
        r.on("/Rates", q -> {
            Map<String, Object> rate = s.find("sxt_rates", "coinCode", q.param("coinCode"));
            return rate == null ? Resp.error(404, "no rate") : Resp.ok(rate);
        });
        r.on("GET", "/SettlementExchanges", q -> Resp.ok(page(q, between(s.table("sxt_settlements"), "time", q))));
        r.on("POST", "/SettlementExchanges", this::settle);
        r.on("/DelExchanges", q -> s.delete("sxt_settlements", "id", q.param("id")) ? Resp.ok(null) : Resp.error(404, "not found"));
        record("/MerchantRecords", "/MerchantRecordUpdates", "sxt_merchant_records");
        record("/OverseasRecords", "/OverseasRecordUpdates", "sxt_overseas_records");
        r.on("/UploadFiles", q -> Resp.ok(row("url", url(q.file("file")))));
        r.on("/UploadMoreFiles", q -> {
            StringBuilder b = new StringBuilder();
            for (Req.Part p : q.files()) b.append(b.length() == 0 ? "" : "|").append(url(p));
            return Resp.ok(b.toString());
        });
        r.on("/getOrderTypes", q -> Resp.ok(s.where("sxt_order_types", "type", q.param("type"))));
        r.on("/getOrders/", q -> Resp.ok(page(q, s.table("sxt_orders"))));
        r.on("GET", "/getOrders", q -> {
            String key = q.param("search") == null ? "" : q.param("search");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : s.table("sxt_orders"))
                if (String.valueOf(o.get("complete_code")).contains(key) || String.valueOf(o.get("contract")).contains(key)) l.add(o);
            return Resp.ok(page(q, l));
        });
        r.on("POST", "/getOrders", q -> {
            Map<String, Object> o = s.insert("sxt_orders", order(q, row("status", 0, "create_time", now())));
            o.put("complete_code", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.get("id"));
            orderRoute(o);
            return Resp.ok(null);
        });
        for (Map<String, Object> o : s.table("sxt_orders")) orderRoute(o);
        r.on("GET", "/exchangeAudits", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> a : page(q, between(s.table("sxt_receipts"), "create_time", q))) l.add(receipt(a));
            return Resp.ok(l);
        });
        r.on("POST", "/exchangeAudits", q -> {
            if (empty(q.param("number")) || empty(q.param("order_code"))) return Resp.error(400, "参数不完整");
            Map<String, Object> bank = s.find("sxt_exchange_banks", "id", q.param("bank_id"));
            Map<String, Object> a = s.insert("sxt_receipts", row("number", q.param("number"), "type", q.param("type"), "status", "0",
                    "order_code", q.param("order_code"), "username", account().get("company_name"),
                    "bank_name", bank == null ? "" : bank.get("value"), "create_time", now()));
            receiptRoute(a);
            return Resp.ok(null);
        });
        for (Map<String, Object> a : s.table("sxt_receipts")) receiptRoute(a);
    }

    private Map<String, Object> account() {
        return s.table("sxt_account").get(0);
    }

    /** The filing type and state follow the stored record; unlockCode is the account's. */
    private Map<String, Object> identity() {
        Map<String, Object> m = latest("sxt_merchant_records"), o = latest("sxt_overseas_records");
        Map<String, Object> rec = m != null ? m : o;
        return row("typeCode", m != null ? 2 : o != null ? 3 : 0, "state", rec == null ? 0 : rec.get("stateCode"),
                "unlockCode", account().get("unlockCode"));
    }

    /** quota: the credit line; jh_quota: sum settled; my_quota: credit line less the day's settlements. */
    private Map<String, Object> quotas() {
        BigDecimal done = BigDecimal.ZERO, day = BigDecimal.ZERO;
        String today = now().substring(0, 10);
        for (Map<String, Object> t : s.table("sxt_settlements")) {
            BigDecimal a = new BigDecimal(String.valueOf(t.get("settle_amount")));
            if (String.valueOf(t.get("time")).startsWith(today)) day = day.add(a);
            if ("0".equals(String.valueOf(t.get("code")))) done = done.add(a);
        }
        BigDecimal quota = new BigDecimal(String.valueOf(account().get("quota")));
        return row("quota", quota.toPlainString(), "jh_quota", done.toPlainString(), "my_quota", quota.subtract(day).toPlainString());
    }

    private Object addBank(Req q) {
        if (empty(q.param("bankAccountNo"))) return Resp.error(400, "请输入银行卡号");
        Map<String, Object> bank = s.find("sxt_exchange_banks", "id", q.param("bankId"));
        return Resp.ok(s.insert("sxt_banks", row("bank_id", q.param("bankId"), "bank_name", q.param("bankName"),
                "coin_code", q.param("coinCode"), "currency_name", q.param("coinCodeName"), "bank_account_no", q.param("bankAccountNo"),
                "account_name", q.param("account_name"), "company_name", account().get("company_name"), "money", "0",
                "logo_pic", bank == null ? "" : bank.get("logo_pic"), "state", "审核中")));
    }

    private Object settle(Req q) {
        BigDecimal m = amount(q.param("settleAmount"));
        if (m == null) return Resp.error(400, "请输入正确的金额");
        if (m.compareTo(new BigDecimal(String.valueOf(quotas().get("my_quota")))) > 0) return Resp.error(400, "可用额度不足");
        Map<String, Object> rate = s.find("sxt_rates", "coinCode", q.param("coinCode"));
        if (rate == null) return Resp.error(404, "no rate");
        BigDecimal rt = new BigDecimal(String.valueOf(rate.get("rate")));
        return Resp.ok(s.insert("sxt_settlements", row("code", "1", "settle_amount", m.toPlainString(), "coin_code", q.param("coinCode"),
                "coin_name", q.param("coinName"), "bank_name", q.param("bankName"), "bank_account_no", q.param("bankAccountNo"),
                "rate", rt.toPlainString(), "rmb_amount", m.multiply(rt).toPlainString(), "time", now())));
    }

    /** GET: {stateCode, data} of the latest record; POST: a new record in review; update: the record again in review. */
    private void record(String path, String update, String table) {
        r.on("GET", path, q -> {
            Map<String, Object> rec = latest(table);
            return Resp.ok(rec == null ? row("stateCode", 0) : row("stateCode", rec.get("stateCode"), "data", rec));
        });
        r.on("POST", path, q -> Resp.ok(s.insert(table, fields(q, row("stateCode", 2)))));
        r.on("POST", update, q -> {
            Map<String, Object> rec = latest(table);
            return rec == null ? Resp.error(404, "no record") : Resp.ok(s.update(table, rec.get("id"), fields(q, row("stateCode", 2))));
        });
    }

    private Map<String, Object> latest(String table) {
        List<Map<String, Object>> t = s.table(table);
        return t.isEmpty() ? null : t.get(t.size() - 1);
    }

    private void orderRoute(Map<String, Object> o) {
        String p = "/getOrders/" + o.get("id");
        r.on("GET", p, q -> Resp.ok(s.find("sxt_orders", "id", o.get("id"))));
        r.on("PUT", p, q -> Resp.ok(s.update("sxt_orders", o.get("id"), order(q, new HashMap<>()))));
    }

    /** The order's fields from the form; type names from the order types; the contract no. under its type's field. */
    private Map<String, Object> order(Req q, Map<String, Object> o) {
        fields(q, o).remove("token");
        boolean inspection = "2".equals(o.get("trade_order_type"));
        o.put("zhiding_order_code", inspection ? "" : o.get("contract"));
        o.put("shangjian_order_code", inspection ? o.get("contract") : "");
        name(o, "1", "declare_type");
        name(o, "2", "trade_order_type");
        name(o, "3", "order_type");
        return o;
    }

    private void name(Map<String, Object> o, String type, String field) {
        for (Map<String, Object> t : s.where("sxt_order_types", "type", type))
            if (String.valueOf(t.get("code")).equals(o.get(field))) o.put(field + "_name", t.get("msg"));
    }

    private void receiptRoute(Map<String, Object> a) {
        r.on("GET", "/exchangeAudits/" + a.get("id"), q -> Resp.ok(receipt(a)));
    }

    /** A receipt with its orders (order_code holds their codes joined by "|"). */
    private Map<String, Object> receipt(Map<String, Object> a) {
        Map<String, Object> out = new HashMap<>(a);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (String code : String.valueOf(a.get("order_code")).split("\\|")) {
            Map<String, Object> o = s.find("sxt_orders", "complete_code", code);
            if (o != null) orders.add(o);
        }
        out.put("order_data", orders);
        return out;
    }

    /** Rows whose date field falls in sTime..eTime (yyyy-MM-dd, either may be empty), newest first. */
    private static List<Map<String, Object>> between(List<Map<String, Object>> all, String field, Req q) {
        String from = q.param("sTime") == null ? "" : q.param("sTime"), to = q.param("eTime") == null ? "" : q.param("eTime");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : all) {
            String d = String.valueOf(t.get(field)).substring(0, 10);
            if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) l.add(0, t);
        }
        return l;
    }

    private static List<Map<String, Object>> page(Req q, List<Map<String, Object>> l) {
        return Store.page(l, q.intParam("page", 1), q.intParam("pageSize", 10));
    }

    private static Map<String, Object> fields(Req q, Map<String, Object> into) {
        into.putAll(q.params());
        return into;
    }

    private String url(Req.Part p) {
        return "http://trade.example/files/" + s.saveFile(p.filename, p.bytes);
    }

    private static BigDecimal amount(String v) {
        try {
            BigDecimal m = new BigDecimal(v.trim());
            return m.signum() > 0 ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
