// Replaces the backend's voice-card endpoints: profile/get_sound_tip, profile/update_voice (the "analysis" of a
// clip is a fixed pick from the lists below, seeded by the user and the clip's length), profile/get_voice_card
// (own card, or another user's with the match indexes of the pair), profile/get_thaw_tip (find a voice match),
// roses/slippers (types 6/7 of live/v220/user_action, see rate), useraction/super_action and record/report.
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VoiceEndpoints {
    private static final String[] SUBJECT_TITLES = {"读一段天气预报", "念一句晚安", "来一段自我介绍"};
    private static final String[] SUBJECT_TEXTS = {
            "明天白天晴转多云，气温十八到二十六度，傍晚有微风，适合出门散步。",
            "今天辛苦啦，把烦恼都放下，好好睡一觉，明天又是元气满满的一天。",
            "大家好，我喜欢听歌和看电影，希望在这里认识更多有趣的朋友。"};
    private static final String[] TONES = {"温柔少年音", "清爽少女音", "磁性低音", "元气甜美音", "沉稳青年音", "软糯奶音"};
    private static final String[] COLORS = {"天空蓝", "暖阳橙", "薄荷绿", "樱花粉", "月光白"};
    private static final String[] THINGS = {"热可可", "薄荷糖", "旧唱片", "晚风", "棉花糖"};
    private static final String[] NATURES = {"温柔 细腻", "开朗 幽默", "安静 可靠", "热情 真诚", "独立 坚定"};
    private static final String[] FEEDBACKS = {"想听你唱首歌", "想和你连麦聊天", "想每天听你说晚安", "想和你做朋友"};
    private static final String[] ICE_BREAKERS = {"你平时喜欢听什么歌？", "周末一般怎么过？", "最近有没有看到好看的电影？"};

    private VoiceEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("profile/get_sound_tip", VoiceEndpoints::soundTip);
        s.session("profile/update_voice", VoiceEndpoints::updateVoice);
        s.session("profile/get_voice_card", VoiceEndpoints::voiceCard);
        s.session("profile/get_thaw_tip", VoiceEndpoints::thawTip);
        s.session("useraction/super_action", VoiceEndpoints::superAction);
        s.session("record/report", VoiceEndpoints::report);
    }

    private static Reply soundTip(Request r) throws JSONException {
        JSONArray subjects = new JSONArray();
        for (int i = 0; i < SUBJECT_TITLES.length; i++) {
            subjects.put(new JSONObject().put("title", SUBJECT_TITLES[i]).put("content", SUBJECT_TEXTS[i]));
        }
        return Reply.ok().put("subject", subjects);
    }

    /** url of the uploaded clip, time its length in ms (5 to 30 s): a new card replaces the old one. */
    private static Reply updateVoice(Request r) throws JSONException {
        String url = r.body.optString("url");
        long time = r.body.optLong("time");
        if (url.isEmpty()) {
            return Reply.error("请先录制声音");
        }
        if (time < 5000 || time > 30000) {
            return Reply.error("录音时长需在5到30秒之间");
        }
        Random rnd = new Random(r.user.uid * 1000003L + time);
        JSONObject old = r.store.voiceCards.get(r.user.uid);
        JSONObject card = new JSONObject()
                .put("status", 1).put("url", url).put("time", time)
                .put("tone", pick(rnd, TONES)).put("color", pick(rnd, COLORS)).put("thing", pick(rnd, THINGS))
                .put("nature", pick(rnd, NATURES))
                .put("voice_value", String.valueOf((5 + rnd.nextInt(6)) / 2.0))
                .put("charm", score(rnd)).put("heart", score(rnd)).put("friend", score(rnd))
                .put("rose_num", old == null ? 0 : old.optInt("rose_num"))
                .put("slipper_num", old == null ? 0 : old.optInt("slipper_num"));
        List<String> feedbacks = new ArrayList<>(Arrays.asList(FEEDBACKS));
        int[] ratios = {40 + rnd.nextInt(20), 20 + rnd.nextInt(15), 0};
        ratios[2] = 100 - ratios[0] - ratios[1];
        for (int i = 0; i < 3; i++) {
            String suffix = i == 0 ? "" : String.valueOf(i);
            card.put("feed_back" + suffix, feedbacks.remove(rnd.nextInt(feedbacks.size()))).put("feed_back_ratio" + suffix, ratios[i]);
        }
        r.store.voiceCards.put(r.user.uid, card);
        r.user.profile.put("voice", url).put("voice_tms", time).put("tone", card.getString("tone"));
        return Reply.ok();
    }

    /** src_uid looks at des_uid's card (the same uid for one's own card). */
    private static Reply voiceCard(Request r) throws JSONException {
        long desUid = r.body.optLong("des_uid");
        Store.User des = r.store.user(desUid);
        JSONObject card = r.store.voiceCards.get(desUid);
        if (des == null || card == null) {
            return Reply.error(desUid == r.user.uid ? "你还没有声鉴卡，先去测一测吧" : "TA还没有声鉴卡");
        }
        Reply reply = Reply.ok();
        for (Iterator<String> it = card.keys(); it.hasNext(); ) {
            String k = it.next();
            reply.put(k, card.get(k));
        }
        int[] match = match(r.user.uid, desUid);
        return reply.put("uid", desUid).put("name", des.profile.optString("name")).put("head", des.profile.optString("head"))
                .put("src_gender", r.user.profile.optInt("gender")).put("des_gender", des.profile.optInt("gender"))
                .put("flw_state", SocialEndpoints.flwState(r.store, r.user.uid, desUid))
                .put("nature_index", match[0]).put("tone_index", match[1]).put("tacit_index", match[2])
                .put("cp_index", match[0] + match[1] + match[2]);
    }

    /** des_uid 0 finds a match: another user with a card, of the other gender where there is one, neither blocked. */
    private static Reply thawTip(Request r) throws JSONException {
        long desUid = r.body.optLong("des_uid");
        if (desUid == 0) {
            List<Long> found = new ArrayList<>();
            List<Long> otherGender = new ArrayList<>();
            for (Long uid : r.store.voiceCards.keySet()) {
                if (uid != r.user.uid && r.store.voiceCards.get(uid).optInt("status") == 1 && r.store.user(uid) != null
                        && !r.store.blocked(uid, r.user.uid) && !r.store.blocked(r.user.uid, uid)) {
                    found.add(uid);
                    if (r.store.user(uid).profile.optInt("gender") != r.user.profile.optInt("gender")) {
                        otherGender.add(uid);
                    }
                }
            }
            if (found.isEmpty()) {
                return Reply.error("暂时没有匹配到合适的声音，稍后再试");
            }
            List<Long> from = otherGender.isEmpty() ? found : otherGender;
            desUid = from.get(new Random().nextInt(from.size()));
        }
        Store.User des = r.store.user(desUid);
        if (des == null) {
            return Reply.error("用户不存在");
        }
        JSONObject desCard = r.store.voiceCards.get(desUid);
        JSONObject srcCard = r.store.voiceCards.get(r.user.uid);
        int[] match = match(r.user.uid, desUid);
        return Reply.ok()
                .put("des_uid", desUid).put("des_name", des.profile.optString("name")).put("des_head", des.profile.optString("head"))
                .put("des_tone", desCard == null ? "" : desCard.optString("tone"))
                .put("src_uid", r.user.uid).put("src_name", r.user.profile.optString("name"))
                .put("src_head", r.user.profile.optString("head")).put("src_tone", srcCard == null ? "" : srcCard.optString("tone"))
                .put("cp_index", match[0] + match[1] + match[2]).put("tip", "你们的声音很合拍，打个招呼吧")
                .put("content", new JSONArray(ICE_BREAKERS));
    }

    /** live/v220/user_action type 6 (rose) or 7 (slipper) for des_uid's voice card. */
    static Reply rate(Request r) throws JSONException {
        int type = r.body.optInt("type");
        if (type != 6 && type != 7) {
            return Reply.error("不支持的操作");
        }
        long desUid = r.body.optLong("des_uid");
        JSONObject card = r.store.voiceCards.get(desUid);
        if (desUid == r.user.uid) {
            return Reply.error("不能评价自己哦");
        }
        if (card == null || card.optInt("status") != 1) {
            return Reply.error("TA还没有声鉴卡");
        }
        String key = type == 6 ? "rose_num" : "slipper_num";
        card.put(key, card.optInt(key) + 1);
        return Reply.ok();
    }

    /** Staff actions by "type"; each area adds its case. reason carries the staff's code where one is asked. */
    private static Reply superAction(Request r) throws JSONException {
        if (!r.user.isSuper) {
            return Reply.error("没有操作权限");
        }
        long desUid = r.body.optLong("des_uid");
        switch (r.body.optInt("type")) {
            case 7: {
                if (r.user.superCode == null || !r.user.superCode.equals(r.body.optString("reason"))) {
                    return Reply.error("操作码错误");
                }
                JSONObject card = r.store.voiceCards.get(desUid);
                if (card == null || card.optInt("status") != 1) {
                    return Reply.error("该音频不存在");
                }
                card.put("status", 2).put("reason", "违规");
                r.store.user(desUid).profile.put("voice", "").put("voice_tms", 0).put("tone", "");
                return Reply.ok();
            }
            case 5:
                return MessageEndpoints.deleteSquare(r);
            case 4: // social: restore des_uid's profile items listed in back_id ("1,3": 1 avatar, 2 name, 3 signature, 4 album)
            case 6: // social: delete the photo at album index "id"
                return SocialEndpoints.superAction(r, desUid);
            default:
                return Reply.error("不支持的操作");
        }
    }

    /** type = reason code, src = where the report came from, chat_record optional. */
    private static Reply report(Request r) throws JSONException {
        if (r.store.user(r.body.optLong("des_uid")) == null) {
            return Reply.error("用户不存在");
        }
        r.store.reports.add(new JSONObject(r.body.toString()).put("src_uid", r.user.uid));
        return Reply.ok();
    }

    /** Nature, tone and tacit indexes of a pair (the same either way round); they add up to at most 87. */
    private static int[] match(long a, long b) {
        Random rnd = new Random(Math.min(a, b) * 31 + Math.max(a, b));
        return new int[]{20 + rnd.nextInt(15), 15 + rnd.nextInt(15), 10 + rnd.nextInt(15)};
    }

    private static String pick(Random rnd, String[] from) {
        return from[rnd.nextInt(from.length)];
    }

    private static String score(Random rnd) {
        return String.valueOf((60 + rnd.nextInt(40)) / 10.0);
    }
}
