// Replaces the backend's social and profile endpoints: follow/unfollow (useraction/follow_or_like), the follow and
// fan lists (paged by tms, and the v201 lists split into online and other users), the blacklist (setting/get_black_list,
// useraction/black), the invite page (me/get_voice_friend_info), profiles (profile/get_profile,
// profile/get_user_in_room) and profile backgrounds (me/get_background_list, me/choose_background).
// Follows live in Store.follows, blocks in Store.blocks; when each was made in Store.relationTms.
package localserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SocialEndpoints {
    private static final int FOLLOW_PAGE = 30;
    private static final int BLACK_PAGE = 20;

    private SocialEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("useraction/follow_or_like", SocialEndpoints::follow);
        s.session("record/get_follow_list", r -> page(r, r.body.optLong("uid"), true));
        s.session("me/get_fans_list", r -> page(r, r.body.optLong("src_uid"), false));
        s.session("record/v201/get_follow_list", r -> split(r, r.body.optLong("uid"), true));
        s.session("me/v201/get_fans_list", r -> split(r, r.body.optLong("src_uid"), false));
        s.session("setting/get_black_list", SocialEndpoints::blackList);
        s.session("useraction/black", SocialEndpoints::black);
        s.session("me/get_voice_friend_info", SocialEndpoints::voiceFriendInfo);
        s.session("profile/get_profile", SocialEndpoints::profile);
        s.session("profile/get_user_in_room", r -> {
            JSONObject room = r.store.rooms.get(r.body.optLong("room_uid"));
            return Reply.ok().put("is_online", room != null && room.optBoolean("live", true))
                    .put("in_room_id", roomOf(r.store, r.user.uid));
        });
        s.session("me/get_background_list", SocialEndpoints::backgroundList);
        s.session("me/choose_background", SocialEndpoints::chooseBackground);
        addBackground(s.store, "星空", "夜空里的点点星光", 0, 0, new Color(0x2b3a67));
        addBackground(s.store, "海边", "吹着海风听浪声", 0, 0, new Color(0x4fa3d1));
        addBackground(s.store, "花园", "香气等级 5 级解锁", 5, 0, new Color(0xf2a7c3));
        addBackground(s.store, "城堡", "豪气等级 10 级解锁", 0, 10, new Color(0xc9a24b));
    }

    /**
     * flw_state / is_flw as the app reads them: 1 not following (≤ 1 shows the follow button), 2 following,
     * 3 following each other.
     */
    static int flwState(Store store, long uid, long other) {
        return !store.follows(uid, other) ? 1 : store.follows(other, uid) ? 3 : 2;
    }

    /** The room uid is in, 0 when none. */
    static long roomOf(Store store, long uid) {
        for (Map.Entry<Long, Set<Long>> e : store.roomUsers.entrySet()) {
            if (e.getValue().contains(uid)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** type 1 follows des_uid, 2 unfollows; answers is_flw (3 when the two now follow each other). */
    private static Reply follow(Request r) throws JSONException {
        long des = r.body.optLong("des_uid");
        int type = r.body.optInt("type");
        if (r.store.user(des) == null) {
            return Reply.error("用户不存在");
        }
        if (des == r.user.uid) {
            return Reply.error("不能关注自己");
        }
        if (type == 1) {
            if (r.store.blocked(des, r.user.uid)) {
                return Reply.error("对方拒收您的消息");
            }
            if (r.store.follows.computeIfAbsent(r.user.uid, k -> new HashSet<>()).add(des)) {
                r.store.relationTms.put("follow/" + r.user.uid + "/" + des, stamp(r.store));
            }
        } else if (type == 2) {
            Set<Long> set = r.store.follows.get(r.user.uid);
            if (set != null) {
                set.remove(des);
            }
            r.store.relationTms.remove("follow/" + r.user.uid + "/" + des);
        } else {
            return Reply.error("参数错误");
        }
        return Reply.ok().put("is_flw", flwState(r.store, r.user.uid, des));
    }

    /** A tms later than every kept one, so list order and the paging cursor never tie. */
    private static long stamp(Store store) {
        long t = System.currentTimeMillis();
        for (long v : store.relationTms.values()) {
            t = Math.max(t, v + 1);
        }
        return t;
    }

    /** Whom uid follows (follows true) or who follows uid, newest first: [other uid, tms]. */
    private static List<long[]> relations(Store store, long uid, boolean follows) {
        List<long[]> out = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : store.follows.entrySet()) {
            for (long des : e.getValue()) {
                if (follows ? e.getKey() == uid : des == uid) {
                    long other = follows ? des : e.getKey();
                    Long tms = store.relationTms.get("follow/" + e.getKey() + "/" + des);
                    if (store.user(other) != null) {
                        out.add(new long[]{other, tms == null ? 0 : tms});
                    }
                }
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b[1], a[1]));
        return out;
    }

    private static JSONObject person(Request r, long uid) throws JSONException {
        JSONObject p = r.store.user(uid).profile;
        return new JSONObject().put("uid", uid).put("suid", p.optLong("suid")).put("name", p.optString("name"))
                .put("head", p.optString("head")).put("gender", p.optInt("gender")).put("note", p.optString("note"))
                .put("charm_level", p.optInt("charm_level")).put("wealth_level", p.optInt("wealth_level"))
                .put("auth_state", p.optInt("auth_state")).put("is_flw", flwState(r.store, r.user.uid, uid));
    }

    private static Reply counts(Request r, long uid) throws JSONException {
        return Reply.ok().put("follow_num", relations(r.store, uid, true).size())
                .put("follow_me_num", relations(r.store, uid, false).size());
    }

    /** record/get_follow_list, me/get_fans_list: 30 a page, tms = the last row's tms of the page before (0 first). */
    private static Reply page(Request r, long uid, boolean follows) throws JSONException {
        long before = r.body.optLong("tms");
        JSONArray list = new JSONArray();
        for (long[] rel : relations(r.store, uid, follows)) {
            if ((before == 0 || rel[1] < before) && list.length() < FOLLOW_PAGE) {
                list.put(person(r, rel[0]).put("tms", rel[1]));
            }
        }
        return counts(r, uid).put("list", list);
    }

    /** The v201 lists: the whole list, users now online (in a room or connected) in online_list, the rest in list. */
    private static Reply split(Request r, long uid, boolean follows) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray online = new JSONArray();
        for (long[] rel : relations(r.store, uid, follows)) {
            long room = roomOf(r.store, rel[0]);
            JSONObject p = person(r, rel[0]).put("in_room_id", room);
            (room != 0 || r.server.hub.isOnline(rel[0]) ? online : list).put(p);
        }
        return counts(r, uid).put("list", list).put("online_list", online);
    }

    private static Reply blackList(Request r) throws JSONException {
        long before = r.body.optLong("tms");
        List<long[]> rows = new ArrayList<>();
        Set<Long> set = r.store.blocks.get(r.user.uid);
        if (set != null) {
            for (long des : set) {
                Long tms = r.store.relationTms.get("black/" + r.user.uid + "/" + des);
                if (r.store.user(des) != null) {
                    rows.add(new long[]{des, tms == null ? 0 : tms});
                }
            }
        }
        Collections.sort(rows, (a, b) -> Long.compare(b[1], a[1]));
        JSONArray list = new JSONArray();
        for (long[] row : rows) {
            if ((before == 0 || row[1] < before) && list.length() < BLACK_PAGE) {
                JSONObject p = r.store.user(row[0]).profile;
                list.put(new JSONObject().put("uid", row[0]).put("name", p.optString("name"))
                        .put("head", p.optString("head")).put("tms", row[1]));
            }
        }
        return Reply.ok().put("list", list);
    }

    /** type 1 blocks des_uid, 2 lets it off the list. */
    private static Reply black(Request r) throws JSONException {
        long des = r.body.optLong("des_uid");
        int type = r.body.optInt("type");
        if (r.store.user(des) == null) {
            return Reply.error("用户不存在");
        }
        if (des == r.user.uid) {
            return Reply.error("不能拉黑自己");
        }
        String key = "black/" + r.user.uid + "/" + des;
        if (type == 1) {
            if (r.store.blocks.computeIfAbsent(r.user.uid, k -> new HashSet<>()).add(des)) {
                r.store.relationTms.put(key, stamp(r.store));
            }
        } else if (type == 2) {
            Set<Long> set = r.store.blocks.get(r.user.uid);
            if (set == null || !set.remove(des)) {
                return Reply.error("对方不在黑名单中");
            }
            r.store.relationTms.remove(key);
        } else {
            return Reply.error("参数错误");
        }
        return Reply.ok();
    }

    /** The invite page: own code, how many joined one's voice-friend group, the points it brought. */
    private static Reply voiceFriendInfo(Request r) throws JSONException {
        int num = 0;
        for (long owner : r.store.voiceFriendOf.values()) {
            if (owner == r.user.uid) {
                num++;
            }
        }
        Long point = r.store.invitePoints.get(r.user.uid);
        return Reply.ok().put("uid", r.user.uid).put("yqm", MainEndpoints.inviteCode(r.user.uid)).put("num", num)
                .put("point", point == null ? 0 : point);
    }

    /**
     * src_uid looks at des_uid: the profile (as kept, with counts), the gift wall (Store.gifts received, one row a gift
     * with its count; charm = their value),
     * the viewer's follow/block state, where des is, and role 1 for staff viewers.
     */
    private static Reply profile(Request r) throws JSONException {
        long des = r.body.optLong("des_uid");
        Store.User u = r.store.user(des);
        if (u == null) {
            return Reply.error("用户不存在");
        }
        JSONObject profile = new JSONObject(u.profile.toString()).put("uid", des)
                .put("fans_num", relations(r.store, des, false).size())
                .put("flw_num", relations(r.store, des, true).size());
        long room = roomOf(r.store, des);
        Map<String, JSONObject> wall = new LinkedHashMap<>();
        long charm = 0;
        for (JSONObject g : r.store.gifts) {
            if (g.optLong("to") == des) {
                JSONObject row = wall.computeIfAbsent(g.optString("gift_id"), k -> new JSONObject());
                row.put("url", g.optString("gift_icon")).put("num", row.optInt("num") + g.optInt("count"));
                charm += g.optLong("value");
            }
        }
        profile.put("charm", charm);
        return Reply.ok().put("profile", profile).put("gift_list", new JSONArray(wall.values()))
                .put("flw_state", flwState(r.store, r.user.uid, des))
                .put("black_state", r.store.blocked(des, r.user.uid) ? 1 : 0)
                .put("can_chat", !r.store.blocked(des, r.user.uid) && !r.store.blocked(r.user.uid, des))
                .put("is_online", room != 0 || r.server.hub.isOnline(des)).put("online_state", r.server.hub.isOnline(des) ? 1 : 0)
                .put("is_in_room", room != 0).put("in_room_uid", room).put("live_uid", r.store.rooms.containsKey(des) ? des : 0)
                .put("role", r.user.isSuper ? 1 : 0);
    }

    /** useraction/super_action types 4 (restore profile items) and 6 (delete a photo) on des_uid; the caller is staff. */
    static Reply superAction(Request r, long desUid) throws JSONException {
        Store.User u = r.store.user(desUid);
        if (u == null) {
            return Reply.error("用户不存在");
        }
        JSONArray album = u.profile.optJSONArray("album");
        if (r.body.optInt("type") == 6) {
            int index = r.body.optInt("id", -1);
            if (album == null || index < 0 || index >= album.length()) {
                return Reply.error("该照片不存在");
            }
            album.remove(index);
        } else {
            for (String item : r.body.optString("back_id").split(",")) {
                switch (item.trim()) {
                    case "1":
                        u.profile.put("head", "").put("src_head", "");
                        break;
                    case "2":
                        u.profile.put("name", "用户" + desUid);
                        break;
                    case "3":
                        u.profile.put("note", "");
                        break;
                    case "4":
                        u.profile.put("album", new JSONArray());
                        break;
                    default:
                        return Reply.error("请选择内容");
                }
            }
        }
        u.profile.put("tms", System.currentTimeMillis());
        return Reply.ok();
    }

    private static void addBackground(Store store, String name, String desc, int charmLimit, int wealthLimit, Color color) {
        long id = store.backgrounds.size() + 1;
        String file = "bg" + id + ".png";
        BufferedImage img = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
            store.backgrounds.add(new JSONObject().put("id", id).put("name", name).put("file", file).put("desc", desc)
                    .put("charm_limit", charmLimit).put("wealth_limit", wealthLimit));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        store.files.put(file, out.toByteArray());
    }

    private static JSONObject background(Request r, JSONObject bg) throws JSONException {
        JSONObject out = new JSONObject(bg.toString()).put("back_url", r.server.apiUrl() + "files/" + bg.getString("file"));
        out.remove("file");
        return out;
    }

    private static Reply backgroundList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject bg : r.store.backgrounds) {
            list.put(background(r, bg));
        }
        return Reply.ok().put("background_list", list);
    }

    /** A background whose charm/wealth level limits the user meets becomes the profile's back_url. */
    private static Reply chooseBackground(Request r) throws JSONException {
        long id = r.body.optLong("back_id");
        for (JSONObject bg : r.store.backgrounds) {
            if (bg.getLong("id") == id) {
                if (r.user.profile.optInt("charm_level") < bg.optInt("charm_limit")
                        || r.user.profile.optInt("wealth_level") < bg.optInt("wealth_limit")) {
                    return Reply.error("等级不足，该背景尚未解锁");
                }
                String url = background(r, bg).getString("back_url");
                r.user.profile.put("back_url", url);
                return Reply.ok().put("back_url", url);
            }
        }
        return Reply.error("背景不存在");
    }
}
