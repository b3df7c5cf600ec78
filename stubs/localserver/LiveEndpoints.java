// Replaces the backend's live rooms: a room per owner uid in Store.rooms, its 8 guest seats in Store.seats and the
// users in it in Store.roomUsers. Every room action answers over HTTP and tells the room over the message connection
// (hub.broadcastToRoom): 5 enter, 1003 online count, 1007 one seat, 6 game, 1013 mode, 10 closed, 2001 kicked, ...
// Room JSON (Store.rooms): uid (owner = room id), title, cover, notice, pwd ("" = none), mode, live, start_time, times,
// tag, tag_id, tag_color, bg_url, point, game/gid (owner's billiards), managers [uid], kicked [uid], pwd_ok [uid],
// history [room message], entered [uid], beats {uid: heartbeats}; the mode plays' fields are LiveModeEndpoints'.
// Seat JSON (Store.seats, order 1..8): order, state (0 open, 1 locked, 2 taken), uid, name, head, gender, mute, busy,
// passive, game, gid, gold.
package localserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LiveEndpoints {
    static final int SEATS = 8;
    static final int HISTORY = 50;

    private LiveEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("live/v220/will_enter_live", LiveEndpoints::willEnter);
        s.session("live/live_pwd", LiveEndpoints::password);
        s.session("live/v211/enter_live", LiveEndpoints::enter);
        s.session("live/v220/get_seat_list", r -> Reply.ok().put("seat_list", seats(r.store, roomUid(r))));
        s.session("live/live_history_msg", LiveEndpoints::history);
        s.session("live/get_system_msg", r -> Reply.ok().put("msg", ""));
        s.session("live/v220/get_activity_list", r -> Reply.ok());
        s.session("live/exit_live", LiveEndpoints::exit);
        s.session("live/live_heartbeat", LiveEndpoints::heartbeat);
        s.session("live/update_hotline_state", LiveEndpoints::hotline);
        s.session("live/v220/user_action", LiveEndpoints::userAction);
        s.session("live/v220/anchor_action", r -> staffAction(r, true));
        s.session("live/v220/manager_action", r -> staffAction(r, false));
        s.session("live/v220/game_action", LiveEndpoints::game);
        s.session("live/v220/change_room_mode", LiveEndpoints::changeMode);
        s.session("live/get_random_live", LiveEndpoints::randomLive);
        s.session("live/v220/get_finish_live_info", LiveEndpoints::finishInfo);
        s.session("live/v220/modify_room_pass", LiveEndpoints::setPassword);
        s.session("live/get_rank_list", LiveEndpoints::rankList);
        s.session("live/get_user_list", LiveEndpoints::userList);
        s.session("live/get_richest_info", LiveEndpoints::richest);
        s.session("profile/get_live_profile", LiveEndpoints::liveProfile);
        s.session("live/get_quict_notice", LiveEndpoints::quickNotice);
        s.session("live/super_action", LiveEndpoints::superAction);
        LiveModeEndpoints.addTo(s);
    }

    /** A room sound effect (img/...): a short silent sound of the kind its name says, WAV or else MP3. */
    static byte[] silentSound(String name) {
        if (name.endsWith(".wav")) {   // 0.2 s of 8 kHz mono 16-bit PCM
            int data = 3200;
            ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
            wav.put(ascii("RIFF")).putInt(36 + data).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(data);
            return wav.array();
        }
        byte[] mp3 = new byte[8 * 417];   // eight frames of MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono, with no sound
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- room model ----

    /** The room of owner uid, made (not live) on first use. */
    static JSONObject room(Store st, long uid) throws JSONException {
        JSONObject room = st.rooms.get(uid);
        if (room == null) {
            Store.User u = st.user(uid);
            room = new JSONObject().put("uid", uid).put("title", u == null ? "" : u.profile.optString("name") + "的直播间")
                    .put("cover", "").put("notice", "").put("pwd", "").put("mode", 0).put("live", false).put("start_time", 0)
                    .put("tag", "").put("tag_id", 0).put("tag_color", "").put("bg_url", "").put("point", 0)
                    .put("managers", new JSONArray()).put("kicked", new JSONArray()).put("pwd_ok", new JSONArray())
                    .put("history", new JSONArray()).put("entered", new JSONArray());
            st.rooms.put(uid, room);
            JSONArray seats = new JSONArray();
            for (int i = 1; i <= SEATS; i++) {
                seats.put(emptySeat(i, 0));
            }
            st.seats.put(uid, seats);
        }
        return room;
    }

    /** Opens (starts) the owner's room: live from now, as enter_live with if_start does. Test hook too. */
    static JSONObject open(Store st, long uid, String title, String pwd) throws JSONException {
        JSONObject room = room(st, uid);
        if (!room.optBoolean("live")) {
            room.put("start_time", System.currentTimeMillis()).put("entered", new JSONArray());
        }
        room.put("live", true);
        if (title != null && !title.isEmpty()) {
            room.put("title", title);
        }
        if (pwd != null) {
            room.put("pwd", pwd).put("pwd_ok", new JSONArray());
        }
        return room;
    }

    static JSONArray seats(Store st, long roomUid) throws JSONException {
        room(st, roomUid);
        return st.seats.get(roomUid);
    }

    static JSONObject emptySeat(int order, int state) throws JSONException {
        return new JSONObject().put("order", order).put("state", state).put("uid", 0).put("name", "").put("head", "")
                .put("gender", 0).put("mute", false).put("busy", false).put("passive", 0).put("game", 0).put("gid", 0).put("gold", 0);
    }

    /** The seat (order 1..8) uid sits on, or null. */
    static JSONObject seatOf(Store st, long roomUid, long uid) throws JSONException {
        JSONArray seats = seats(st, roomUid);
        for (int i = 0; i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            if (seat.optInt("state") == 2 && seat.optLong("uid") == uid) {
                return seat;
            }
        }
        return null;
    }

    static boolean has(JSONArray uids, long uid) {
        for (int i = 0; i < uids.length(); i++) {
            if (uids.optLong(i) == uid) {
                return true;
            }
        }
        return false;
    }

    static void remove(JSONArray uids, long uid) {
        for (int i = uids.length() - 1; i >= 0; i--) {
            if (uids.optLong(i) == uid) {
                uids.remove(i);
            }
        }
    }

    /** 2 owner, 3 manager, 1 official staff, 0 others (enter_live role, room message role). */
    static int role(Store st, JSONObject room, long uid) {
        if (room.optLong("uid") == uid) {
            return 2;
        }
        if (has(room.optJSONArray("managers"), uid)) {
            return 3;
        }
        Store.User u = st.user(uid);
        return u != null && u.isSuper ? 1 : 0;
    }

    static int online(Store st, long roomUid) {
        Set<Long> in = st.roomUsers.get(roomUid);
        return in == null ? 0 : in.size();
    }

    static boolean inRoom(Store st, long roomUid, long uid) {
        Set<Long> in = st.roomUsers.get(roomUid);
        return in != null && in.contains(uid);
    }

    /** A room message from uid with the sender fields the parser reads (uid, name, head, gender, levels, role). */
    static JSONObject message(Store st, long roomUid, long uid, int type) throws JSONException {
        JSONObject msg = new JSONObject().put("type", type).put("uid", uid).put("tms", System.currentTimeMillis());
        Store.User u = st.user(uid);
        if (u != null) {
            JSONObject p = u.profile;
            msg.put("name", p.optString("name")).put("head", p.optString("head")).put("gender", p.optInt("gender"))
                    .put("wealth_level", p.optInt("wealth_level")).put("charm_level", p.optInt("charm_level"))
                    .put("role", role(st, room(st, roomUid), uid));
        }
        return msg;
    }

    /** Sends a message to the room; chat-like ones (types 1-4, 6) are kept for the history. */
    static void tell(LocalServer s, long roomUid, JSONObject msg) throws JSONException {
        int type = msg.optInt("type");
        if (type >= 1 && type <= 6 && type != 5) {
            keep(s.store, roomUid, msg);
        }
        s.hub.broadcastToRoom(roomUid, msg);
    }

    /** Keeps a copy of a room message for live/live_history_msg (the newest HISTORY). */
    static void keep(Store st, long roomUid, JSONObject msg) throws JSONException {
        JSONArray history = room(st, roomUid).getJSONArray("history");
        history.put(new JSONObject(msg.toString()));
        while (history.length() > HISTORY) {
            history.remove(0);
        }
    }

    static void tellSeat(LocalServer s, long roomUid, JSONObject seat) throws JSONException {
        JSONObject msg = new JSONObject().put("type", 1007).put("seat_list", new JSONArray().put(new JSONObject(seat.toString())));
        s.hub.broadcastToRoom(roomUid, msg);
    }

    static void tellCount(LocalServer s, long roomUid) throws JSONException {
        s.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 1003).put("user_num", online(s.store, roomUid)));
    }

    /** Seats uid on the seat (order 1..8) and tells the room. */
    static void sit(LocalServer s, long roomUid, JSONObject seat, long uid, int passive) throws JSONException {
        JSONObject p = s.store.user(uid).profile;
        seat.put("state", 2).put("uid", uid).put("name", p.optString("name")).put("head", p.optString("head"))
                .put("gender", p.optInt("gender")).put("mute", false).put("busy", false).put("passive", passive)
                .put("game", 0).put("gid", 0).put("gold", 0);
        tellSeat(s, roomUid, seat);
    }

    /** Frees uid's seat (if any) and tells the room. */
    static boolean stand(LocalServer s, long roomUid, long uid) throws JSONException {
        JSONObject seat = seatOf(s.store, roomUid, uid);
        if (seat == null) {
            return false;
        }
        JSONObject empty = emptySeat(seat.getInt("order"), 0);
        for (String k : new String[]{"state", "uid", "name", "head", "gender", "mute", "busy", "passive", "game", "gid", "gold"}) {
            seat.put(k, empty.get(k));
        }
        tellSeat(s, roomUid, seat);
        return true;
    }

    /** Who may take seat 1 in companion mode (owner's anchor_action 14): 1 boys, 2 girls, 3 the owner's mutual friends. */
    static String seatRule(Store st, JSONObject room, int order, long uid) {
        if (order != 1 || room.optInt("mode") != 1) {
            return null;
        }
        long owner = room.optLong("uid");
        switch (room.optInt("seat_rule")) {
            case 1:
                return st.user(uid).profile.optInt("gender") == 1 ? null : "该麦位仅限男生";
            case 2:
                return st.user(uid).profile.optInt("gender") == 2 ? null : "该麦位仅限女生";
            case 3:
                return st.follows(owner, uid) && st.follows(uid, owner) ? null : "该麦位仅限房主好友";
            default:
                return null;
        }
    }

    /** uid leaves the room: off its seat, out of the online list, the count told. */
    static void leave(LocalServer s, long roomUid, long uid) throws JSONException {
        stand(s, roomUid, uid);
        if (inRoom(s.store, roomUid, uid)) {
            s.store.joinRoom(0, uid);
            tellCount(s, roomUid);
        }
    }

    /** The owner closes the room: type 10 to everyone in it, seats emptied, everyone out. */
    static void close(LocalServer s, long roomUid) throws JSONException {
        Store st = s.store;
        JSONObject room = room(st, roomUid);
        room.put("live", false);
        long seconds = (System.currentTimeMillis() - room.optLong("start_time")) / 1000;
        room.put("times", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        JSONObject msg = new JSONObject().put("type", 10).put("uid", roomUid).put("is_super", false)
                .put("user_num", room.getJSONArray("entered").length()).put("point", room.optInt("point"))
                .put("new_fans", LiveAdminEndpoints.newFans(st, room)).put("times", room.optString("times"))
                .put("contributions", LiveAdminEndpoints.contributions(st, room));
        s.hub.broadcastToRoom(roomUid, msg);
        JSONArray seats = seats(st, roomUid);
        for (int i = 0; i < seats.length(); i++) {
            seats.put(i, emptySeat(i + 1, 0));
        }
        st.roomUsers.remove(roomUid);
    }

    static long roomUid(Request r) {
        return r.body.optLong("room_uid");
    }

    // ---- endpoints ----

    private static Reply willEnter(Request r) throws JSONException {
        long roomUid = roomUid(r);
        if (r.store.user(roomUid) == null) {
            return Reply.error("房间信息不存在");
        }
        JSONObject room = room(r.store, roomUid);
        boolean owner = roomUid == r.user.uid;
        boolean pwd = !owner && !room.optString("pwd").isEmpty() && !has(room.getJSONArray("pwd_ok"), r.user.uid);
        return Reply.ok().put("appid", "local-rtc").put("sig", "").put("audio_level", 0).put("is_pwd", pwd)
                .put("festival_switch", 0).put("if_finish", !owner && !room.optBoolean("live")).put("push", false)
                .put("push_url_list", new JSONArray()).put("push_uid", 0);
    }

    private static Reply password(Request r) throws JSONException {
        JSONObject room = room(r.store, roomUid(r));
        if (!room.optString("pwd").equals(r.body.optString("pwd"))) {
            return Reply.error("密码错误");
        }
        room.getJSONArray("pwd_ok").put(r.user.uid);
        return Reply.ok();
    }

    private static Reply enter(Request r) throws JSONException {
        Store st = r.store;
        long roomUid = roomUid(r);
        long uid = r.user.uid;
        if (st.user(roomUid) == null) {
            return Reply.error("房间信息不存在");
        }
        boolean owner = roomUid == uid;
        JSONObject room = room(st, roomUid);
        if (owner && r.body.optBoolean("if_start")) {
            open(st, roomUid, r.body.optString("title"), null);
            if (!r.body.optString("cover").isEmpty()) {
                room.put("cover", r.body.optString("cover"));
            }
            LiveAdminEndpoints.setTag(room, r.body.optInt("tag_id"));
        } else if (owner && !room.optBoolean("live")) {
            open(st, roomUid, null, null);
        }
        if (!room.optBoolean("live")) {
            return Reply.error("直播已结束");
        }
        if (has(room.getJSONArray("kicked"), uid)) {
            return Reply.fail(-1002, "你已被踢出房间");
        }
        if (!owner && !room.optString("pwd").isEmpty() && !has(room.getJSONArray("pwd_ok"), uid)
                && !room.optString("pwd").equals(r.body.optString("pwd"))) {
            return Reply.error("房间密码错误");
        }
        boolean was = inRoom(st, roomUid, uid);
        for (java.util.Map.Entry<Long, Set<Long>> e : new ArrayList<>(st.roomUsers.entrySet())) {
            if (e.getKey() != roomUid && e.getValue().contains(uid)) {
                leave(r.server, e.getKey(), uid);
            }
        }
        st.joinRoom(roomUid, uid);
        if (!has(room.getJSONArray("entered"), uid)) {
            room.getJSONArray("entered").put(uid);
        }
        if (!was && room.optJSONObject("beats") != null) {
            room.getJSONObject("beats").remove(String.valueOf(uid));
        }
        Store.User u = r.user;
        Store.User anchor = st.user(roomUid);
        Reply reply = Reply.ok().put("title", room.optString("title")).put("notice", room.optString("notice"))
                .put("cover", room.optString("cover")).put("is_flw", 0).put("role", role(st, room, uid))
                .put("suid_type", 0).put("room_type", role(st, room, uid)).put("wealth_level", u.profile.optInt("wealth_level"))
                .put("charm_level", u.profile.optInt("charm_level")).put("gold", GiftEndpoints.gold(st, uid))
                .put("anchor_suid", roomUid).put("anchor_name", anchor.profile.optString("name"))
                .put("anchor_head", anchor.profile.optString("head")).put("anchor_gender", anchor.profile.optInt("gender"))
                .put("anchor_online", true).put("count", online(st, roomUid)).put("mode", room.optInt("mode"))
                .put("bg_url", room.optString("bg_url")).put("point", room.optInt("point")).put("tag", room.optString("tag"))
                .put("tag_color", room.optString("tag_color")).put("tag_id", room.optInt("tag_id"))
                .put("start_time", room.optLong("start_time")).put("pwd", owner ? room.optString("pwd") : "")
                .put("game", room.optInt("game")).put("gid", room.optInt("gid")).put("game_switch", 1).put("box_switch", 0).put("ban_chat", u.profile.optBoolean("ban_chat"));
        if (!was) {
            JSONObject msg = message(st, roomUid, uid, 5).put("user_num", online(st, roomUid));
            GiftEndpoints.enterEffect(st, uid, msg);
            r.server.hub.broadcastToRoom(roomUid, msg);
            tellCount(r.server, roomUid);
        }
        return reply;
    }

    private static Reply history(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray history = room(r.store, roomUid(r)).getJSONArray("history");
        for (int i = 0; i < history.length(); i++) {
            list.put(new JSONObject().put("data", history.getJSONObject(i)));
        }
        return Reply.ok().put("msg_history", list);
    }

    private static Reply exit(Request r) throws JSONException {
        long roomUid = roomUid(r);
        JSONObject room = room(r.store, roomUid);
        if (roomUid == r.user.uid && room.optBoolean("live")) {
            close(r.server, roomUid);
            return Reply.ok().put("is_finish", true);
        }
        leave(r.server, roomUid, r.user.uid);
        return Reply.ok().put("is_finish", !room.optBoolean("live"));
    }

    /**
     * A viewer's heartbeat every hbi (10) seconds: the 2nd asks it to follow the owner (2005, when it doesn't yet),
     * the 3rd to share the room (2013); both only to that viewer, once a visit.
     */
    private static Reply heartbeat(Request r) throws JSONException {
        long roomUid = roomUid(r);
        long uid = r.user.uid;
        JSONObject room = room(r.store, roomUid);
        if (roomUid != uid && inRoom(r.store, roomUid, uid) && room.optBoolean("live")) {
            JSONObject beats = room.optJSONObject("beats");
            if (beats == null) {
                room.put("beats", beats = new JSONObject());
            }
            int n = beats.optInt(String.valueOf(uid)) + 1;
            beats.put(String.valueOf(uid), n);
            int prompt = n == 2 && !r.store.follows(uid, roomUid) ? 2005 : n == 3 ? 2013 : 0;
            if (prompt != 0) {
                r.server.hub.pushToUser(uid, new JSONObject().put("cmd", "room").put("data",
                        message(r.store, roomUid, roomUid, prompt).put("room_uid", roomUid).put("des_uid", uid)));
            }
        }
        return Reply.ok().put("hbi", 10);
    }

    private static Reply hotline(Request r) throws JSONException {
        JSONObject seat = seatOf(r.store, roomUid(r), r.user.uid);
        if (seat == null) {
            return Reply.ok().put("state", 0).put("mute", false).put("time", 10);
        }
        return Reply.ok().put("state", 1).put("mute", seat.optBoolean("mute")).put("time", 10);
    }

    /** user_action: 1 take seat id, 2 leave the seat, 3/4 busy on/off, 5 report, 8 reset own score. */
    private static Reply userAction(Request r) throws JSONException {
        LocalServer s = r.server;
        long roomUid = roomUid(r);
        long uid = r.user.uid;
        JSONObject room = room(r.store, roomUid);
        int type = r.body.optInt("type");
        if (type == 6 || type == 7) {
            return VoiceEndpoints.rate(r);
        }
        switch (type) {
            case 1: {
                int order = r.body.optInt("id");
                if (order < 1 || order > SEATS) {
                    return Reply.error("麦位不存在");
                }
                if (roomUid == uid) {
                    return Reply.error("房主已经在麦上");
                }
                if (role(r.store, room, uid) == 1) {
                    return Reply.error("官方人员禁止上麦");
                }
                JSONObject seat = seats(r.store, roomUid).getJSONObject(order - 1);
                if (seat.optInt("state") == 1) {
                    return Reply.error("麦位已锁");
                }
                if (seat.optInt("state") == 2) {
                    return Reply.error("麦位上已经有人了");
                }
                String refused = seatRule(r.store, room, order, uid);
                if (refused != null) {
                    return Reply.error(refused);
                }
                stand(s, roomUid, uid);
                sit(s, roomUid, seat, uid, 0);
                return Reply.ok();
            }
            case 2:
                if (!stand(s, roomUid, uid)) {
                    return Reply.error("你不在麦上");
                }
                return Reply.ok();
            case 3:
            case 4: {
                JSONObject seat = seatOf(r.store, roomUid, uid);
                if (seat == null) {
                    return Reply.error("你不在麦上");
                }
                seat.put("busy", type == 3);
                tellSeat(s, roomUid, seat);
                return Reply.ok();
            }
            case 5:
                return Reply.ok();
            case 8: {
                JSONObject seat = seatOf(r.store, roomUid, uid);
                if (seat != null) {
                    seat.put("gold", 0);
                    tellSeat(s, roomUid, seat);
                }
                return Reply.ok();
            }
            default:
                return Reply.error("不支持的操作");
        }
    }

    /**
     * anchor_action (owner) / manager_action (room managers): 2 off the seat, 3/4 mute/unmute the seat's mic, 5/6
     * lock/unlock seat id, 7 kick out of the room, 9 reset the score, 10/11 add/remove a manager, 12 bring onto a seat.
     * 8 (take off the kick list) and 13 (notify the fans) are LiveAdminEndpoints'.
     */
    private static Reply staffAction(Request r, boolean anchor) throws JSONException {
        LocalServer s = r.server;
        Store st = r.store;
        long roomUid = roomUid(r);
        JSONObject room = room(st, roomUid);
        int myRole = role(st, room, r.user.uid);
        if (anchor ? myRole != 2 : myRole != 3 && myRole != 2) {
            return Reply.error("没有权限");
        }
        long des = r.body.optLong("des_uid");
        int type = r.body.optInt("type");
        if (des != 0 && des == roomUid && type != 11) {
            return Reply.error("不能对房主操作");
        }
        if (!anchor && role(st, room, des) == 3) {
            return Reply.error("不能对管理员操作");
        }
        switch (type) {
            case 2:
                if (!stand(s, roomUid, des)) {
                    return Reply.error("该用户不在麦上");
                }
                return Reply.ok();
            case 3:
            case 4: {
                JSONObject seat = seatOf(st, roomUid, des);
                if (seat == null) {
                    return Reply.error("该用户不在麦上");
                }
                seat.put("mute", type == 3);
                tellSeat(s, roomUid, seat);
                return Reply.ok();
            }
            case 5:
            case 6: {
                int order = r.body.optInt("id");
                if (order < 1 || order > SEATS) {
                    return Reply.error("麦位不存在");
                }
                JSONObject seat = seats(st, roomUid).getJSONObject(order - 1);
                if (type == 5 && seat.optInt("state") == 2) {
                    return Reply.error("麦位上有人，不能锁麦");
                }
                seat.put("state", type == 5 ? 1 : 0);
                tellSeat(s, roomUid, seat);
                return Reply.ok();
            }
            case 7:
                if (!has(room.getJSONArray("kicked"), des)) {
                    room.getJSONArray("kicked").put(des);
                }
                LiveAdminEndpoints.kicked(room, des);
                stand(s, roomUid, des);
                s.hub.pushToUser(des, new JSONObject().put("cmd", "room").put("data",
                        new JSONObject().put("type", 2001).put("room_uid", roomUid).put("des_uid", des)));
                if (inRoom(st, roomUid, des)) {
                    st.joinRoom(0, des);
                    tellCount(s, roomUid);
                }
                return Reply.ok();
            case 9: {
                JSONObject seat = seatOf(st, roomUid, des);
                if (seat != null) {
                    seat.put("gold", 0);
                    tellSeat(s, roomUid, seat);
                }
                return Reply.ok();
            }
            case 8:
            case 13:
                return LiveAdminEndpoints.staffAction(r, room, type, des, myRole);
            case 10:
            case 11:
                if (!anchor) {
                    return Reply.error("没有权限");
                }
                if (st.user(des) == null) {
                    return Reply.error("用户不存在");
                }
                remove(room.getJSONArray("managers"), des);
                if (type == 10) {
                    room.getJSONArray("managers").put(des);
                }
                s.hub.pushToUser(des, new JSONObject().put("cmd", "room").put("data",
                        new JSONObject().put("type", 2003).put("room_uid", roomUid).put("role", type == 10 ? 3 : 0)));
                return Reply.ok();
            case 14: {
                int rule = r.body.optInt("id");
                if (!anchor || rule < 1 || rule > 3) {
                    return Reply.error("不支持的操作");
                }
                room.put("seat_rule", rule);
                return Reply.ok();
            }
            case 12: {
                if (!inRoom(st, roomUid, des)) {
                    return Reply.error("该用户不在房间内");
                }
                if (seatOf(st, roomUid, des) != null) {
                    return Reply.error("该用户已经在麦上");
                }
                JSONArray seats = seats(st, roomUid);
                for (int i = 0; i < seats.length(); i++) {
                    if (seats.getJSONObject(i).optInt("state") == 0) {
                        sit(s, roomUid, seats.getJSONObject(i), des, 1);
                        return Reply.ok();
                    }
                }
                return Reply.error("麦位已满");
            }
            default:
                return Reply.error("不支持的操作");
        }
    }

    /**
     * game_action id (1 dice, 2 rock-paper-scissors, 3 coin, 4 light, 5 mic order, 6 billiards, 1001-1015 faces),
     * stage 1 play, stage 2 billiards reveal: type 6 game {order 0 owner / 1-8 seat, id, result}.
     */
    private static Reply game(Request r) throws JSONException {
        long roomUid = roomUid(r);
        long uid = r.user.uid;
        int id = r.body.optInt("id");
        int stage = r.body.optInt("stage");
        JSONObject seat = seatOf(r.store, roomUid, uid);
        int order = uid == roomUid ? 0 : seat == null ? -1 : seat.getInt("order");
        if (id == 6 && order < 0) {
            return Reply.error("上麦后才能玩台球哦");
        }
        java.util.Random random = new java.util.Random();
        int result;
        switch (id) {
            case 1:
                result = 1 + random.nextInt(6);
                break;
            case 2:
            case 4:
                result = 1 + random.nextInt(3);
                break;
            case 3:
                result = 1 + random.nextInt(2);
                break;
            case 5:
                result = random.nextInt(SEATS + 1);
                break;
            case 6:
                result = (1 + random.nextInt(6)) * 100 + (1 + random.nextInt(6)) * 10 + 1 + random.nextInt(6);
                break;
            default:
                result = 0;
        }
        JSONObject msg = message(r.store, roomUid, uid, 6)
                .put("game", new JSONObject().put("order", order).put("id", id).put("result", result));
        if (id == 6) {
            msg.put("des_uid", stage == 2 ? 0 : uid);
            (seat != null ? seat : room(r.store, roomUid)).put("game", stage == 2 ? 0 : 6).put("gid", result);
        }
        tell(r.server, roomUid, msg);
        return Reply.ok();
    }

    private static Reply changeMode(Request r) throws JSONException {
        long roomUid = roomUid(r);
        JSONObject room = room(r.store, roomUid);
        if (role(r.store, room, r.user.uid) != 2) {
            return Reply.error("只有房主可以切换模式");
        }
        int mode = r.body.optInt("mode");
        if (mode < 0 || mode > 4) {
            return Reply.error("不支持的模式");
        }
        room.put("mode", mode);
        JSONArray seats = seats(r.store, roomUid);
        for (int i = 0; i < seats.length(); i++) {
            if (seats.getJSONObject(i).optInt("state") != 0) {
                seats.put(i, emptySeat(i + 1, 0));
                tellSeat(r.server, roomUid, seats.getJSONObject(i));
            }
        }
        r.server.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 1013).put("mode", mode));
        return Reply.ok();
    }

    /** A live room not in room_uids ("a,b,") and not room_uid; room_uid 0 when none. */
    private static Reply randomLive(Request r) throws JSONException {
        List<String> skip = new ArrayList<>();
        for (String id : r.body.optString("room_uids").split(",")) {
            skip.add(id.trim());
        }
        skip.add(String.valueOf(r.body.optLong("room_uid")));
        for (JSONObject room : r.store.rooms.values()) {
            if (room.optBoolean("live") && !skip.contains(String.valueOf(room.optLong("uid")))) {
                return Reply.ok().put("room_uid", room.optLong("uid"));
            }
        }
        return Reply.error("暂无更多直播间");
    }

    /** Diamonds given in the room since a time: by receiver (cat 0, charm) or by giver (cat 1, wealth), as home ranks. */
    static List<JSONObject> ranking(Store st, long roomUid, int cat, long since) throws JSONException {
        java.util.Map<Long, Long> sums = new java.util.LinkedHashMap<>();
        for (JSONObject g : st.gifts) {
            if (g.optLong("room") == roomUid && g.optLong("time") >= since) {
                sums.merge(g.optLong(cat == 1 ? "from" : "to"), g.optLong("value"), Long::sum);
            }
        }
        List<java.util.Map.Entry<Long, Long>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> out = new ArrayList<>();
        for (java.util.Map.Entry<Long, Long> e : sorted) {
            JSONObject p = st.user(e.getKey()).profile;
            out.add(new JSONObject().put("uid", e.getKey()).put("name", p.optString("name")).put("head", p.optString("head"))
                    .put("wealth_level", p.optInt("wealth_level")).put("charm_level", p.optInt("charm_level"))
                    .put("level", p.optInt(cat == 1 ? "wealth_level" : "charm_level"))
                    .put("gold", e.getValue()).put("point", e.getValue()));
        }
        return out;
    }

    /** Start of today (type 0), of this week from Monday (1), or 0 for all time (2). */
    static long since(int type) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        if (type == 1) {
            c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
            c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        }
        return type >= 2 ? 0 : c.getTimeInMillis();
    }

    /** The room's rank: type 0 today, 1 this week, 2 all; cat 0 receivers (香气榜, point), 1 givers (贡献榜, gold). */
    private static Reply rankList(Request r) throws JSONException {
        return Reply.ok().put("list", new JSONArray(ranking(r.store, roomUid(r), r.body.optInt("cat"), since(r.body.optInt("type")))));
    }

    /** Who is in the room: the owner (flag 0), managers (1), seated users (status 1, seat_order), the rest. */
    private static Reply userList(Request r) throws JSONException {
        Store st = r.store;
        long roomUid = roomUid(r);
        JSONObject room = room(st, roomUid);
        List<JSONObject> list = new ArrayList<>();
        Set<Long> in = st.roomUsers.get(roomUid);
        for (long uid : in == null ? new java.util.HashSet<Long>() : in) {
            JSONObject p = st.user(uid).profile;
            JSONObject seat = seatOf(st, roomUid, uid);
            int role = role(st, room, uid);
            list.add(new JSONObject().put("uid", uid).put("name", p.optString("name")).put("head", p.optString("head"))
                    .put("gender", p.optInt("gender")).put("birthday", p.optString("birthday"))
                    .put("wealth_level", p.optInt("wealth_level")).put("charm_level", p.optInt("charm_level"))
                    .put("flag", role == 2 ? 0 : role == 3 ? 1 : 2).put("status", seat == null ? 0 : 1)
                    .put("seat_order", seat == null ? 0 : seat.getInt("order")));
        }
        list.sort((a, b) -> a.optInt("flag") != b.optInt("flag") ? a.optInt("flag") - b.optInt("flag")
                : b.optInt("status") - a.optInt("status"));
        return Reply.ok().put("identity", role(st, room, r.user.uid) == 3 ? 1 : 0).put("list", new JSONArray(list));
    }

    /** The room's top giver of all time (uid 0 when nobody gave yet). */
    private static Reply richest(Request r) throws JSONException {
        List<JSONObject> top = ranking(r.store, roomUid(r), 1, 0);
        if (top.isEmpty()) {
            return Reply.ok().put("uid", 0).put("des", "虚位以待");
        }
        JSONObject u = top.get(0);
        return Reply.ok().put("uid", u.get("uid")).put("name", u.get("name")).put("head", u.get("head"))
                .put("gold", u.get("gold")).put("des", "本房间贡献最多的用户");
    }

    /** The user card in a room (anchor_uid): the profile, follow state, room role and seat. */
    private static Reply liveProfile(Request r) throws JSONException {
        Store st = r.store;
        long roomUid = r.body.optLong("anchor_uid");
        long des = r.body.optLong("des_uid");
        Store.User u = st.user(des);
        if (u == null) {
            return Reply.error("用户不存在");
        }
        JSONObject p = u.profile;
        JSONObject seat = seatOf(st, roomUid, des);
        return Reply.ok().put("uid", des).put("suid", p.optLong("suid", des)).put("name", p.optString("name"))
                .put("head", p.optString("head")).put("gender", p.optInt("gender")).put("birthday", p.optString("birthday"))
                .put("honor", p.optString("note")).put("charm_level", p.optInt("charm_level"))
                .put("wealth_level", p.optInt("wealth_level"))
                .put("flw_state", SocialEndpoints.flwState(st, r.user.uid, des))
                .put("role", role(st, room(st, roomUid), des)).put("status", seat == null ? 0 : 1)
                .put("mute", seat != null && seat.optBoolean("mute")).put("busy", seat != null && seat.optBoolean("busy"))
                .put("gag", p.optBoolean("ban_chat")).put("gold", seat == null ? 0 : seat.optInt("gold"))
                .put("decoration_url", p.optString("decoration_url"));
    }

    /** Ready-made texts for the staff dialog: type 0 warning, 1 ban, 5 mute everywhere, others notices. */
    private static Reply quickNotice(Request r) throws JSONException {
        if (!r.user.isSuper) {
            return Reply.error("没有操作权限");
        }
        String[][] texts = {{"请注意直播间言行，文明聊天", "直播内容违规，请立即整改"},
                {"多次违规，封号处理", "发布违法信息"}};
        int type = r.body.optInt("type");
        JSONArray list = new JSONArray();
        for (String s : texts[type == 1 || type == 2 ? 1 : 0]) {
            list.put(s);
        }
        return Reply.ok().put("list", list);
    }

    /**
     * Staff actions in a room (staff only): 1 warn des (2002 to des), 2 ban des's account (forbid_time days, -1 for
     * ever), 3 close the room, 4 mute des everywhere, 5 lift it, 6 set the room notice (1004).
     */
    private static Reply superAction(Request r) throws JSONException {
        if (!r.user.isSuper) {
            return Reply.error("没有操作权限");
        }
        LocalServer s = r.server;
        long roomUid = roomUid(r);
        long des = r.body.optLong("des_uid");
        String content = r.body.optString("content");
        Store.User u = s.store.user(des);
        switch (r.body.optInt("type")) {
            case 1:
                if (u == null) {
                    return Reply.error("用户不存在");
                }
                s.hub.pushToUser(des, new JSONObject().put("cmd", "room").put("data", new JSONObject().put("type", 2002)
                        .put("room_uid", roomUid).put("content", content.isEmpty() ? "请注意直播间言行" : content)));
                return Reply.ok();
            case 2:
                if (u == null) {
                    return Reply.error("用户不存在");
                }
                u.banned = true;
                leave(s, roomUid, des);
                s.hub.pushToUser(des, new JSONObject().put("cmd", "status").put("code", -2));
                return Reply.ok();
            case 3:
                if (!room(s.store, roomUid).optBoolean("live")) {
                    return Reply.error("房间未开播");
                }
                close(s, roomUid);
                return Reply.ok();
            case 4:
            case 5:
                if (u == null) {
                    return Reply.error("用户不存在");
                }
                u.profile.put("ban_chat", r.body.optInt("type") == 4);
                return Reply.ok();
            case 6:
                room(s.store, roomUid).put("notice", content);
                s.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 1004).put("content", content));
                return Reply.ok();
            default:
                return Reply.error("不支持的操作");
        }
    }

    /** The owner sets the room password (pwd, "" removes it); those who gave the old one must give the new one. */
    private static Reply setPassword(Request r) throws JSONException {
        long roomUid = roomUid(r);
        if (roomUid != r.user.uid) {
            return Reply.error("只有房主可以设置密码");
        }
        String pwd = r.body.optString("pwd").trim();
        room(r.store, roomUid).put("pwd", pwd).put("pwd_ok", new JSONArray());
        return Reply.ok();
    }

    /** The end screen of a room: its last broadcast (start, length) and the other rooms on air. */
    private static Reply finishInfo(Request r) throws JSONException {
        long roomUid = roomUid(r);
        JSONObject room = room(r.store, roomUid);
        Store.User anchor = r.store.user(roomUid);
        JSONArray others = new JSONArray();
        for (JSONObject other : r.store.rooms.values()) {
            long uid = other.optLong("uid");
            if (other.optBoolean("live") && uid != roomUid) {
                others.put(new JSONObject().put("room_id", uid).put("title", other.optString("title"))
                        .put("cover", other.optString("cover")).put("name", r.store.user(uid).profile.optString("name"))
                        .put("user_count", online(r.store, uid)).put("tag", other.optString("tag"))
                        .put("tag_color", other.optString("tag_color")).put("is_pwd", !other.optString("pwd").isEmpty()));
            }
        }
        String start = room.optLong("start_time") == 0 ? ""
                : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(room.optLong("start_time")));
        return Reply.ok().put("room_uid", roomUid).put("title", room.optString("title"))
                .put("head", anchor == null ? "" : anchor.profile.optString("head")).put("start", start)
                .put("times", room.optString("times")).put("is_flw", SocialEndpoints.flwState(r.store, r.user.uid, roomUid))
                .put("live_list", others);
    }
}
