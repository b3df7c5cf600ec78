// Replaces the backend's private-chat gift and public-square endpoints: gift/get_gift_list, gift/v220/give_gift
// (diamonds from Store.balances, points to the receiver, the gift pushed to the receiver as a 3301 type 3 message),
// live/get_square_content, live/submit_square_content (at least 3 characters, 180 s between a user's posts; each
// post pushed to every connected user as room message 1012) and the square case (type 5) of useraction/super_action.
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessageEndpoints {
    static final long SQUARE_WAIT_MS = 180000;
    private static final int SQUARE_SIZE = 99;
    // id, name, price (diamonds), icon colour
    private static final Object[][] GIFTS = {
            {1, "玫瑰", 1, 0xE57373}, {2, "棒棒糖", 5, 0xF06292}, {3, "爱心", 10, 0xEF5350}, {4, "咖啡", 20, 0x8D6E63},
            {5, "蛋糕", 52, 0xFFB74D}, {6, "钻戒", 99, 0x64B5F6}, {7, "跑车", 520, 0x9575CD}, {8, "城堡", 1314, 0x4DB6AC}};

    private MessageEndpoints() {
    }

    static void addTo(LocalServer s) {
        s.session("gift/get_gift_list", MessageEndpoints::giftList);
        s.session("gift/v220/give_gift", MessageEndpoints::giveGift);
        s.session("live/get_square_content", MessageEndpoints::squareContent);
        s.session("live/submit_square_content", MessageEndpoints::submitSquare);
        for (Object[] g : GIFTS) {
            s.store.files.put("gift" + g[0] + ".png", icon((Integer) g[3]));
        }
    }

    /** The private-chat gifts and the user's diamonds ("gold"). */
    private static Reply giftList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object[] g : GIFTS) {
            list.put(gift(r, g));
        }
        return Reply.ok().put("gold", r.store.balances.getOrDefault(r.user.uid, 0L)).put("list", list);
    }

    private static JSONObject gift(Request r, Object[] g) throws JSONException {
        return new JSONObject().put("id", g[0]).put("name", g[1]).put("price", g[2]).put("price_undiscount", g[2])
                .put("url", r.server.apiUrl() + "files/gift" + g[0] + ".png").put("free_num", 0);
    }

    /**
     * des_uid gets gift_count of gift_id: the price comes off the sender's diamonds, the receiver gets ten points a
     * diamond (the "+N" both sides show) and a 3301 type 3 message; content is an optional note (its own message,
     * msg_id + 1). Answers the sender's new "gold".
     */
    private static Reply giveGift(Request r) throws JSONException {
        long des = r.body.optLong("des_uid");
        int count = Math.max(1, r.body.optInt("gift_count", 1));
        Store.User to = r.store.user(des);
        if (to == null) {
            return Reply.error("用户不存在");
        }
        if (des == r.user.uid) {
            return Reply.error("不能给自己送礼物");
        }
        JSONObject gift = null;
        for (Object[] g : GIFTS) {
            if ((Integer) g[0] == r.body.optInt("gift_id")) {
                gift = gift(r, g);
            }
        }
        if (gift == null) {
            return Reply.error("礼物不存在");
        }
        long cost = (long) gift.getInt("price") * count;
        if (r.store.balances.getOrDefault(r.user.uid, 0L) < cost) {
            return Reply.error("余额不足，请充值");
        }
        long gold = r.store.add(r.store.balances, r.user.uid, -cost);
        r.store.add(r.store.points, des, cost * 10);
        long now = System.currentTimeMillis();
        r.store.addGift(new JSONObject().put("from", r.user.uid).put("to", des).put("room", 0)
                .put("gift_id", gift.get("id")).put("gift_name", gift.get("name")).put("gift_icon", gift.get("url"))
                .put("count", count).put("value", cost).put("time", now));
        String note = r.body.optString("content");
        long msgId = r.store.nextId();
        if (!note.isEmpty()) {
            r.store.nextId(); // the note's msg_id + 1
        }
        JSONObject p = r.user.profile;
        JSONObject data = new JSONObject().put("des_uid", des).put("src_uid", r.user.uid).put("msg_id", msgId)
                .put("src_name", p.optString("name")).put("src_head", p.optString("head")).put("src_gender", p.optInt("gender"))
                .put("type", 3).put("content", "").put("tms", now)
                .put("gift", new JSONObject().put("gift_icon", gift.get("url")).put("gift_name", gift.get("name"))
                        .put("gift_num", count).put("integral", gift.getInt("price") * 10).put("gift_content", note));
        r.store.messages.add(data);
        r.server.hub.sendMessage(des, 3301, data);
        return Reply.ok().put("gold", gold);
    }

    /** The newest square posts (oldest first), whether the user may delete them, and the ms left before it may post. */
    private static Reply squareContent(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject post : r.store.square) {
            list.put(squareRow(r.store, post));
        }
        return Reply.ok().put("is_super", r.user.isSuper).put("time", squareWait(r.store, r.user.uid)).put("list", list);
    }

    private static Reply submitSquare(Request r) throws JSONException {
        String content = r.body.optString("content").trim();
        if (content.length() < 3) {
            return Reply.error("请至少输入3个字");
        }
        if (squareWait(r.store, r.user.uid) > 0) {
            return Reply.error("发送太频繁，请稍后再发哦~");
        }
        long now = System.currentTimeMillis();
        r.store.squarePosted.put(r.user.uid, now);
        JSONObject post = new JSONObject().put("id", String.valueOf(r.store.nextId())).put("uid", r.user.uid)
                .put("content", content).put("time", now);
        r.store.square.add(post);
        while (r.store.square.size() > SQUARE_SIZE) {
            r.store.square.remove(0);
        }
        r.server.hub.pushToAll(new JSONObject().put("cmd", "room").put("data", new JSONObject().put("type", 1012)
                .put("uid", r.user.uid).put("square_info", squareRow(r.store, post))));
        return Reply.ok();
    }

    /** useraction/super_action type 5 (staff): removes the square post "id". */
    static Reply deleteSquare(Request r) {
        for (Iterator<JSONObject> it = r.store.square.iterator(); it.hasNext(); ) {
            if (it.next().optString("id").equals(r.body.optString("id"))) {
                it.remove();
                return Reply.ok();
            }
        }
        return Reply.error("该消息已删除");
    }

    /** Whether uid posted in the square today (the daily task with jump 8, MeEndpoints). */
    static boolean postedToday(Store store, long uid) {
        Long last = store.squarePosted.get(uid);
        return last != null && new SimpleDateFormat("yyyy-MM-dd").format(new Date(last)).equals(LocalDate.now().toString());
    }

    private static long squareWait(Store store, long uid) {
        Long last = store.squarePosted.get(uid);
        return last == null ? 0 : Math.max(0, last + SQUARE_WAIT_MS - System.currentTimeMillis());
    }

    /** A post as the app shows it: the poster's profile, the room it is in (tap to enter) and the time "HH:mm". */
    private static JSONObject squareRow(Store store, JSONObject post) throws JSONException {
        long uid = post.getLong("uid");
        JSONObject p = store.user(uid).profile;
        long room = 0;
        for (Map.Entry<Long, Set<Long>> e : store.roomUsers.entrySet()) {
            if (e.getValue().contains(uid)) {
                room = e.getKey();
            }
        }
        JSONObject info = store.rooms.get(room);
        return new JSONObject().put("id", post.get("id")).put("uid", uid).put("nick_name", p.optString("name"))
                .put("head", p.optString("head")).put("gender", p.optInt("gender"))
                .put("wealth_level", p.optInt("wealth_level")).put("charm_level", p.optInt("charm_level"))
                .put("content", post.get("content")).put("time", new SimpleDateFormat("HH:mm").format(new Date(post.getLong("time"))))
                .put("in_room_id", room).put("is_online", info != null && info.optBoolean("live", true));
    }

    private static byte[] icon(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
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
