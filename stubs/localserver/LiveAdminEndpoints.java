// Replaces the backend's side screens of a live room (the room model is LiveEndpoints'): starting a live
// (live/get_live_info with the tag catalogue, live/agree_protocal), room settings, notice, topic, managers,
// kicked users, skins, notifying fans and thanking contributors. Fields kept on the room JSON besides
// LiveEndpoints': notice/title, tag/tag_id/tag_color, shield, mic_mode, topic/label/custom, kick_tms {uid: ms},
// notify [{name, identity, time, tms}], bg_id/bg_url, thanked ["uid@start_time"].
// Per user (MeEndpoints.me): if_agree (the anchor protocol); profile "type" 1 = anchor.
package localserver;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LiveAdminEndpoints {
    static final long NOTIFY_GAP = 30 * 60 * 1000L;
    static final int NOTIFY_PER_DAY = 3;
    static final int PAGE = 20;
    /** Tag categories as the home tabs group them (tag_id N*100+i is in tab N): id, name, colour, tags (id, name)... */
    static final Object[][] CATEGORIES = {
            {1, "交友", "#FF7AA6", 101, "聊天交友", 102, "处CP"},
            {2, "情感", "#B37BFF", 201, "情感电台", 202, "心情树洞"},
            {3, "唱歌", "#FF9F40", 301, "K歌", 302, "点唱"},
            {4, "游戏", "#4FC3F7", 401, "游戏开黑", 402, "狼人杀"},
            {5, "八麦", "#66BB6A", 501, "八麦聊天"},
            {6, "电台", "#FFB544", 601, "音乐电台", 602, "讲故事"}};
    /** Room skins every room owner has: id, name, colour. */
    static final Object[][] SKINS = {{1, "星空", 0x303F9F}, {2, "海洋", 0x0288D1}, {3, "樱花", 0xF48FB1}};
    /** Words a room title may not hold (modify_room_notice answers if_valid false). */
    static final String[] BANNED = {"微信", "QQ", "加群"};

    private LiveAdminEndpoints() {
    }

    static void addTo(LocalServer s) {
        for (Object[] skin : SKINS) {
            s.store.files.put("room_skin_" + skin[0] + ".png", HomeEndpoints.picture(new Color((Integer) skin[2])));
        }
        s.session("live/get_live_info", LiveAdminEndpoints::liveInfo);
        s.session("live/agree_protocal", LiveAdminEndpoints::agree);
        s.session("live/get_room_info", LiveAdminEndpoints::roomInfo);
        s.session("live/v220/modify_room_info", LiveAdminEndpoints::modifyRoom);
        s.session("live/modify_room_notice", LiveAdminEndpoints::modifyNotice);
        s.session("live/update_room_topic", LiveAdminEndpoints::topic);
        s.session("live/get_live_manager", LiveAdminEndpoints::managers);
        s.session("live/get_room_kick_list", LiveAdminEndpoints::kickList);
        s.session("live/get_live_backgrounds", LiveAdminEndpoints::skins);
        s.session("live/use_live_background", LiveAdminEndpoints::useSkin);
        s.session("live/get_notify_record", LiveAdminEndpoints::notifyRecord);
        s.session("live/v220/thanks", LiveAdminEndpoints::thanks);
    }

    // ---- used by LiveEndpoints ----

    /** Sets the room's tag (name and colour from the catalogue); false when tagId names no tag. */
    static boolean setTag(JSONObject room, int tagId) throws JSONException {
        for (Object[] cat : CATEGORIES) {
            for (int i = 3; i < cat.length; i += 2) {
                if ((Integer) cat[i] == tagId) {
                    room.put("tag_id", tagId).put("tag", cat[i + 1]).put("tag_color", cat[2]);
                    return true;
                }
            }
        }
        return false;
    }

    /** Records when des was kicked (the kick list is paged by that time). */
    static void kicked(JSONObject room, long des) throws JSONException {
        if (!room.has("kick_tms")) {
            room.put("kick_tms", new JSONObject());
        }
        room.getJSONObject("kick_tms").put(String.valueOf(des), System.currentTimeMillis());
    }

    /** anchor_action / manager_action 8 (take des off the kick list) and 13 (notify the owner's fans). */
    static Reply staffAction(Request r, JSONObject room, int type, long des, int myRole) throws JSONException {
        if (type == 8) {
            if (!LiveEndpoints.has(room.getJSONArray("kicked"), des)) {
                return Reply.error("该用户不在踢出列表中");
            }
            LiveEndpoints.remove(room.getJSONArray("kicked"), des);
            if (room.has("kick_tms")) {
                room.getJSONObject("kick_tms").remove(String.valueOf(des));
            }
            return Reply.ok();
        }
        long now = System.currentTimeMillis();
        List<JSONObject> today = today(room);
        if (!today.isEmpty() && now - today.get(today.size() - 1).getLong("tms") < NOTIFY_GAP) {
            return Reply.error("30分钟内只能通知一次");
        }
        if (today.size() >= NOTIFY_PER_DAY) {
            return Reply.error("今天的通知次数已用完");
        }
        if (!room.optBoolean("live")) {
            return Reply.error("开播后才能通知粉丝");
        }
        if (!room.has("notify")) {
            room.put("notify", new JSONArray());
        }
        room.getJSONArray("notify").put(new JSONObject().put("name", r.user.profile.optString("name"))
                .put("identity", myRole == 2 ? 0 : 1).put("time", new SimpleDateFormat("HH:mm").format(new Date(now))).put("tms", now));
        long roomUid = room.getLong("uid");
        String owner = r.store.user(roomUid).profile.optString("name");
        for (long fan : fans(r.store, roomUid)) {
            r.server.hub.sendMessage(fan, 3302, jump(r.store, fan, "你关注的" + owner + "正在直播：" + room.optString("title") + "，快来收听吧", roomUid));
        }
        return Reply.ok();
    }

    /** type-10 "new_fans": fans of the owner who followed since the live started. */
    static int newFans(Store st, JSONObject room) {
        long owner = room.optLong("uid");
        int n = 0;
        for (long fan : fans(st, owner)) {
            Long tms = st.relationTms.get("follow/" + fan + "/" + owner);
            if (tms != null && tms >= room.optLong("start_time")) {
                n++;
            }
        }
        return n;
    }

    /** type-10 "contributions": who gave gifts in the room since the live started, biggest giver first. */
    static JSONArray contributions(Store st, JSONObject room) throws JSONException {
        java.util.Map<Long, Long> given = new java.util.LinkedHashMap<>();
        for (JSONObject g : st.gifts) {
            if (g.optLong("room") == room.optLong("uid") && g.optLong("time") >= room.optLong("start_time")) {
                given.merge(g.optLong("from"), g.optLong("value"), Long::sum);
            }
        }
        List<java.util.Map.Entry<Long, Long>> rows = new ArrayList<>(given.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray list = new JSONArray();
        for (java.util.Map.Entry<Long, Long> e : rows) {
            list.put(user(st, e.getKey()).put("gold", e.getValue()));
        }
        return list;
    }

    // ---- start a live ----

    private static Reply liveInfo(Request r) throws JSONException {
        JSONObject room = r.store.rooms.get(r.user.uid);
        JSONObject me = MeEndpoints.me(r.store, r.user.uid);
        Reply reply = Reply.ok().put("is_online", room != null && room.optBoolean("live"))
                .put("auth_state", me.optInt("auth_state")).put("if_agree", me.optBoolean("if_agree")).put("tags", catalogue());
        if (room != null) {
            reply.put("last_cover", room.optString("cover")).put("last_title", room.optString("title"))
                    .put("last_tag", room.optString("tag")).put("last_tag_color", room.optString("tag_color"))
                    .put("last_tag_id", room.optInt("tag_id"));
        }
        return reply;
    }

    private static Reply agree(Request r) throws JSONException {
        if (MeEndpoints.me(r.store, r.user.uid).optInt("auth_state") != 1) {
            return Reply.error("请先完成实名认证");
        }
        MeEndpoints.me(r.store, r.user.uid).put("if_agree", true);
        r.user.profile.put("type", 1);
        return Reply.ok();
    }

    private static JSONArray catalogue() throws JSONException {
        JSONArray cats = new JSONArray();
        for (Object[] cat : CATEGORIES) {
            JSONArray tags = new JSONArray();
            for (int i = 3; i < cat.length; i += 2) {
                tags.put(new JSONObject().put("tag_id", cat[i]).put("name", cat[i + 1]));
            }
            cats.put(new JSONObject().put("cat_name", cat[1]).put("cat_pic", "").put("color", cat[2]).put("tag_array", tags));
        }
        return cats;
    }

    // ---- room settings, notice, topic ----

    /** The room of room_uid if the caller is its owner (or, staffToo, a manager); else null. */
    private static JSONObject staffRoom(Request r, boolean staffToo) throws JSONException {
        JSONObject room = LiveEndpoints.room(r.store, LiveEndpoints.roomUid(r));
        int role = LiveEndpoints.role(r.store, room, r.user.uid);
        return role == 2 || staffToo && role == 3 ? room : null;
    }

    private static Reply roomInfo(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        JSONArray tags = new JSONArray();
        for (Object[] cat : CATEGORIES) {
            for (int i = 3; i < cat.length; i += 2) {
                tags.put(new JSONObject().put("id", cat[i]).put("tag", cat[i + 1]).put("tag_color", cat[2]));
            }
        }
        return Reply.ok().put("title", room.optString("title")).put("notice", room.optString("notice"))
                .put("pwd", room.optString("pwd")).put("tag_id", room.optInt("tag_id")).put("tag_name", room.optString("tag"))
                .put("shield", room.optInt("shield")).put("mode", room.optInt("mic_mode")).put("tag_list", tags);
    }

    private static Reply modifyRoom(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        String title = r.body.optString("title").trim();
        if (title.isEmpty()) {
            return Reply.error("标题不能为空");
        }
        JSONObject changed = new JSONObject(room.toString());
        if (!setTag(changed, r.body.optInt("tag_id"))) {
            return Reply.error("请选择房间标签");
        }
        room.put("title", title).put("tag_id", changed.get("tag_id")).put("tag", changed.get("tag")).put("tag_color", changed.get("tag_color"))
                .put("shield", r.body.optInt("shield")).put("mic_mode", r.body.optInt("mode"));
        String pwd = r.body.optString("pwd");
        if (!pwd.equals(room.optString("pwd"))) {
            room.put("pwd", pwd).put("pwd_ok", new JSONArray());
        }
        return Reply.ok();
    }

    private static Reply modifyNotice(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        String notice = r.body.optString("notice");
        if (notice.trim().isEmpty() || notice.length() > 300) {
            return Reply.error("公告为1-300个字");
        }
        room.put("notice", notice);
        String title = r.body.optString("title").trim();
        boolean valid = !title.isEmpty();
        for (String word : BANNED) {
            valid &= !title.contains(word);
        }
        if (valid) {
            room.put("title", title);
        }
        return Reply.ok().put("if_valid", valid);
    }

    private static Reply topic(Request r) throws JSONException {
        JSONObject room = staffRoom(r, false);
        if (room == null) {
            return Reply.error("只有房主可以设置话题");
        }
        String topic = r.body.optString("topic").trim();
        if (topic.isEmpty() || topic.length() > 20) {
            return Reply.error("话题为1-20个字");
        }
        room.put("topic", topic).put("label", r.body.optString("label")).put("custom", r.body.optInt("custom"));
        r.server.hub.broadcastToRoom(room.getLong("uid"), new JSONObject().put("type", 1018).put("topic", topic)
                .put("label", room.optString("label")).put("custom", room.optInt("custom")));
        return Reply.ok();
    }

    // ---- managers, kicked users ----

    private static Reply managers(Request r) throws JSONException {
        JSONObject room = LiveEndpoints.room(r.store, r.user.uid);
        JSONArray list = new JSONArray();
        JSONArray uids = room.getJSONArray("managers");
        for (int i = 0; i < uids.length(); i++) {
            list.put(user(r.store, uids.getLong(i)));
        }
        return Reply.ok().put("list", list);
    }

    /** Kicked users, newest kick first, PAGE a page; tms = the kick time of the last row shown (0 = first page). */
    private static Reply kickList(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        long before = r.body.optLong("tms");
        JSONObject times = room.optJSONObject("kick_tms");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray kicked = room.getJSONArray("kicked");
        for (int i = 0; i < kicked.length(); i++) {
            long tms = times == null ? 0 : times.optLong(String.valueOf(kicked.getLong(i)));
            if (before <= 0 || tms < before) {
                rows.add(user(r.store, kicked.getLong(i)).put("tms", tms));
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("tms"), a.optLong("tms")));
        return Reply.ok().put("list", new JSONArray(rows.subList(0, Math.min(PAGE, rows.size()))));
    }

    // ---- skins ----

    private static Reply skins(Request r) throws JSONException {
        JSONObject room = LiveEndpoints.room(r.store, LiveEndpoints.roomUid(r));
        JSONArray list = new JSONArray();
        for (Object[] skin : SKINS) {
            list.put(new JSONObject().put("id", skin[0]).put("name", skin[1]).put("pic", skinUrl(r, skin))
                    .put("status", room.optInt("bg_id") == (Integer) skin[0] ? 1 : 0).put("active_time", "永久").put("mark_pic", ""));
        }
        return Reply.ok().put("list", list);
    }

    private static Reply useSkin(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        int id = r.body.optInt("id");
        for (Object[] skin : SKINS) {
            if ((Integer) skin[0] == id) {
                if (room.optInt("bg_id") == id) {
                    return Reply.error("该皮肤正在使用中");
                }
                String pic = skinUrl(r, skin);
                room.put("bg_id", id).put("bg_url", pic);
                r.server.hub.broadcastToRoom(room.getLong("uid"), new JSONObject().put("type", 14).put("pic", pic)
                        .put("android_url", pic + "," + pic + "," + pic + "," + pic));
                return Reply.ok();
            }
        }
        return Reply.error("皮肤不存在");
    }

    private static String skinUrl(Request r, Object[] skin) {
        return r.server.apiUrl() + "files/room_skin_" + skin[0] + ".png";
    }

    // ---- fans, thanks ----

    private static Reply notifyRecord(Request r) throws JSONException {
        JSONObject room = staffRoom(r, true);
        if (room == null) {
            return Reply.error("没有权限");
        }
        List<JSONObject> today = today(room);
        long rest = today.isEmpty() ? 0 : Math.max(0, today.get(today.size() - 1).getLong("tms") + NOTIFY_GAP - System.currentTimeMillis());
        return Reply.ok().put("rest_time", rest).put("list", new JSONArray(today));
    }

    /** The room's fan notifications made today, oldest first. */
    private static List<JSONObject> today(JSONObject room) throws JSONException {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = room.optJSONArray("notify");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("tms") >= c.getTimeInMillis()) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    private static Reply thanks(Request r) throws JSONException {
        long roomUid = LiveEndpoints.roomUid(r);
        long des = r.body.optLong("des_uid");
        if (roomUid != r.user.uid) {
            return Reply.error("只有主播可以感谢");
        }
        JSONObject room = LiveEndpoints.room(r.store, roomUid);
        if (r.store.user(des) == null) {
            return Reply.error("用户不存在");
        }
        String key = des + "@" + room.optLong("start_time");
        if (!room.has("thanked")) {
            room.put("thanked", new JSONArray());
        }
        JSONArray thanked = room.getJSONArray("thanked");
        for (int i = 0; i < thanked.length(); i++) {
            if (key.equals(thanked.getString(i))) {
                return Reply.error("已经感谢过了");
            }
        }
        thanked.put(key);
        r.server.hub.sendMessage(des, 3302, jump(r.store, des, "主播" + r.user.profile.optString("name") + "感谢你的支持", roomUid));
        return Reply.ok();
    }

    // ---- helpers ----

    private static List<Long> fans(Store st, long uid) {
        List<Long> list = new ArrayList<>();
        for (java.util.Map.Entry<Long, java.util.Set<Long>> e : st.follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** A 3302 jump message to des opening the room (jump type 6). */
    private static JSONObject jump(Store st, long des, String content, long roomUid) throws JSONException {
        return new JSONObject().put("des_uid", des).put("msg_id", st.nextId()).put("tms", System.currentTimeMillis())
                .put("jump_type", 6).put("content", content).put("tail", "去收听").put("jump_value", String.valueOf(roomUid));
    }

    /** A user row as BaseUserInfo2.readJson reads it. */
    private static JSONObject user(Store st, long uid) throws JSONException {
        Store.User u = st.user(uid);
        JSONObject p = u == null ? new JSONObject() : u.profile;
        return new JSONObject().put("uid", uid).put("suid", p.optLong("suid")).put("name", p.optString("name"))
                .put("head", p.optString("head")).put("gender", p.optInt("gender"))
                .put("charm_level", p.optInt("charm_level")).put("wealth_level", p.optInt("wealth_level"));
    }
}
