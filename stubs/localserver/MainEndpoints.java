// Replaces the backend's endpoints of the app's start and main shell: system/get_open_ad, the
// infosubmit/* reports and the privacy policy, live/popup_recommend, profile/update_profile and the
// voice-friend group joined by invitation code (me/v300/join_voice_friend, me/get_my_friend).
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

final class MainEndpoints {
    static final String PRIVACY_TEXT = "榴莲隐私政策\n我们收集手机号、设备信息与位置用于登录、安全与推荐；"
            + "不会向第三方出售你的个人信息。你可以在设置中注销账号。";

    private MainEndpoints() {
    }

    /** A user's invitation code (yqm): the uid, so a code names the group's owner. */
    static String inviteCode(long uid) {
        return String.valueOf(uid);
    }

    static void addTo(LocalServer s) {
        s.open("system/get_open_ad", r -> r.store.openAd == null ? Reply.fail(-1001, "暂无广告")
                : ok(new JSONObject(r.store.openAd.toString())));
        // Reports that only log.
        s.open("infosubmit/report_device_active", r -> Reply.ok());
        s.open("infosubmit/report_device_abnormal", r -> Reply.ok());
        s.session("infosubmit/report_user_activity", r -> Reply.ok());
        s.session("infosubmit/report_share", r -> {
            r.store.shareReports.add(r.body);
            return Reply.ok();
        });
        // action 1: the policy text; 2: the user agrees.
        s.session("infosubmit/submit_privacy_policy", r -> {
            if (r.body.optInt("action") == 2) {
                r.store.privacyAgreed.add(r.user.uid);
                return Reply.ok();
            }
            return Reply.ok().put("content", PRIVACY_TEXT);
        });
        s.session("live/popup_recommend", MainEndpoints::popupRecommend);
        s.session("profile/update_profile", MainEndpoints::updateProfile);
        s.session("me/v300/join_voice_friend", MainEndpoints::joinVoiceFriend);
        s.session("me/get_my_friend", r -> {
            Long owner = r.store.voiceFriendOf.get(r.user.uid);
            Store.User u = owner == null ? null : r.store.user(owner);
            return u == null ? Reply.ok().put("friend_id", 0)
                    : Reply.ok().put("friend_id", u.uid).put("uid", u.uid).put("name", u.profile.optString("name"))
                    .put("head", u.profile.optString("head"));
        });
    }

    private static Reply ok(JSONObject data) throws JSONException {
        Reply reply = Reply.ok();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            reply.put(k, data.get(k));
        }
        return reply;
    }

    /** The entries newer than the request's tms (the last reply's tms; 0 at first), so each shows once. */
    private static Reply popupRecommend(Request r) throws JSONException {
        long since = r.body.optLong("tms");
        long newest = since;
        JSONArray list = new JSONArray();
        for (JSONObject p : r.store.popups) {
            if (p.optLong("tms") > since) {
                list.put(new JSONObject(p.toString()));
                newest = Math.max(newest, p.optLong("tms"));
            }
        }
        return Reply.ok().put("tms", newest).put("activity", list);
    }

    /** Merges the sent profile fields into the user's profile; answers its new timestamp. */
    private static Reply updateProfile(Request r) throws JSONException {
        JSONObject sent = r.body.optJSONObject("profile");
        if (sent == null) {
            return Reply.error("资料为空");
        }
        if (sent.has("name") && sent.optString("name").trim().isEmpty()) {
            return Reply.error("昵称不能为空");
        }
        for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"uid".equals(k)) {
                r.user.profile.put(k, sent.get(k));
            }
        }
        long tms = System.currentTimeMillis();
        r.user.profile.put("tms", tms);
        return Reply.ok().put("tms", tms).put("update_sex", false);
    }

    private static Reply joinVoiceFriend(Request r) throws JSONException {
        String code = r.body.optString("yqm").trim();
        Store.User owner = null;
        for (Store.User u : r.store.users.values()) {
            if (inviteCode(u.uid).equals(code)) {
                owner = u;
            }
        }
        if (owner == null) {
            return Reply.error("邀请码不存在");
        }
        if (owner.uid == r.user.uid) {
            return Reply.error("不能填写自己的邀请码");
        }
        if (r.store.voiceFriendOf.containsKey(r.user.uid)) {
            return Reply.error("你已加入声友团");
        }
        r.store.voiceFriendOf.put(r.user.uid, owner.uid);
        return Reply.ok().put("friend_id", owner.uid).put("name", owner.profile.optString("name"))
                .put("head", owner.profile.optString("head"));
    }
}
