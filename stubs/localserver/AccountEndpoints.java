package localserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the backend's account endpoints: system/get_vcode, register/register, login/login (password
 * and auto login), login/logout and system/sync_sys_time.
 */
final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.open("system/get_vcode", AccountEndpoints::getVcode);
        s.open("register/register", AccountEndpoints::register);
        s.open("login/login", AccountEndpoints::login);
        s.open("system/sync_sys_time", r -> Reply.ok().put("time", System.currentTimeMillis()));
        s.session("login/logout", r -> {
            r.store.endSession(r.sid);
            r.server.hub.disconnect(r.user.uid);
            return Reply.ok();
        });
    }

    private static Reply getVcode(Request r) {
        String phone = r.body.optString("phone");
        if (phone.isEmpty()) {
            return Reply.error("请输入手机号");
        }
        r.store.newVcode(phone, r.body.optInt("type"));
        return Reply.ok();
    }

    /** phone is the account, pwd the password in whatever form the app sends (plain or the login form). */
    private static Reply register(Request r) throws JSONException {
        JSONObject b = r.body;
        String account = b.optString("phone");
        if (account.isEmpty()) {
            return Reply.error("请输入手机号");
        }
        if (r.store.findAccount(account) != null) {
            return Reply.error("该账号已注册");
        }
        String bindPhone = b.optString("bind_phone");
        if (!bindPhone.isEmpty() && !r.store.checkVcode(bindPhone, -1, b.optString("vcode"))) {
            return Reply.error("验证码错误");
        }
        String pwd = b.optString("pwd");
        Store.User u = r.store.addUser(account, pwd.isEmpty() ? null : pwd, b.optString("name"));
        u.phone = b.optInt("type") == 5 ? account : bindPhone.isEmpty() ? null : bindPhone;
        u.profile.put("head", b.optString("head")).put("src_head", b.optString("src_head"))
                .put("gender", b.optInt("gender")).put("birthday", b.optString("birthday"));
        return loginReply(r, u);
    }

    /** act = account; pass_enc = the password form (type 5, also on auto login) or the refresh token. */
    private static Reply login(Request r) throws JSONException {
        Store.User u = r.store.findAccount(r.body.optString("act"));
        if (u == null) {
            return Reply.error("账号不存在，请先注册");
        }
        if (!u.acceptsSecret(r.body.optString("pass_enc"))) {
            return Reply.error(r.body.optBoolean("auto") ? "登录已过期，请重新登录" : "账号或密码错误");
        }
        if (u.banned) {
            return Reply.fail(-2, "您已被官方封号");
        }
        return loginReply(r, u);
    }

    /** The fields AccountApi.saveLoginResult reads; a new session replaces the user's older ones. */
    static Reply loginReply(Request r, Store.User u) throws JSONException {
        return Reply.ok()
                .put("sid", r.store.newSession(u.uid))
                .put("ss_config", new JSONObject().put("ip", "127.0.0.1").put("port", r.server.messagePort()))
                .put("profile", new JSONObject(u.profile.toString()))
                .put("refresh_token", u.refreshToken)
                .put("is_pwd", u.pwdDigest != null)
                .put("is_super", u.isSuper)
                .put("head_flag", !u.profile.optString("head").isEmpty())
                .put("phone_state", u.phone != null);
    }
}
