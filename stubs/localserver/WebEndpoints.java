// Replaces the backend's H5 pages (GET under the API URL, which is the app's H5 base in dev mode) as tiny
// plain pages holding the links ("butterfly://jump?type=..") and "bf" bridge calls the app reacts to, and the
// short-url service the Weibo share asks (short_url/shorten.json: the long link is kept).
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebEndpoints {
    /** Pages with nothing but their title and a line: path, title. */
    private static final String[] PLAIN = {
            "app/butterfly_h5/gift_record.html", "礼物记录", "app/butterfly_h5/win_record.html", "中奖记录",
            "app/appv300/income_raio_hall.html", "收益比例说明", "app/appv300/income_raio_common.html", "收益比例说明",
            "app/appv300/check_record_hall.html", "收益记录", "app/appv300/check_record_common.html", "收益记录",
            "app/appv220/reward_record.html", "奖励记录", "app/appv300/reward_record.html", "提现记录",
            "app/butterfly_h5/withdraw_record.html", "提现记录", "app/butterfly_h5/hall_withdraw_record.html", "提现记录",
            "app/butterfly_h5/withdraw_xieyi.html", "提现规则", "app/butterfly_h5/withdraw.html", "提现规则",
            "app/butterfly_h5/gold_exchange.html", "钻石兑换记录", "app/butterfly_h5/hall_gold_exchange.html", "钻石兑换记录",
            "app/butterfly_h5/diamond_rule.html", "音符规则", "app/butterfly_h5/note_record.html", "音符记录",
            "app/butterfly_h5/gain_detail.html", "收益明细", "app/appv300/anchor_xieyi.html", "直播协议",
            "app/appv220/voicefriend_rank.html", "声友贡献榜", "app/appv220/voicefriend_rule.html", "声友团玩法",
            "app/bf_friend/user_xieyi.html", "用户协议", "app/bf_friend/civilization.html", "绿色公约",
            "app/bf_friend/copyright_state.html", "版权说明", "app/bf_friend/user_disobey.html", "用户违规管理规则",
            "app/bf_friend/anchor_disobey.html", "主播违规管理规则", "app/butterfly_h5/cooper_matter.html", "合作事宜",
            "app/butterfly_h5/hall_use.html", "公聊规则"};

    private WebEndpoints() {
    }

    static void addTo(LocalServer s) {
        for (int i = 0; i < PLAIN.length; i += 2) {
            String title = PLAIN[i + 1];
            s.page(PLAIN[i], r -> page(title, "<p>暂无内容</p>"));
        }
        s.page("app/butterfly_h5/my_level.html", r -> {
            Store.User u = user(r);
            return page("我的等级", "<p>" + (u == null ? "请先登录" : u.profile.optString("name") + " 豪气等级 "
                    + u.profile.optInt("wealth_level") + "，魅力等级 " + u.profile.optInt("charm_level")) + "</p>"
                    + call("jumpToAppModule", new JSONObject().put("type", 1), "充值提升等级")
                    + call("jumpToAppModule", new JSONObject().put("type", 7), "立即开播"));
        });
        s.page("app/appv220/reward_detail.html", r -> {
            Store.User u = user(r);
            String base = r.server.apiUrl();
            return page("奖励明细", "<p>暂无奖励</p>"
                    + call("pushToNextPageWithUrl", base + "app/appv220/reward_record.html", "奖励记录")
                    + (u == null ? "" : call("shareToThirdPlatform", new JSONObject().put("rc", 1)
                    .put("url", base + "app/butterfly_share/invite_friend.html?id=" + u.uid).put("title", "邀请你一起开播")
                    .put("des", u.profile.optString("name") + "邀请你加入声友团").put("img_url", "").put("tag", "reward"), "邀请好友领奖励"))
                    + call("jumpToAppModule", new JSONObject().put("type", 3), "我的直播间"));
        });
        s.page("app/appv220/help_feedback.html", r -> page("帮助与反馈", "<p>有问题请联系客服微信 kefu001</p>"
                + call("clipToClipboard", "kefu001", "复制客服微信号")));
        s.page("app/butterfly_h5/treasure_box.html", r -> page("宝箱", "<p>宝箱在直播间里开启</p>"
                + call("userWillEnterLive", new JSONObject().put("rc", 1).put("des_uid", 0), "去直播间")
                + call("buyThingsResult", new JSONObject().put("rc", 2), "钻石不足？去充值")));
        s.page("app/butterfly_share/share.html", r -> {
            long id = r.body.optLong("id");
            JSONObject room = r.store.rooms.get(id);
            return page(room == null ? "直播间" : room.optString("title"), link("butterfly://jump?type=6&uid=" + id, "进入直播间")
                    + call("userWillEnterLive", new JSONObject().put("rc", 1).put("des_uid", id), "去看看"));
        });
        s.page("app/butterfly_share/invite_friend.html", r -> page("邀请", user(r, "id") == null ? "<p>邀请已失效</p>"
                : link("butterfly://jump?type=5&uid=" + r.body.optLong("id") + "&name=", "查看TA的主页")));
        s.page("soundcard/index.html", r -> {
            Store.User u = user(r, "uid");
            String head = u == null ? "" : u.profile.optString("head");
            return page("声音名片", u == null ? "<p>名片不存在</p>" : link("butterfly://jump?type=5&uid=" + u.uid + "&name=", "查看TA的主页")
                    + (head.isEmpty() ? "" : call("savePhotoToPhone", head, "保存头像")));
        });
        s.page("short_url/shorten.json", r -> new JSONArray().put(new JSONObject().put("url_short", r.body.optString("url_long"))
                .put("url_long", r.body.optString("url_long")).put("type", 0)).toString());
    }

    /** The user the page's sid (Base64 of the session, as WebActivity appends it) names, or null. */
    private static Store.User user(Request r) {
        try {
            String sid = new String(Base64.getDecoder().decode(r.body.optString("sid").replace(' ', '+')), StandardCharsets.UTF_8);
            return r.store.checkSession(sid) == 1 ? r.store.user(r.store.sessions.get(sid)) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Store.User user(Request r, String key) {
        return r.store.user(r.body.optLong(key));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    /** A button calling bf.method('arg') (a JSON object's text or plain text), quoted for a JS string in an attribute. */
    private static String call(String method, Object arg, String text) {
        String js = arg.toString().replace("\\", "\\\\").replace("'", "\\'").replace("&", "&amp;").replace("\"", "&quot;");
        return "<p><button onclick=\"bf." + method + "('" + js + "')\">" + text + "</button></p>";
    }
}
