// Replaces the backend's room-mode plays (the room model is LiveEndpoints'; registered from LiveEndpoints.addTo):
// mode 1 companion (lemons 1016, love wave 1015, bear 1017, countdown 1019), mode 4 blind date with questions
// (queue, host seat 2009, steps 2008, questions 2006, answers 2011/2007) and the balloon switch (1024).
// Fields kept on the room JSON: lemon_count, small_love, big_love, mike_type, mike_status, mike_start (ms),
// balloon_switch, balloon, and "blind" {host, stage, subject, queue [uid], answers {subject/uid: answer}}.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers room-mode requests by reading and changing the room JSON that LiveEndpoints.room
 * returns, then telling the room about the change through the hub; the paths answer only after
 * addTo has registered them. The companion counters and the blind-date state are kept only as
 * fields on that room object. blind() creates the blind object on first use, so the blind-date
 * handlers share one queue, host, stage, question index and answer map. step moves the stage and
 * the question index, and answer checks both before it records one answer per question and user
 * under the key subject/uid.
 */
final class LiveModeEndpoints {
    /** The questions of the blind-date round: text, then the four answers. */
    static final String[][] QUESTIONS = {
            {"第一次约会你更想去哪里？", "看电影", "吃火锅", "逛公园", "打游戏"},
            {"你更喜欢哪个季节？", "春天", "夏天", "秋天", "冬天"},
            {"周末你通常怎么过？", "宅在家", "出去玩", "学习充电", "运动健身"}};

    private LiveModeEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("live/v220/get_accompany_info", LiveModeEndpoints::accompanyInfo);
        s.session("live/click_lemon", LiveModeEndpoints::lemon);
        s.session("live/click_small_love", LiveModeEndpoints::love);
        s.session("live/balloon_switch", LiveModeEndpoints::balloon);
        s.session("live/v220/get_blind_info", LiveModeEndpoints::blindInfo);
        s.session("live/blind_join", LiveModeEndpoints::join);
        s.session("live/blind_up_mike", LiveModeEndpoints::upMike);
        s.session("live/blind_oper", LiveModeEndpoints::step);
        s.session("live/answer_subject", LiveModeEndpoints::answer);
    }

    private static JSONObject room(Request r) throws JSONException {
        return LiveEndpoints.room(r.store, LiveEndpoints.roomUid(r));
    }

    private static boolean staff(Request r, JSONObject room) {
        int role = LiveEndpoints.role(r.store, room, r.user.uid);
        return role == 2 || role == 3;
    }

    private static Reply accompanyInfo(Request r) throws JSONException {
        JSONObject room = room(r);
        long started = room.optLong("mike_start");
        return Reply.ok().put("mike_status", room.optInt("mike_status")).put("small_love", room.optInt("small_love"))
                .put("big_love", room.optInt("big_love")).put("mike_type", room.optInt("mike_type"))
                .put("time", started == 0 ? 0 : (System.currentTimeMillis() - started) / 1000)
                .put("lemon_count", room.optInt("lemon_count")).put("custom", room.optInt("custom"))
                .put("topic", room.optString("topic")).put("label", room.optString("label"));
    }

    /** A lemon for the room in companion mode: the count told to everyone (1016, count in gender). */
    private static Reply lemon(Request r) throws JSONException {
        JSONObject room = room(r);
        if (room.optInt("mode") != 1) {
            return Reply.error("当前模式不能摘柠檬");
        }
        room.put("lemon_count", room.optInt("lemon_count") + 1);
        r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), new JSONObject().put("type", 1016).put("gender", room.optInt("lemon_count")));
        return Reply.ok();
    }

    /** A small love: the big love wave grows 10 % a click up to 100 (1015, percent in gender, time the countdown). */
    private static Reply love(Request r) throws JSONException {
        JSONObject room = room(r);
        if (room.optInt("mode") != 1) {
            return Reply.ok().put("cp_click", false);
        }
        room.put("small_love", room.optInt("small_love") + 1).put("big_love", Math.min(100, room.optInt("big_love") + 10));
        r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), new JSONObject().put("type", 1015)
                .put("gender", room.optInt("big_love")).put("time", 180));
        if (room.optInt("big_love") >= 100) {
            room.put("big_love", 0).put("small_love", 0);
        }
        return Reply.ok().put("cp_click", true);
    }

    /** The owner or a manager turns the balloon play on (status 1) or off (1024). */
    private static Reply balloon(Request r) throws JSONException {
        JSONObject room = room(r);
        if (!staff(r, room)) {
            return Reply.error("没有权限");
        }
        int status = r.body.optInt("status") == 1 ? 1 : 0;
        room.put("balloon_switch", status).put("balloon", 0);
        r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), new JSONObject().put("type", 1024).put("status", status));
        return Reply.ok();
    }

    private static JSONObject blind(JSONObject room) throws JSONException {
        JSONObject blind = room.optJSONObject("blind");
        if (blind == null) {
            blind = new JSONObject().put("host", 0).put("stage", 1).put("subject", -1).put("queue", new JSONArray())
                    .put("answers", new JSONObject());
            room.put("blind", blind);
        }
        return blind;
    }

    private static JSONObject question(int index, boolean next) throws JSONException {
        String[] q = QUESTIONS[index];
        return new JSONObject().put("subject_id", index).put("subject_content", q[0]).put("answer_type", 0)
                .put("answer_a", q[1]).put("answer_b", q[2]).put("answer_c", q[3]).put("answer_d", q[4])
                .put("state", 3).put("is_last", index == QUESTIONS.length - 1).put("left_time", next ? 15 : 0);
    }

    private static JSONObject user(Store st, long uid) throws JSONException {
        JSONObject p = st.user(uid).profile;
        return new JSONObject().put("uid", uid).put("head", p.optString("head")).put("nick_name", p.optString("name"))
                .put("birthday", p.optString("birthday")).put("gender", p.optInt("gender"))
                .put("wealth_level", p.optInt("wealth_level")).put("charm_level", p.optInt("charm_level"));
    }

    private static Reply blindInfo(Request r) throws JSONException {
        JSONObject room = room(r);
        JSONObject blind = blind(room);
        long host = blind.optLong("host");
        Reply reply = Reply.ok().put("if_blind", room.optInt("mode") == 4).put("blind_state", blind.optInt("stage"))
                .put("subject_id", Math.max(0, blind.optInt("subject")))
                .put("is_last", blind.optInt("subject") == QUESTIONS.length - 1);
        if (blind.optInt("subject") >= 0) {
            reply.put("subject_info", question(blind.optInt("subject"), false));
        }
        if (host != 0) {
            JSONObject p = r.store.user(host).profile;
            reply.put("host_man", new JSONObject().put("uid", host).put("head", p.optString("head"))
                    .put("nick_name", p.optString("name")).put("gender", p.optInt("gender"))
                    .put("decoration_url", p.optString("decoration_url")));
        }
        return reply;
    }

    /** The host-seat queue: type 0 look, 1 join, 2 leave; join_order is one's place (1-based, 0 = not in it). */
    private static Reply join(Request r) throws JSONException {
        JSONObject room = room(r);
        if (room.optInt("mode") != 4) {
            return Reply.error("当前模式不能排麦");
        }
        JSONArray queue = blind(room).getJSONArray("queue");
        long uid = r.user.uid;
        int type = r.body.optInt("type");
        if (type == 1 && !LiveEndpoints.has(queue, uid)) {
            queue.put(uid);
        } else if (type == 2) {
            LiveEndpoints.remove(queue, uid);
        }
        JSONArray list = new JSONArray();
        int order = 0;
        for (int i = 0; i < queue.length(); i++) {
            list.put(user(r.store, queue.getLong(i)));
            if (queue.getLong(i) == uid) {
                order = i + 1;
            }
        }
        return Reply.ok().put("status", order > 0).put("join_order", order).put("join_list", list);
    }

    /** The owner or a manager puts a queued user on the host seat (des_uid 0 frees it): 2009. */
    private static Reply upMike(Request r) throws JSONException {
        JSONObject room = room(r);
        if (!staff(r, room)) {
            return Reply.error("没有权限");
        }
        JSONObject blind = blind(room);
        long des = r.body.optLong("des_uid");
        JSONObject msg = new JSONObject().put("type", 2009).put("status", des == 0 ? 0 : 1);
        if (des != 0) {
            if (r.store.user(des) == null || !LiveEndpoints.inRoom(r.store, LiveEndpoints.roomUid(r), des)) {
                return Reply.error("该用户不在房间内");
            }
            JSONObject p = r.store.user(des).profile;
            msg.put("des_uid", des).put("des_name", p.optString("name")).put("des_head", p.optString("head"))
                    .put("wealth_level", p.optInt("wealth_level")).put("decoration_url", p.optString("decoration_url"));
            LiveEndpoints.remove(blind.getJSONArray("queue"), des);
        }
        blind.put("host", des);
        r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), msg);
        return Reply.ok();
    }

    /** The host's steps: state 1 back to the start, 2 the second stage, 3 the questions (first one), 4 the next one. */
    private static Reply step(Request r) throws JSONException {
        JSONObject room = room(r);
        JSONObject blind = blind(room);
        if (blind.optLong("host") != r.user.uid) {
            return Reply.error("只有主持可以操作");
        }
        long roomUid = LiveEndpoints.roomUid(r);
        int state = r.body.optInt("state");
        if (state >= 1 && state <= 3) {
            blind.put("stage", state).put("subject", state == 3 ? 0 : -1).put("answers", new JSONObject());
            r.server.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 2008).put("state", state));
            if (state == 3) {
                r.server.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 2006).put("subject_info", question(0, true)));
            }
            return Reply.ok();
        }
        if (state == 4) {
            int next = blind.optInt("subject") + 1;
            if (blind.optInt("stage") != 3 || next >= QUESTIONS.length) {
                return Reply.error("答题已结束");
            }
            blind.put("subject", next);
            r.server.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 2006).put("subject_info", question(next, true)));
            return Reply.ok();
        }
        return Reply.error("不支持的操作");
    }

    /** A seated user answers the current question (answer 1-4): 2011 to the room, once per question. */
    private static Reply answer(Request r) throws JSONException {
        JSONObject room = room(r);
        JSONObject blind = blind(room);
        int subject = r.body.optInt("subject_id");
        int answer = r.body.optInt("answer");
        if (blind.optInt("stage") != 3 || subject != blind.optInt("subject")) {
            return Reply.error("题目已过期");
        }
        if (LiveEndpoints.seatOf(r.store, LiveEndpoints.roomUid(r), r.user.uid) == null) {
            return Reply.error("上麦后才能答题");
        }
        if (answer < 1 || answer > 4) {
            return Reply.error("请选择答案");
        }
        String key = subject + "/" + r.user.uid;
        if (blind.getJSONObject("answers").has(key)) {
            return Reply.error("你已经答过了");
        }
        blind.getJSONObject("answers").put(key, answer);
        r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), new JSONObject().put("type", 2011).put("uid", r.user.uid)
                .put("subject_id", subject).put("answer", answer).put("answer_type", 0)
                .put("gender", r.store.user(r.user.uid).profile.optInt("gender")));
        return Reply.ok();
    }
}
