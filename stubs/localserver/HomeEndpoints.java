// Replaces the backend's home, search and rank endpoints: live/get_live_list (the rooms on air in
// Store.rooms, banners), record/search (users by name or id), rank/get_rank_list, rank/get_gift_rank
// (added up from Store.gifts) and rank/get_sound_rank (Store.voiceCards).
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeEndpoints {
    private static final int PAGE = 20;
    private static final int RANK_SIZE = 50;

    private HomeEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("live/get_live_list", HomeEndpoints::liveList);
        s.session("record/search", HomeEndpoints::search);
        s.session("rank/get_rank_list", HomeEndpoints::rankList);
        s.session("rank/get_gift_rank", HomeEndpoints::giftRank);
        s.session("rank/get_sound_rank", HomeEndpoints::soundRank);
        try {
            s.store.files.put("banner1.png", picture(new Color(0xFFB74D)));
            s.store.files.put("banner2.png", picture(new Color(0x81C784)));
            s.store.banners.add(new JSONObject().put("pic", "files/banner1.png")
                    .put("jump", new JSONObject().put("type", 7)));
            s.store.banners.add(new JSONObject().put("pic", "files/banner2.png")
                    .put("jump", new JSONObject().put("type", 3).put("web", new JSONObject()
                            .put("url", "files/banner2.png").put("title", "活动"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * type 0: all rooms on air (recommend_list = the three most visited, hot_list the rest) and banners; else the rooms
     * of tag category type (tag_id type or type*100..type*100+99, as LiveRoomSettingActivity groups 5 / 500-599).
     */
    private static Reply liveList(Request r) throws JSONException {
        int type = r.body.optInt("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject room : r.store.rooms.values()) {
            if (room.optBoolean("live", true) && (type == 0 || room.optInt("tag_id") == type || room.optInt("tag_id") / 100 == type)) {
                rows.add(row(r, room));
            }
        }
        rows.sort((a, b) -> a.optInt("user_count") != b.optInt("user_count")
                ? b.optInt("user_count") - a.optInt("user_count")
                : Long.compare(b.optLong("start_time"), a.optLong("start_time")));
        Reply reply = Reply.ok().put("is_super", r.user.isSuper);
        if (type != 0) {
            JSONArray uids = new JSONArray();
            for (JSONObject row : rows) {
                uids.put(String.valueOf(row.getLong("uid")));
            }
            return reply.put("live_list", new JSONArray(rows)).put("uids", uids);
        }
        int top = Math.min(3, rows.size());
        JSONArray banners = new JSONArray();
        for (JSONObject b : r.store.banners) {
            JSONObject banner = new JSONObject(b.toString()).put("pic", url(r, b.optString("pic")));
            JSONObject web = banner.getJSONObject("jump").optJSONObject("web");
            if (web != null) {
                web.put("url", url(r, web.optString("url")));
            }
            banners.put(banner);
        }
        JSONArray rank = new JSONArray();
        for (JSONObject item : ranking(r.store, 0, 0, RANK_SIZE)) {
            if (rank.length() < 3) {
                rank.put(new JSONObject().put("uid", item.get("uid")).put("name", item.get("name"))
                        .put("head", item.get("head")).put("point", item.get("point")).put("level", item.get("level")));
            }
        }
        return reply.put("recommend_list", new JSONArray(rows.subList(0, top)))
                .put("hot_list", new JSONArray(rows.subList(top, rows.size())))
                .put("banner_list", banners).put("rank_list", rank);
    }

    private static JSONObject row(Request r, JSONObject room) throws JSONException {
        long uid = room.getLong("uid");
        Set<Long> in = r.store.roomUsers.get(uid);
        int seated = 0;
        JSONArray seats = r.store.seats.get(uid);
        for (int i = 0; seats != null && i < seats.length(); i++) {
            if (seats.optJSONObject(i) != null && seats.optJSONObject(i).optLong("uid") > 0) {
                seated++;
            }
        }
        Store.User owner = r.store.user(uid);
        return new JSONObject().put("uid", uid).put("room_id", uid)
                .put("suid", owner == null ? 0 : owner.profile.optLong("suid"))
                .put("title", room.optString("title")).put("cover", room.optString("cover"))
                .put("is_pwd", !room.optString("pwd").isEmpty()).put("user_count", in == null ? 0 : in.size())
                .put("tag", room.optString("tag")).put("tag_color", room.optString("tag_color", "#ff8800"))
                .put("seat_num", seated).put("medal_url", "").put("start_time", room.optLong("start_time"));
    }

    /** Users whose name holds the keyword, or whose uid or suid is it; "page" from 0, 20 a page. */
    private static Reply search(Request r) throws JSONException {
        String keyword = r.body.optString("keyword").trim();
        int page = r.body.optInt("page");
        JSONArray list = new JSONArray();
        int found = 0;
        for (Store.User u : r.store.users.values()) {
            JSONObject p = u.profile;
            boolean match = !keyword.isEmpty() && (p.optString("name").contains(keyword)
                    || keyword.equals(String.valueOf(u.uid)) || keyword.equals(p.optString("suid")));
            if (match && found++ >= page * PAGE && list.length() < PAGE) {
                list.put(new JSONObject().put("uid", u.uid).put("suid", p.optLong("suid")).put("name", p.optString("name"))
                        .put("head", p.optString("head")).put("gender", p.optInt("gender")).put("note", p.optString("note"))
                        .put("charm_level", p.optInt("charm_level")).put("wealth_level", p.optInt("wealth_level"))
                        .put("auth_state", p.optInt("auth_state")));
            }
        }
        return Reply.ok().put("user_list", list);
    }

    /** cat 0 charm (gift value received), 1 wealth (given), 2 rooms (given in the room); type 0 today, 1 this week, 2 all. */
    private static Reply rankList(Request r) throws JSONException {
        int cat = r.body.optInt("cat");
        List<JSONObject> all = ranking(r.store, r.body.optInt("type"), cat, Integer.MAX_VALUE);
        long me = r.user.uid;
        int myRank = 0;
        long myPoint = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getLong("uid") == me) {
                myRank = i < RANK_SIZE ? i + 1 : 0;
                myPoint = all.get(i).getLong("point");
            }
        }
        int myLevel = r.user.profile.optInt(cat == 1 ? "wealth_level" : "charm_level");
        return Reply.ok().put("my_rank", myRank).put("my_point", myPoint).put("my_level", myLevel)
                .put("rank_list", new JSONArray(all.subList(0, Math.min(RANK_SIZE, all.size()))));
    }

    private static List<JSONObject> ranking(Store store, int type, int cat, int max) throws JSONException {
        Map<Long, Long> points = new LinkedHashMap<>();
        for (JSONObject g : store.gifts) {
            long key = cat == 0 ? g.optLong("to") : cat == 1 ? g.optLong("from") : g.optLong("room");
            if (key != 0 && g.optLong("time") >= since(type)) {
                points.merge(key, g.optLong("value"), Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> sorted = new ArrayList<>(points.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Long, Long> e : sorted.subList(0, Math.min(max, sorted.size()))) {
            long uid = e.getKey();
            JSONObject item = user(store, uid, cat == 1 ? "wealth_level" : "charm_level").put("point", e.getValue())
                    .put("pre_delta", out.isEmpty() ? "0" : String.valueOf(out.get(out.size() - 1).getLong("point") - e.getValue()));
            if (cat == 2) {
                JSONObject room = store.rooms.get(uid);
                item.put("name", room == null ? item.optString("name") : room.optString("title")).put("in_room_id", uid);
            }
            out.add(item);
        }
        return out;
    }

    /** uid, suid, name, head, level (the profile's levelKey) and in_room_id of a user. */
    private static JSONObject user(Store store, long uid, String levelKey) throws JSONException {
        Store.User u = store.user(uid);
        JSONObject p = u == null ? new JSONObject() : u.profile;
        long inRoom = 0;
        for (Map.Entry<Long, Set<Long>> e : store.roomUsers.entrySet()) {
            if (e.getValue().contains(uid)) {
                inRoom = e.getKey();
            }
        }
        return new JSONObject().put("uid", uid).put("suid", p.optLong("suid")).put("name", p.optString("name"))
                .put("nick_name", p.optString("name")).put("head", p.optString("head"))
                .put("level", p.optInt(levelKey)).put("charm_level", p.optInt("charm_level")).put("in_room_id", inRoom);
    }

    /**
     * gift_id 0: one row per gift given in the period, its top receiver (the "king" of that gift), most
     * received first; else the receivers of that gift, most first, with my_rank / my_count of the caller.
     */
    private static Reply giftRank(Request r) throws JSONException {
        int giftId = r.body.optInt("gift_id");
        long from = since(r.body.optInt("type"));
        Map<Integer, Map<Long, Integer>> counts = new LinkedHashMap<>();
        Map<Integer, JSONObject> gifts = new HashMap<>();
        for (JSONObject g : r.store.gifts) {
            if (g.optLong("time") >= from && (giftId == 0 || g.optInt("gift_id") == giftId)) {
                counts.computeIfAbsent(g.optInt("gift_id"), k -> new LinkedHashMap<>()).merge(g.optLong("to"), g.optInt("count"), Integer::sum);
                gifts.put(g.optInt("gift_id"), g);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Map<Long, Integer>> e : counts.entrySet()) {
            JSONObject gift = gifts.get(e.getKey());
            List<Map.Entry<Long, Integer>> receivers = new ArrayList<>(e.getValue().entrySet());
            receivers.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<Long, Integer> rc : giftId == 0 ? receivers.subList(0, 1) : receivers) {
                rows.add(user(r.store, rc.getKey(), "charm_level").put("gift_count", rc.getValue())
                        .put("gift_id", e.getKey()).put("gift_name", gift.optString("gift_name"))
                        .put("gift_icon", gift.optString("gift_icon")));
            }
        }
        rows.sort((a, b) -> b.optInt("gift_count") - a.optInt("gift_count"));
        int myRank = 0;
        int myCount = 0;
        for (int i = 0; giftId != 0 && i < rows.size(); i++) {
            if (rows.get(i).getLong("uid") == r.user.uid) {
                myRank = i + 1;
                myCount = rows.get(i).getInt("gift_count");
            }
        }
        return Reply.ok().put("level", r.user.profile.optInt("charm_level")).put("my_rank", myRank).put("my_count", myCount)
                .put("rank_list", new JSONArray(rows.subList(0, Math.min(RANK_SIZE, rows.size()))));
    }

    /** Users with a voice card; type 0 most roses first, 1 most slippers first. */
    private static Reply soundRank(Request r) throws JSONException {
        String key = r.body.optInt("type") == 0 ? "rose_num" : "slipper_num";
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> e : r.store.voiceCards.entrySet()) {
            Store.User u = r.store.user(e.getKey());
            if (u != null) {
                rows.add(new JSONObject().put("uid", u.uid).put("name", u.profile.optString("name"))
                        .put("head", u.profile.optString("head")).put("gender", u.profile.optInt("gender"))
                        .put("rose_num", e.getValue().optInt("rose_num")).put("slipper_num", e.getValue().optInt("slipper_num")));
            }
        }
        rows.sort((a, b) -> b.optInt(key) - a.optInt(key));
        return Reply.ok().put("rank_list", new JSONArray(rows.subList(0, Math.min(RANK_SIZE, rows.size()))));
    }

    /** Start of the rank period: 0 today, 1 this week (Monday), else the beginning of time. */
    static long since(int type) {
        if (type != 0 && type != 1) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (type == 1) {
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        }
        return c.getTimeInMillis();
    }

    private static String url(Request r, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : r.server.apiUrl() + path;
    }

    /** A plain 750x300 banner picture in one colour. */
    static byte[] picture(Color color) {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
