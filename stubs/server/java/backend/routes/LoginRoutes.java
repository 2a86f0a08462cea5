// Backend stand-in routes of the login area: password / SMS-code / third-party login, registration,
// binding, forgotten password. Users live in table login_user (password = md5 as the app sends it);
// each SMS sent is kept in table login_sms {phone, code, checked} (the outbox a test reads); the user last
// signed in is the one row of table login_session. WeChat's sign-in API (api.weixin.qq.com) answers from
// table login_wx_code {code, openid, nickname, headimgurl}: the codes the WeChat app gave (rows put by
// whoever plays the WeChat app), each exchanged for a token that opens the user's info.
package backend.routes;

import backend.*;
import java.util.*;

public class LoginRoutes implements Routes {
    private static final String U = "login_user", SMS = "login_sms", SESSION = "login_session", WX = "login_wx_code";
    private Store s;
    private final Random random = new Random();

    public void register(Router r) {
        s = r.store();
        r.on("/hzxf/uc/v2/login.do", q -> {
            Map<String, Object> u = byName(q.param("username"));
            if (u == null || !String.valueOf(u.get("password")).equals(q.param("password")))
                return Resp.error(201, "用户名或密码错误");
            return login(u);
        });
        r.on("/hzxf/uc/v2/getLoginVerifyCode.do", q -> s.find(U, "userphone", q.param("phone")) == null
                ? Resp.error(201, "该手机号未注册") : send(q));
        r.on("/hzxf/uc/v2/vercode_login.do", q -> {
            Map<String, Object> u = s.find(U, "userphone", q.param("phone"));
            if (!check(q)) return Resp.error(201, "验证码错误");
            return u == null ? Resp.error(201, "该手机号未注册") : login(u);
        });
        r.on("/hzxf/uc/v2/registerSMSVerification.do", q -> s.find(U, "userphone", q.param("phone")) != null
                ? Resp.error(201, "该手机号已注册") : send(q));
        r.on("/hzxf/authorize/v2/sentSMS.do", this::send);
        r.on("/hzxf/uc/v2/getBackSMSVerification.do", q -> s.find(U, "userphone", q.param("phone")) == null
                ? Resp.error(201, "该手机号未注册") : send(q));
        r.on("/hzxf/uc/v2/checkCode.do", q -> check(q) ? Resp.ok(q.param("phone")) : Resp.error(201, "验证码错误"));
        r.on("/hzxf/authorize/v2/checkCode.do", q -> {
            if (!check(q)) return Resp.error(201, "验证码错误");
            Map<String, Object> u = s.find(U, "userphone", q.param("phone"));
            if (u == null) return Resp.ok(q.param("phone"));
            u.put("0".equals(q.param("platform")) ? "wx_openid" : "qq_openid", q.param("openid"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 205);
            m.put("msg", "该手机号已注册，已绑定");
            signIn(u);
            m.put("data", auth(view(u)));
            return Resp.json(m);
        });
        r.on("/hzxf/uc/v2/reg.do", q -> reg(q, null));
        r.on("/hzxf/authorize/v2/reg.do", q -> reg(q, "0".equals(q.param("platform")) ? "wx_openid" : "qq_openid"));
        r.on("/hzxf/authorize/v2/login.do", q -> {
            String openid = q.param("openid");
            Map<String, Object> u = openid == null || openid.isEmpty() ? null
                    : s.find(U, "0".equals(q.param("platform")) ? "wx_openid" : "qq_openid", openid);
            if (u != null) signIn(u);
            return Resp.ok(auth(u == null ? null : view(u)));
        });
        // Answers from the stored code row alone. The appid, secret and grant_type arguments that
        // WeChat checks are ignored. A code can be exchanged again and again here, each time
        // replacing the row's token, whereas WeChat accepts each code only once and rejects it
        // after a few minutes. The answer also lacks the refresh_token that WeChat returns.
        r.on("/sns/oauth2/access_token", q -> {
            Map<String, Object> c = s.find(WX, "code", q.param("code"));
            if (c == null) return wxError(40029, "invalid code");
            c.put("access_token", "wxat-" + UUID.randomUUID());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("access_token", c.get("access_token"));
            // The token stored here never expires, though the answer gives WeChat's 7200 seconds.
            m.put("expires_in", 7200);
            m.put("openid", c.get("openid"));
            m.put("scope", "snsapi_userinfo");
            return Resp.json(m);
        });
        // Answers with only openid, nickname and headimgurl. WeChat's user-info answer also
        // carries sex, province, city, country and privilege.
        r.on("/sns/userinfo", q -> {
            Map<String, Object> c = s.find(WX, "access_token", q.param("access_token"));
            if (c == null || !String.valueOf(c.get("openid")).equals(q.param("openid")))
                return wxError(40001, "invalid credential, access_token is invalid or not latest");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("openid", c.get("openid"));
            m.put("nickname", c.get("nickname"));
            m.put("headimgurl", c.get("headimgurl") == null ? "" : c.get("headimgurl"));
            return Resp.json(m);
        });
        r.on("/hzxf/uc/getBackPassword.do", q -> {
            Map<String, Object> u = s.find(U, "userphone", q.param("phone"));
            if (u == null || !verified(q.param("phone"))) return Resp.error(201, "请先验证手机号");
            u.put("password", q.param("password"));
            s.delete(SMS, "phone", q.param("phone"));
            return Resp.ok(q.param("phone"));
        });
        r.on("/hzxf/uc/updUserName.do", q -> {
            Map<String, Object> u = user(s, q);
            if (u == null) return Resp.error(201, "请先登录");
            u.put("username", q.param("newUserName"));
            return Resp.ok(null);
        });
        r.on("/hzxf/uc/refreshUserMess.do", q -> {
            Map<String, Object> u = user(s, q);
            return u == null ? Resp.error(201, "请先登录") : Resp.ok(view(u));
        });
    }

    private Map<String, Object> byName(String name) {
        Map<String, Object> u = s.find(U, "username", name);
        return u != null ? u : s.find(U, "userphone", name);
    }

    /**
     * The app user a request is for (the login, mine, home and core routes ask here): the one its
     * userCenterToken, sxyxUserToken, token, ucenterid or user_id names, else the one last signed in, else the
     * first stored user (most of the app's calls carry no identity).
     */
    static Map<String, Object> user(Store s, Req q) {
        for (String k : new String[]{"userCenterToken", "sxyxUserToken", "token", "ucenterid", "user_id"}) {
            Map<String, Object> u = q.param(k) == null ? null : s.find(U, "user_id".equals(k) ? "userid" : k, q.param(k));
            if (u != null) return u;
        }
        List<Map<String, Object>> t = s.table(SESSION).isEmpty() ? s.table(U) : s.table(SESSION);
        return t.isEmpty() ? null : t.get(0);
    }

    private void signIn(Map<String, Object> u) {
        s.table(SESSION).clear();
        s.table(SESSION).add(u);
    }

    private Resp login(Map<String, Object> u) {
        signIn(u);
        return Resp.ok(view(u));
    }

    private static Map<String, Object> view(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("password");
        // the bound third-party logins: index 0 WeChat, index 1 QQ, "1" when its openid is stored
        String wx = (String) u.get("wx_openid"), qq = (String) u.get("qq_openid");
        v.put("authorizeStr", (wx == null || wx.isEmpty() ? "0" : "1") + (qq == null || qq.isEmpty() ? "0" : "1"));
        return v;
    }

    private static Map<String, Object> auth(Map<String, Object> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("related", user != null);
        m.put("loginMess", user);
        return m;
    }

    /** WeChat's error form. */
    private static Resp wxError(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return Resp.json(m);
    }

    private Resp send(Req q) {
        String phone = q.param("phone");
        if (phone == null || phone.isEmpty()) return Resp.error(201, "请输入手机号");
        s.delete(SMS, "phone", phone);
        Map<String, Object> m = new HashMap<>();
        m.put("phone", phone);
        m.put("code", String.valueOf(1000 + random.nextInt(9000)));
        m.put("checked", false);
        s.insert(SMS, m);
        return Resp.ok(phone);
    }

    /** The code is the last one sent to the phone; a match marks the phone as checked. */
    private boolean check(Req q) {
        Map<String, Object> m = s.find(SMS, "phone", q.param("phone"));
        if (m == null || !String.valueOf(m.get("code")).equals(q.param("code"))) return false;
        m.put("checked", true);
        return true;
    }

    private boolean verified(String phone) {
        Map<String, Object> m = s.find(SMS, "phone", phone);
        return m != null && Boolean.TRUE.equals(m.get("checked"));
    }

    private Resp reg(Req q, String openidField) {
        String phone = q.param("phone"), name = q.param("username");
        if (!verified(phone)) return Resp.error(201, "请先验证手机号");
        if (s.find(U, "userphone", phone) != null) return Resp.error(201, "该手机号已注册");
        if (name == null || name.isEmpty() || s.find(U, "username", name) != null) return Resp.error(201, "用户名已存在");
        Map<String, Object> u = new HashMap<>();
        u.put("username", name);
        u.put("userphone", phone);
        u.put("userphonecode", q.param("user_phone_code"));
        u.put("password", q.param("password"));
        u.put("userheadPictureurl", q.param("icon"));
        u.put("isdown", 1);
        if (openidField != null) u.put(openidField, q.param("openid"));
        s.insert(U, u);
        String id = String.valueOf(u.get("id"));
        u.put("userid", id);
        u.put("ucenterid", id);
        u.put("userCenterToken", "uct-" + id + "-" + UUID.randomUUID());
        u.put("sxyxUserToken", "sxt-" + id);
        u.put("token", "tok-" + id);
        s.delete(SMS, "phone", phone);
        signIn(u);
        return Resp.ok(view(u));
    }
}
