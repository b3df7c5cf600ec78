// Replaces the backend's account endpoints: system/get_vcode, register/register, login/login (password
// and auto login), login/logout, system/sync_sys_time, and the password ones (setting/mobile_verify,
// login/fpwd_submit_newpwd, setting/update_pwd).
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountEndpoints {
    private AccountEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.open("system/get_vcode", AccountEndpoints::getVcode);
        s.open("register/register", AccountEndpoints::register);
        s.open("login/login", AccountEndpoints::login);
        s.open("system/sync_sys_time", r -> Reply.ok().put("time", System.currentTimeMillis()));
        s.session("login/update", r -> Reply.ok());   // the login refresh: a live session is all it checks
        s.session("login/logout", r -> {
            r.store.endSession(r.sid);
            r.server.hub.disconnect(r.user.uid);
            return Reply.ok();
        });
        // Password reset needs no session: the code sent to the phone proves the owner.
        s.open("setting/mobile_verify", r -> {
            if (!r.store.checkVcode(r.body.optString("phone"), -1, r.body.optString("code"))) {
                return Reply.error("验证码错误");
            }
            Store.User u = byPhone(r.store, r.body.optString("phone"));
            return Reply.ok().put("uid", u == null ? 0 : u.uid);
        });
        s.open("login/fpwd_submit_newpwd", r -> {
            Store.User u = byPhone(r.store, r.body.optString("phone"));
            if (!r.store.checkVcode(r.body.optString("phone"), -1, r.body.optString("vcode"))) {
                return Reply.error("验证码错误");
            }
            if (u == null) {
                return Reply.error("该手机号未绑定榴莲号");
            }
            u.setPassword(r.body.optString("pwd"));
            r.store.lastVcode.remove(u.phone);
            return Reply.ok();
        });
        // A user without a password sets one (old_pwd ""); otherwise old_pwd must match.
        s.session("setting/update_pwd", r -> {
            if (r.user.pwdDigest != null && !r.user.acceptsSecret(r.body.optString("old_pwd"))) {
                return Reply.error("原密码错误");
            }
            r.user.setPassword(r.body.optString("new_pwd"));
            return Reply.ok();
        });
    }

    private static Store.User byPhone(Store store, String phone) {
        for (Store.User u : store.users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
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
