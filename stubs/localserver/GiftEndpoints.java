// Replaces the backend's room gift endpoints (helper "gifts"): live/get_gift_list (type 0 the gifts bought with
// diamonds, type 1 the free gifts one owns), live/get_magic_list (magic and shells), live/v300/live_give,
// live/give_magic, live/live_open_shell, live/get_box_list and live/live_open_box (果盒: rewards are free gifts).
// A gift costs the sender's diamonds (Store.balances; rc -7 when short, which sends the app to recharge), gives
// each receiver ten points a diamond (Store.points), is kept in Store.gifts (the ranks add them up) and is told to
// the room: type 1 per receiver (16 for a shell), 11 the room's top givers' heads, 1006 a new top giver,
// 1009 (every room on air) a gift worth BANNER_VALUE or more. Free gifts owned: MeEndpoints.me "free_gifts" {id: n}.
package localserver;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GiftEndpoints {
    static final int NO_GOLD = -7;
    static final long COMBO_MS = 5000, BANNER_VALUE = 520;
    // id, name, price (diamonds), icon colour, big effect (SVGA), gift_num_list "num des,..."
    private static final Object[][] GIFTS = {
            {11, "玫瑰", 1, 0xE57373, false, "10 十全十美,66 六六大顺,99 长长久久,520 我爱你"},
            {12, "棒棒糖", 5, 0xF06292, false, "10 十全十美,66 六六大顺"}, {13, "爱心", 10, 0xEF5350, false, null},
            {14, "咖啡", 20, 0x8D6E63, false, null}, {15, "蛋糕", 52, 0xFFB74D, false, null},
            {16, "钻戒", 99, 0x64B5F6, false, null}, {31, "跑车", 520, 0x9575CD, true, null},
            {32, "城堡", 1314, 0x4DB6AC, true, null}};
    // id, name, price
    private static final Object[][] MAGIC = {{61, "协助", 10}, {62, "二营", 20}, {63, "营长", 50}, {64, "晋升", 100}, {65, "升旗", 200}};
    // id = shell colour (1 white, 2 pink, 3 black), name, price; a shell holds one gift worth at most its price
    private static final Object[][] SHELLS = {{1, "白贝壳", 10}, {2, "粉贝壳", 50}, {3, "黑贝壳", 200}};
    // id, name, price; a box holds gifts worth at most its price
    private static final Object[][] BOXES = {{1, "水果果盒", 20}, {2, "黄金果盒", 100}};
    private static final Random RANDOM = new Random();

    private GiftEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("live/get_gift_list", GiftEndpoints::giftList);
        s.session("live/get_magic_list", GiftEndpoints::magicList);
        s.session("live/v300/live_give", GiftEndpoints::give);
        s.session("live/give_magic", GiftEndpoints::giveMagic);
        s.session("live/live_open_shell", GiftEndpoints::openShell);
        s.session("live/get_box_list", GiftEndpoints::boxList);
        s.session("live/live_open_box", GiftEndpoints::openBox);
        for (Object[] g : GIFTS) {
            s.store.files.put("live_gift_" + g[0] + ".png", HomeEndpoints.picture(new Color((Integer) g[3])));
            s.store.files.put("live_gift_" + g[0] + ".svga", ("SVGA " + g[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        for (Object[][] kind : new Object[][][]{MAGIC, SHELLS, BOXES}) {
            for (Object[] g : kind) {
                s.store.files.put("live_item_" + g[0] + ".png", HomeEndpoints.picture(new Color(0x7E57C2 + 0x1000 * (Integer) g[0])));
            }
        }
    }

    // ---- lists ----

    private static JSONObject gift(Request r, Object[] g) throws JSONException {
        JSONObject gift = new JSONObject().put("id", g[0]).put("name", g[1]).put("price", g[2]).put("price_undiscount", 0)
                .put("url", r.server.apiUrl() + "files/live_gift_" + g[0] + ".png");
        if (g[5] != null) {
            JSONArray nums = new JSONArray();
            for (String n : ((String) g[5]).split(",")) {
                nums.put(new JSONObject().put("num", Integer.parseInt(n.split(" ")[0])).put("des", n.split(" ")[1]));
            }
            gift.put("gift_num_list", nums);
        }
        return gift;
    }

    private static JSONObject item(Request r, Object[] g) throws JSONException {
        return new JSONObject().put("id", g[0]).put("name", g[1]).put("price", g[2])
                .put("url", r.server.apiUrl() + "files/live_item_" + g[0] + ".png");
    }

    private static Object[] find(Object[][] list, int id) {
        for (Object[] g : list) {
            if ((Integer) g[0] == id) {
                return g;
            }
        }
        return null;
    }

    /** The free gifts uid owns: gift id -> number. */
    static JSONObject freeGifts(Store st, long uid) throws JSONException {
        JSONObject me = MeEndpoints.me(st, uid);
        if (!me.has("free_gifts")) {
            me.put("free_gifts", new JSONObject());
        }
        return me.getJSONObject("free_gifts");
    }

    /** type 0: every gift; type 1: the free gifts the user owns (free_num). tms: the list's version (is_update). */
    private static Reply giftList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject free = freeGifts(r.store, r.user.uid);
        for (Object[] g : GIFTS) {
            int own = free.optInt(String.valueOf(g[0]));
            if (r.body.optInt("type") == 0 || own > 0) {
                list.put(gift(r, g).put("free_num", r.body.optInt("type") == 0 ? 0 : own));
            }
        }
        return Reply.ok().put("gold", gold(r.store, r.user.uid)).put("list", list)
                .put("is_update", r.body.optLong("tms") < 1).put("tms", 1);
    }

    private static Reply magicList(Request r) throws JSONException {
        JSONArray magic = new JSONArray();
        for (Object[] g : MAGIC) {
            magic.put(item(r, g));
        }
        JSONArray shells = new JSONArray();
        for (Object[] g : SHELLS) {
            shells.put(item(r, g));
        }
        return Reply.ok().put("gold", gold(r.store, r.user.uid)).put("list", magic).put("shell_list", shells);
    }

    private static Reply boxList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] g : BOXES) {
            list.put(item(r, g).put("lock", false));
        }
        return Reply.ok().put("gold", gold(r.store, r.user.uid)).put("list", list);
    }

    // ---- giving ----

    static long gold(Store st, long uid) {
        return st.balances.getOrDefault(uid, 0L);
    }

    /** The receivers named in des_uids ("12,34"); null when one is unknown or the sender. */
    private static List<Long> receivers(Request r) {
        List<Long> list = new ArrayList<>();
        for (String id : r.body.optString("des_uids").split(",")) {
            long uid = id.trim().isEmpty() ? 0 : Long.parseLong(id.trim());
            if (r.store.user(uid) == null || uid == r.user.uid) {
                return null;
            }
            list.add(uid);
        }
        return list;
    }

    /** Why the gift can't go to the room's receivers, or null. */
    private static Reply refuse(Request r, List<Long> to) throws JSONException {
        if (!LiveEndpoints.room(r.store, LiveEndpoints.roomUid(r)).optBoolean("live")) {
            return Reply.error("直播已结束");
        }
        return to == null ? Reply.error("请选择您要送礼用户") : null;
    }

    /** gift_num of gift_id to each of des_uids; type 0 for diamonds, 1 from the free gifts owned. */
    private static Reply give(Request r) throws JSONException {
        Object[] g = find(GIFTS, r.body.optInt("gift_id"));
        int num = Math.max(1, r.body.optInt("gift_num", 1));
        List<Long> to = receivers(r);
        Reply no = refuse(r, to);
        if (no != null || g == null) {
            return no != null ? no : Reply.error("礼物不存在");
        }
        long price = (Integer) g[2];
        if (r.body.optInt("type") == 1) {
            JSONObject free = freeGifts(r.store, r.user.uid);
            String key = String.valueOf(g[0]);
            if (free.optInt(key) < num * to.size()) {
                return Reply.error("免费礼物不足");
            }
            free.put(key, free.optInt(key) - num * to.size());
        } else if (!pay(r, price * num * to.size())) {
            return Reply.fail(NO_GOLD, "余额不足，请充值");
        }
        for (long des : to) {
            JSONObject msg = received(r, des, gift(r, g), num, price * num, 1);
            if ((Boolean) g[4]) {
                msg.put("svga", new JSONObject().put("svga_url", r.server.apiUrl() + "files/live_gift_" + g[0] + ".svga")
                        .put("fill_type", 0).put("count", 1));
            }
            LiveEndpoints.tell(r.server, LiveEndpoints.roomUid(r), msg);
        }
        afterGifts(r, gift(r, g), num, price * num);
        return Reply.ok().put("gold", gold(r.store, r.user.uid));
    }

    /** Magic magic_id cast on each of des_uids, its price each. */
    private static Reply giveMagic(Request r) throws JSONException {
        Object[] g = find(MAGIC, r.body.optInt("magic_id"));
        List<Long> to = receivers(r);
        Reply no = refuse(r, to);
        if (no != null || g == null) {
            return no != null ? no : Reply.error("魔法不存在");
        }
        long price = (Integer) g[2];
        if (!pay(r, price * to.size())) {
            return Reply.fail(NO_GOLD, "余额不足，请充值");
        }
        for (long des : to) {
            LiveEndpoints.tell(r.server, LiveEndpoints.roomUid(r), received(r, des, item(r, g), 1, price, 1));
        }
        afterGifts(r, item(r, g), 1, price);
        return Reply.ok().put("gold", gold(r.store, r.user.uid));
    }

    /** Shell id opened for each of des_uids (its price each): each gets one gift the shell held (type 16). */
    private static Reply openShell(Request r) throws JSONException {
        Object[] shell = find(SHELLS, r.body.optInt("id"));
        List<Long> to = receivers(r);
        Reply no = refuse(r, to);
        if (no != null || shell == null) {
            return no != null ? no : Reply.error("宝箱不存在");
        }
        long price = (Integer) shell[2];
        if (!pay(r, price * to.size())) {
            return Reply.fail(NO_GOLD, "余额不足，请充值");
        }
        JSONObject last = null;
        for (long des : to) {
            Object[] g = draw(price);
            last = gift(r, g).put("shell_id", shell[0]);
            JSONObject msg = received(r, des, last, 1, price, 16);
            r.server.hub.broadcastToRoom(LiveEndpoints.roomUid(r), msg);
        }
        afterGifts(r, last, 1, price);
        return Reply.ok().put("gold", gold(r.store, r.user.uid));
    }

    /** Takes cost off the sender's diamonds; false (nothing taken) when short. */
    private static boolean pay(Request r, long cost) {
        if (gold(r.store, r.user.uid) < cost) {
            return false;
        }
        r.store.add(r.store.balances, r.user.uid, -cost);
        return true;
    }

    /** A gift from a live gift list worth at most maxPrice. */
    private static Object[] draw(long maxPrice) {
        List<Object[]> pool = new ArrayList<>();
        for (Object[] g : GIFTS) {
            if ((Integer) g[2] <= maxPrice) {
                pool.add(g);
            }
        }
        return pool.get(RANDOM.nextInt(pool.size()));
    }

    /**
     * des got num of gift (worth value diamonds): points, the seat's score, the owner's room points, Store.gifts
     * (with the running combo of the same gift to the same user), and the room message of that type.
     */
    private static JSONObject received(Request r, long des, JSONObject gift, int num, long value, int type)
            throws JSONException {
        Store st = r.store;
        long roomUid = LiveEndpoints.roomUid(r);
        long points = value * MeEndpoints.POINTS_PER_DIAMOND;
        st.add(st.points, des, points);
        JSONObject room = LiveEndpoints.room(st, roomUid);
        if (des == roomUid) {
            room.put("point", room.optLong("point") + points);
        }
        JSONObject seat = LiveEndpoints.seatOf(st, roomUid, des);
        if (seat != null) {
            seat.put("gold", seat.optLong("gold") + points);
            LiveEndpoints.tellSeat(r.server, roomUid, seat);
        }
        long now = System.currentTimeMillis();
        int combo = num;
        for (int i = st.gifts.size() - 1; i >= 0; i--) {
            JSONObject g = st.gifts.get(i);
            if (g.optLong("from") == r.user.uid) {
                if (g.optLong("to") == des && g.optLong("room") == roomUid && g.optInt("gift_id") == gift.optInt("id")
                        && now - g.optLong("time") <= COMBO_MS) {
                    combo += g.optInt("combo");
                }
                break;
            }
        }
        st.addGift(new JSONObject().put("from", r.user.uid).put("to", des).put("room", roomUid)
                .put("gift_id", gift.get("id")).put("gift_name", gift.get("name")).put("gift_icon", gift.get("url"))
                .put("count", num).put("value", value).put("time", now).put("combo", combo));
        JSONObject p = st.user(des).profile;
        JSONObject told = new JSONObject(gift.toString()).put("num", num).put("continuity_num", combo)
                .put("order", seat == null ? 0 : seat.getInt("order"));
        told.remove("gift_num_list");
        return LiveEndpoints.message(st, roomUid, r.user.uid, type).put("des_uid", des).put("des_name", p.optString("name"))
                .put("des_head", p.optString("head")).put("index", 0).put("gift", told);
    }

    /** The enter message (type 5) of uid plays the entrance effect uid has in use (shop / backpack). */
    static void enterEffect(Store st, long uid, JSONObject msg) throws JSONException {
        JSONObject effect = MeEndpoints.inUse(st, uid, 0);
        if (effect != null && !effect.optString("svga").isEmpty()) {
            msg.put("svga", new JSONObject().put("svga_url", effect.optString("svga")).put("fill_type", 0).put("count", 1));
        }
    }

    /** The room's top givers (type 11), a new top giver (1006), a gift for every room (1009). */
    private static void afterGifts(Request r, JSONObject gift, int num, long value) throws JSONException {
        Store st = r.store;
        long roomUid = LiveEndpoints.roomUid(r);
        List<Long> top = topGivers(st, roomUid);
        JSONArray heads = new JSONArray();
        for (int i = 0; i < top.size() && i < 3; i++) {
            heads.put(st.user(top.get(i)).profile.optString("head"));
        }
        r.server.hub.broadcastToRoom(roomUid, new JSONObject().put("type", 11).put("rank_heads", heads));
        JSONObject room = LiveEndpoints.room(st, roomUid);
        if (top.get(0) == r.user.uid && room.optLong("top_giver") != r.user.uid) {
            room.put("top_giver", r.user.uid);
            r.server.hub.broadcastToRoom(roomUid, LiveEndpoints.message(st, roomUid, r.user.uid, 1006).put("show_num", 1));
        }
        if (value >= BANNER_VALUE) {
            JSONObject msg = LiveEndpoints.message(st, roomUid, r.user.uid, 1009)
                    .put("gift", new JSONObject(gift.toString()).put("num", num));
            JSONObject last = st.gifts.get(st.gifts.size() - 1);
            msg.put("des_uid", last.getLong("to")).put("des_name", st.user(last.getLong("to")).profile.optString("name"));
            for (JSONObject other : new ArrayList<>(st.rooms.values())) {
                if (other.optBoolean("live")) {
                    r.server.hub.broadcastToRoom(other.getLong("uid"), new JSONObject(msg.toString()));
                }
            }
        }
    }

    /** Who gave the most in the room since its live started, most first. */
    static List<Long> topGivers(Store st, long roomUid) throws JSONException {
        long since = LiveEndpoints.room(st, roomUid).optLong("start_time");
        Map<Long, Long> given = new LinkedHashMap<>();
        for (JSONObject g : st.gifts) {
            if (g.optLong("room") == roomUid && g.optLong("time") >= since) {
                given.merge(g.optLong("from"), g.optLong("value"), Long::sum);
            }
        }
        List<Long> list = new ArrayList<>(given.keySet());
        list.sort((a, b) -> Long.compare(given.get(b), given.get(a)));
        return list;
    }

    // ---- gift boxes ----

    /** num of box id: price each; each opening is one gift the box held, added to the free gifts owned. */
    private static Reply openBox(Request r) throws JSONException {
        Object[] box = find(BOXES, r.body.optInt("id"));
        int num = r.body.optInt("num");
        if (box == null || num < 1) {
            return Reply.error("果盒不存在");
        }
        if (!pay(r, (long) (Integer) box[2] * num)) {
            return Reply.fail(NO_GOLD, "余额不足，请充值");
        }
        JSONObject free = freeGifts(r.store, r.user.uid);
        JSONArray list = new JSONArray();
        for (int i = 0; i < num; i++) {
            Object[] g = draw((Integer) box[2]);
            free.put(String.valueOf(g[0]), free.optInt(String.valueOf(g[0])) + 1);
            list.put(new JSONObject().put("reward_name", g[1]).put("reward_url", gift(r, g).getString("url")));
        }
        return Reply.ok().put("gold", gold(r.store, r.user.uid)).put("list", list);
    }
}
