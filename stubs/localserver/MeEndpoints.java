// Replaces the backend's "me" and pay endpoints (helper "economy"): my info, phone, income (convert,
// withdraw, Alipay account), recharge (charge list and orders), shop, backpack, sign-in and tasks, notes lottery,
// ID card and real-name check. Diamonds (Store.balances) arrive only when a payment provider reports an order
// paid (payNotify); notes and points live in Store.notes / points / invitePoints / rewardPoints.
package localserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MeEndpoints {
    /** Points for one diamond in me/v220/convert_gold; points for one yuan in a withdrawal. */
    static final int POINTS_PER_DIAMOND = 10, POINTS_PER_YUAN = 100;
    static final long LOTTERY_COST = 188, DAY_MS = 24L * 3600 * 1000;
    /** Notes for day 1..7 of a sign-in run (the 7-day strip NoteDaysAdapter shows). */
    static final long[] SIGN_NOTES = {10, 10, 50, 30, 30, 30, 100};

    private MeEndpoints() {
    }

    static void addTo(LocalServer s) {
        seedGoods(s.store);
        s.session("me/v300/get_my_info", MeEndpoints::myInfo);
        s.session("me/get_my_mobile", r -> Reply.ok().put("number", r.user.phone == null ? "" : r.user.phone));
        s.session("me/bind_my_mobile", MeEndpoints::bindMobile);
        s.session("me/v220/convert_gold", MeEndpoints::convertGold);
        s.session("pay/v220/syn_withdraw_product", MeEndpoints::withdrawProducts);
        s.session("me/v300/apply_withdraw", MeEndpoints::applyWithdraw);
        s.session("me/bind_payment_account", MeEndpoints::bindAlipay);
        s.session("pay/sync_charge_list", MeEndpoints::chargeList);
        s.session("pay/generate_order_id", MeEndpoints::newOrder);
        s.session("me/get_mall", MeEndpoints::mall);
        s.session("me/buy_mall", MeEndpoints::buy);
        s.session("me/get_backpack", MeEndpoints::backpack);
        s.session("me/use_suid", r -> use(r, 3, "suid"));
        s.session("me/use_effect", r -> use(r, 0, "effect_id"));
        s.session("me/use_ornaments", r -> use(r, 1, "ornaments_id"));
        s.session("me/choose_bubble", r -> use(r, 2, "bubble_id"));
        s.session("me/get_task_list", MeEndpoints::taskList);
        s.session("me/get_sign_info", MeEndpoints::signInfo);
        s.session("me/user_sign", MeEndpoints::sign);
        s.session("me/get_task_reward", MeEndpoints::taskReward);
        s.session("me/do_lottery", MeEndpoints::lottery);
        s.session("me/submit_card_state", MeEndpoints::cardState);
        s.session("me/face_auth", MeEndpoints::faceAuth);
        s.session("me/submit_auth", MeEndpoints::submitAuth);
    }

    // ---- what other areas and tests use ----

    /**
     * A payment provider's notice that an order was paid (as the pay apps report to a backend): the order's
     * diamonds go to its receiver once. False for an unknown or already paid order.
     */
    public static boolean payNotify(LocalServer s, String orderId) throws JSONException {
        synchronized (s.store) {
            JSONObject order = s.store.orders.get(orderId);
            if (order == null || order.getBoolean("paid")) {
                return false;
            }
            order.put("paid", true);
            s.store.add(s.store.balances, order.getLong("des_uid"), order.getLong("gold"));
            return true;
        }
    }

    /** The item of a kind (0 effect, 1 headgear, 2 bubble, 3 pretty id) uid has in use, or null. */
    public static JSONObject inUse(Store store, long uid, int kind) {
        for (JSONObject item : store.backpack.getOrDefault(uid, new ArrayList<>())) {
            if (item.optInt("kind") == kind && item.optBoolean("act") && item.optLong("expires") > System.currentTimeMillis()) {
                return item;
            }
        }
        return null;
    }

    /** uid's own "me" state (Store.me), made on first use. */
    public static JSONObject me(Store store, long uid) {
        return store.me.computeIfAbsent(uid, k -> new JSONObject());
    }

    // ---- my info, phone ----

    private static Reply myInfo(Request r) throws JSONException {
        Store st = r.store;
        long uid = r.user.uid;
        JSONObject me = me(st, uid);
        JSONObject p = r.user.profile;
        int fans = 0;
        for (Set<Long> f : st.follows.values()) {
            fans += f.contains(uid) ? 1 : 0;
        }
        boolean bagNew = false;
        for (JSONObject item : st.backpack.getOrDefault(uid, new ArrayList<>())) {
            bagNew |= item.optInt("is_new") == 1;
        }
        boolean reward = false;
        for (JSONObject t : tasks(r)) {
            reward |= t.getInt("status") == 1;
        }
        JSONObject suid = inUse(st, uid, 3);
        long invite = st.invitePoints.getOrDefault(uid, 0L);
        return Reply.ok()
                .put("gold", st.balances.getOrDefault(uid, 0L))
                .put("gift_point", st.points.getOrDefault(uid, 0L))
                .put("reward_point", st.rewardPoints.getOrDefault(uid, 0L))
                .put("invite_point", invite).put("invite_withdraw_point", invite)
                .put("income_ratio", 50)
                .put("auth_state", me.optInt("auth_state"))
                .put("alipay", me.optString("alipay")).put("aliname", me.optString("aliname"))
                .put("alipay_status", me.optString("alipay").isEmpty() ? 0 : 1)
                .put("suid", suid == null ? p.optLong("suid") : suid.getLong("id"))
                .put("bag_new", bagNew)
                .put("task_reward", reward)
                .put("is_pwd", r.user.pwdDigest != null)
                .put("my_follow_num", st.follows.getOrDefault(uid, new HashSet<>()).size())
                .put("follow_me_num", fans)
                .put("gender", p.optInt("gender")).put("birthday", p.optString("birthday"))
                .put("charm", p.optInt("charm")).put("charm_level", p.optInt("charm_level"))
                .put("wealth_level", p.optInt("wealth_level"))
                .put("yqm", MainEndpoints.inviteCode(uid))
                .put("show_friends", true)
                .put("rank_heads", new JSONArray());
    }

    /** number + code: the code system/get_vcode sent for type 4; one phone binds one account. */
    private static Reply bindMobile(Request r) {
        String number = r.body.optString("number");
        if (!r.store.checkVcode(number, 4, r.body.optString("code"))) {
            return Reply.error("验证码错误");
        }
        for (Store.User u : r.store.users.values()) {
            if (u != r.user && number.equals(u.phone)) {
                return Reply.error("该手机号已绑定其他账号");
            }
        }
        r.user.phone = number;
        return Reply.ok();
    }

    // ---- income ----

    /** The points map of a kind: 0 gift income, 1 voice-friend (invite) reward, 2 reward subsidy. */
    private static Map<Long, Long> pointsOf(Store st, int type) {
        return type == 1 ? st.invitePoints : type == 2 ? st.rewardPoints : st.points;
    }

    private static Reply convertGold(Request r) throws JSONException {
        int type = r.body.optInt("type");
        long point = r.body.optLong("point");
        Map<Long, Long> kind = pointsOf(r.store, type);
        long uid = r.user.uid;
        if (point <= 0 || point % POINTS_PER_DIAMOND != 0) {
            return Reply.error("兑换积分值请输入10的整数倍");
        }
        if (point > kind.getOrDefault(uid, 0L)) {
            return Reply.error("兑换积分不能大于你的积分总额");
        }
        long left = r.store.add(kind, uid, -point);
        return Reply.ok()
                .put("gold", r.store.add(r.store.balances, uid, point / POINTS_PER_DIAMOND))
                .put("point", left)
                .put("invite_point", r.store.invitePoints.getOrDefault(uid, 0L));
    }

    /** Withdraw amounts of my gift income (type 0); the other kinds withdraw all whole hundreds. */
    private static final long[][] WITHDRAW_PRODUCTS = {{1, 100}, {2, 1000}, {3, 5000}, {4, 10000}};

    private static Reply withdrawProducts(Request r) throws JSONException {
        int type = r.body.optInt("type");
        JSONObject me = me(r.store, r.user.uid);
        JSONArray list = new JSONArray();
        if (type == 0) {
            for (long[] p : WITHDRAW_PRODUCTS) {
                list.put(new JSONObject().put("id", p[0]).put("point", p[1]).put("money", p[1] * 100 / POINTS_PER_YUAN));
            }
        }
        return Reply.ok()
                .put("point", pointsOf(r.store, type).getOrDefault(r.user.uid, 0L))
                .put("invite_withdraw_point", r.store.invitePoints.getOrDefault(r.user.uid, 0L))
                .put("alipay", me.optString("alipay")).put("real_name", me.optString("aliname"))
                .put("status", me.optString("alipay").isEmpty() ? 0 : 1)
                .put("popu_msg", "提现将在1-3个工作日内到账")
                .put("list", list);
    }

    private static Reply applyWithdraw(Request r) throws JSONException {
        int type = r.body.optInt("type");
        long uid = r.user.uid;
        JSONObject me = me(r.store, uid);
        if (me.optInt("auth_state") != 1) {
            return Reply.error("实名认证后才能提现哦");
        }
        if (me.optString("alipay").isEmpty()) {
            return Reply.error("请先绑定支付宝");
        }
        Map<Long, Long> kind = pointsOf(r.store, type);
        long have = kind.getOrDefault(uid, 0L);
        long take = have / POINTS_PER_YUAN * POINTS_PER_YUAN;
        if (type == 0) {
            take = 0;
            for (long[] p : WITHDRAW_PRODUCTS) {
                take = p[0] == r.body.optLong("product_id") ? p[1] : take;
            }
            if (take == 0) {
                return Reply.error("请选择提现金额");
            }
        }
        if (take < POINTS_PER_YUAN) {
            return Reply.error("积分不足100，无法提现");
        }
        if (take > have) {
            return Reply.error("积分不足");
        }
        long left = r.store.add(kind, uid, -take);
        me.put("withdrawals", (me.has("withdrawals") ? me.getJSONArray("withdrawals") : new JSONArray()).put(new JSONObject().put("type", type).put("point", take)
                .put("yuan", take / POINTS_PER_YUAN).put("alipay", me.optString("alipay")).put("time", System.currentTimeMillis())));
        return Reply.ok().put("point", left)
                .put("popu_msg", "¥" + take / POINTS_PER_YUAN + "元已提交，将在1-3个工作日内到账");
    }

    /** alipay + aliname; the name must be the real-name check's name once that is done. */
    private static Reply bindAlipay(Request r) throws JSONException {
        String account = r.body.optString("alipay"), name = r.body.optString("aliname");
        if (account.isEmpty() || name.isEmpty()) {
            return Reply.error("请填写支付宝账号和姓名");
        }
        JSONObject me = me(r.store, r.user.uid);
        if (!me.optString("real_name", name).equals(name)) {
            return Reply.error("支付宝信息需与实名认证信息一致");
        }
        me.put("alipay", account).put("aliname", name);
        return Reply.ok();
    }

    // ---- recharge ----

    /** Charge list items: id, diamonds, price in fen, note. */
    private static final Object[][] CHARGES = {{1L, 60L, 600, ""}, {2L, 300L, 3000, ""}, {3L, 1030L, 9800, "多送50钻石"}};

    private static Reply chargeList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < CHARGES.length; i++) {
            Object[] c = CHARGES[i];
            list.put(new JSONObject().put("id", c[0]).put("name", c[1] + "钻石").put("price", c[2])
                    .put("note", c[3]).put("order", i).put("icon", ""));
        }
        return Reply.ok().put("gold", r.store.balances.getOrDefault(r.user.uid, 0L)).put("list", list);
    }

    /** product_type 1 = diamonds from charge item pid for des_uid; pay_type 1 Alipay, 2 WeChat. The order stays unpaid until payNotify. */
    private static Reply newOrder(Request r) throws JSONException {
        long pid = r.body.optLong("pid");
        int payType = r.body.optInt("pay_type");
        Object[] charge = null;
        for (Object[] c : CHARGES) {
            charge = c[0].equals(pid) ? c : charge;
        }
        if (r.body.optInt("product_type") != 1 || charge == null) {
            return Reply.error("商品不存在");
        }
        if (payType != 1 && payType != 2) {
            return Reply.error("不支持的支付方式");
        }
        long des = r.body.optLong("des_uid", r.user.uid);
        if (r.store.user(des) == null) {
            return Reply.error("充值用户不存在");
        }
        String id = "D" + System.currentTimeMillis() + r.store.nextId();
        r.store.orders.put(id, new JSONObject().put("order_id", id).put("src_uid", r.user.uid).put("des_uid", des)
                .put("pid", pid).put("gold", charge[1]).put("price", charge[2]).put("pay_type", payType).put("paid", false));
        Reply reply = Reply.ok().put("order_id", id);
        if (payType == 1) {
            // The order string holds only out_trade_no, total_amount and subject, with no
            // signature; the string that Alipay's app payment takes also carries app_id, method,
            // biz_content and an RSA sign, so this one is only for the local flow.
            return reply.put("order_str", "out_trade_no=" + id + "&total_amount=" + ((int) charge[2]) / 100.0 + "&subject=" + charge[1] + "钻石");
        }
        String nonce = r.store.randomHex(8);
        // Here prepay_id is the local order id, partner_id is the fixed "local", and pay_sign is
        // the MD5 of id plus nonce. WeChat Pay instead issues its own prepay_id and signs the
        // sorted parameters with the merchant key, so these values would not pass its check.
        return reply.put("weixin", new JSONObject().put("prepay_id", id).put("partner_id", "local").put("nonce_str", nonce)
                .put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                .put("pay_sign", Crypto.md5(id + nonce)));
    }

    // ---- shop and backpack ----

    /** A 1 x 1 PNG: the picture of every goods and prize here. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** goods: kind (0 effect, 1 headgear, 2 bubble), name, gold (diamond price), diamond (note price), days. */
    private static void seedGoods(Store st) {
        for (int i = 0; i < 3; i++) {
            st.files.put("prize_" + i + ".png", PICTURE);
        }
        Object[][] goods = {
                {101L, 0, "流星入场", 100, 0, 7}, {102L, 0, "音符入场", 0, 50, 3},
                {201L, 1, "猫耳头饰", 50, 100, 7}, {202L, 1, "王冠头饰", 500, 0, 30},
                {301L, 2, "粉色气泡", 0, 30, 7}, {302L, 2, "星空气泡", 80, 0, 7}};
        for (Object[] g : goods) {
            if (!st.goods.containsKey((Long) g[0])) {
                try {
                    st.goods.put((Long) g[0], new JSONObject().put("goods_id", g[0]).put("kind", g[1]).put("name", g[2])
                            .put("gold", g[3]).put("diamond", g[4]).put("active_time", g[5])
                            .put("background", "files/goods_" + g[0] + ".png").put("svga", "files/goods_" + g[0] + ".svga"));
                    st.files.put("goods_" + g[0] + ".png", PICTURE);
                    // the entrance animation (the app's SVGA player stand-in only needs its bytes)
                    st.files.put("goods_" + g[0] + ".svga", ("SVGA " + g[2]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String url(Request r, String path) {
        return path.startsWith("files/") ? r.server.apiUrl() + path : path;
    }

    private static Reply mall(Request r) throws JSONException {
        JSONArray effects = new JSONArray(), ornaments = new JSONArray(), bubbles = new JSONArray();
        for (JSONObject g : r.store.goods.values()) {
            int kind = g.optInt("kind", -1);
            String idKey = kind == 0 ? "effect_id" : kind == 1 ? "ornaments_id" : "bubble_id";
            JSONObject item = new JSONObject().put(idKey, g.getLong("goods_id")).put("name", g.optString("name"))
                    .put("gold", g.optLong("gold")).put("diamond", g.optLong("diamond"))
                    .put("active_time", String.valueOf(g.optInt("active_time")))
                    .put("background", url(r, g.optString("background"))).put("svga", url(r, g.optString("svga"))).put("is_new", 0);
            (kind == 0 ? effects : kind == 1 ? ornaments : kind == 2 ? bubbles : new JSONArray()).put(item);
        }
        JSONObject worn = inUse(r.store, r.user.uid, 1);
        return Reply.ok().put("effect_list", effects).put("ornaments_list", ornaments).put("bubble_list", bubbles)
                .put("ornaments", worn == null ? "" : worn.optString("background")).put("diamond", r.store.notes.getOrDefault(r.user.uid, 0L));
    }

    /** type = kind, goods_id, way 1 notes / 0 diamonds; refused when the goods has no price in that currency or the user is short. */
    private static Reply buy(Request r) throws JSONException {
        JSONObject g = r.store.goods.get(r.body.optLong("goods_id"));
        int kind = r.body.optInt("type");
        long uid = r.user.uid;
        if (g == null || g.optInt("kind", -1) != kind) {
            return Reply.error("商品不存在");
        }
        boolean notes = r.body.optInt("way") == 1;
        long price = g.optLong(notes ? "diamond" : "gold");
        Map<Long, Long> wallet = notes ? r.store.notes : r.store.balances;
        if (price <= 0) {
            return Reply.error(notes ? "该商品不能用音符兑换" : "该商品不能用钻石购买");
        }
        if (wallet.getOrDefault(uid, 0L) < price) {
            return Reply.error(notes ? "音符不足" : "钻石不足，请先充值");
        }
        r.store.add(wallet, uid, -price);
        JSONObject item = give(r.store, uid, kind, g.getLong("goods_id"), g.optString("name"), url(r, g.optString("background")),
                url(r, g.optString("svga")), g.optInt("active_time"));
        if (kind == 1) {
            setInUse(r.store, uid, item, true);
        }
        return Reply.ok().put("gold", r.store.balances.getOrDefault(uid, 0L)).put("diamond", r.store.notes.getOrDefault(uid, 0L));
    }

    /** Puts an item in uid's backpack, or adds the days to the one already there. */
    public static JSONObject give(Store st, long uid, int kind, long id, String name, String background, String svga, int days)
            throws JSONException {
        List<JSONObject> items = st.backpack.computeIfAbsent(uid, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        for (JSONObject item : items) {
            if (item.optInt("kind") == kind && item.optLong("id") == id) {
                return item.put("expires", Math.max(item.optLong("expires"), now) + days * DAY_MS).put("is_new", 1);
            }
        }
        JSONObject item = new JSONObject().put("kind", kind).put("id", id).put("name", name).put("background", background)
                .put("svga", svga).put("expires", now + days * DAY_MS).put("act", false).put("is_new", 1);
        items.add(item);
        return item;
    }

    private static void setInUse(Store st, long uid, JSONObject item, boolean act) throws JSONException {
        for (JSONObject other : st.backpack.getOrDefault(uid, new ArrayList<>())) {
            if (act && other.optInt("kind") == item.optInt("kind")) {
                other.put("act", false);
            }
        }
        item.put("act", act);
    }

    private static Reply backpack(Request r) throws JSONException {
        JSONArray[] lists = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
        String[] idKeys = {"id", "ornaments_id", "bubble_id", "suid"};
        long now = System.currentTimeMillis();
        for (JSONObject item : r.store.backpack.getOrDefault(r.user.uid, new ArrayList<>())) {
            int kind = item.optInt("kind");
            long left = item.optLong("expires") - now;
            lists[kind].put(new JSONObject().put(idKeys[kind], item.getLong("id")).put("name", item.optString("name"))
                    .put("background", item.optString("background")).put("pic", item.optString("background"))
                    .put("active_time", left <= 0 ? "已过期" : "剩余" + ((left + DAY_MS - 1) / DAY_MS) + "天")
                    .put("status", left <= 0 ? 0 : item.optBoolean("act") ? 1 : 2).put("is_new", item.optInt("is_new")));
            item.put("is_new", 0);
        }
        return Reply.ok().put("effect_list", lists[0]).put("ornaments_list", lists[1]).put("bubble_list", lists[2])
                .put("suid_list", lists[3]);
    }

    /** <idKey> + is_act (1 use, 0 stop) for an owned, unexpired item of the kind. */
    private static Reply use(Request r, int kind, String idKey) throws JSONException {
        long id = r.body.optLong(idKey);
        for (JSONObject item : r.store.backpack.getOrDefault(r.user.uid, new ArrayList<>())) {
            if (item.optInt("kind") == kind && item.optLong("id") == id) {
                if (item.optLong("expires") <= System.currentTimeMillis()) {
                    return Reply.error("道具已过期");
                }
                setInUse(r.store, r.user.uid, item, r.body.optInt("is_act") == 1);
                return Reply.ok();
            }
        }
        return Reply.error("背包中没有该道具");
    }

    // ---- sign-in, tasks, lottery ----

    private static String today() {
        return LocalDate.now().toString();
    }

    /** Days in the current sign-in run (0 once a day was missed). */
    private static int signDays(JSONObject me) {
        String last = me.optString("sign_date");
        boolean running = last.equals(today()) || last.equals(LocalDate.now().minusDays(1).toString());
        return running ? me.optInt("sign_days") : 0;
    }

    /** id, name, reward (notes), jump (TaskAdapter), daily, done. status: 0 to do, 1 reward waiting, 2 claimed. */
    private static List<JSONObject> tasks(Request r) throws JSONException {
        long uid = r.user.uid;
        JSONObject me = me(r.store, uid);
        boolean paid = false;
        for (JSONObject o : r.store.orders.values()) {
            paid |= o.optLong("des_uid") == uid && o.optBoolean("paid");
        }
        boolean inRoom = false;
        for (Set<Long> in : r.store.roomUsers.values()) {
            inRoom |= in.contains(uid);
        }
        Object[][] defs = {
                {1L, "完成实名认证", 50, 2, false, me.optInt("auth_state") == 1},
                {2L, "首次充值", 100, 9, false, paid},
                {3L, "邀请好友加入声友团", 50, 1, false, r.store.voiceFriendOf.containsValue(uid)},
                {4L, "加入一个声友团", 20, 6, false, r.store.voiceFriendOf.containsKey(uid)},
                {11L, "每日签到", 10, 10, true, today().equals(me.optString("sign_date"))},
                {12L, "去直播间逛逛", 10, 5, true, inRoom},
                {13L, "去公聊大厅说句话", 10, 8, true, MessageEndpoints.postedToday(r.store, uid)}};
        String claimed = String.valueOf(me.optJSONArray("claimed"));
        List<JSONObject> out = new ArrayList<>();
        for (Object[] d : defs) {
            String key = (Boolean) d[4] ? d[0] + "/" + today() : String.valueOf(d[0]);
            boolean got = claimed.contains("\"" + key + "\"");
            out.add(new JSONObject().put("id", d[0]).put("name", d[1]).put("reward", d[2]).put("jump", d[3])
                    .put("daily", d[4]).put("key", key).put("url", "").put("param", 0)
                    .put("status", got ? 2 : (Boolean) d[5] ? 1 : 0));
        }
        return out;
    }

    private static Reply taskList(Request r) throws JSONException {
        JSONObject me = me(r.store, r.user.uid);
        JSONArray newTasks = new JSONArray(), dayTasks = new JSONArray();
        for (JSONObject t : tasks(r)) {
            (t.getBoolean("daily") ? dayTasks : newTasks).put(t);
        }
        return Reply.ok().put("day", signDays(me)).put("if_sign", today().equals(me.optString("sign_date")))
                .put("diamond", r.store.notes.getOrDefault(r.user.uid, 0L)).put("new_task", newTasks).put("day_task", dayTasks);
    }

    /** What signing in today would give; no sign_info once signed today. */
    private static Reply signInfo(Request r) throws JSONException {
        JSONObject me = me(r.store, r.user.uid);
        if (today().equals(me.optString("sign_date"))) {
            return Reply.ok().put("is_open", false);
        }
        int day = signDays(me) + 1;
        return Reply.ok().put("is_open", true).put("sign_info", new JSONObject().put("prize_name", "音符")
                .put("prize_count", SIGN_NOTES[(day - 1) % 7]).put("days", day).put("url", ""));
    }

    private static Reply sign(Request r) throws JSONException {
        JSONObject me = me(r.store, r.user.uid);
        if (today().equals(me.optString("sign_date"))) {
            return Reply.error("今天已经签到过了");
        }
        int day = signDays(me) + 1;
        me.put("sign_days", day).put("sign_date", today());
        return Reply.ok().put("diamond", r.store.add(r.store.notes, r.user.uid, SIGN_NOTES[(day - 1) % 7]));
    }

    private static Reply taskReward(Request r) throws JSONException {
        for (JSONObject t : tasks(r)) {
            if (t.getLong("id") == r.body.optLong("id")) {
                if (t.getInt("status") != 1) {
                    return Reply.error(t.getInt("status") == 2 ? "奖励已领取" : "任务还没有完成");
                }
                JSONObject me = me(r.store, r.user.uid);
                me.put("claimed", (me.has("claimed") ? me.getJSONArray("claimed") : new JSONArray()).put(t.getString("key")));
                return Reply.ok().put("diamond", r.store.add(r.store.notes, r.user.uid, t.getInt("reward")));
            }
        }
        return Reply.error("任务不存在");
    }

    /** 188 notes a draw; the prizes come in turn: notes, an entrance effect, a pretty id. */
    private static Reply lottery(Request r) throws JSONException {
        long uid = r.user.uid;
        if (r.store.notes.getOrDefault(uid, 0L) < LOTTERY_COST) {
            return Reply.error("音符不足");
        }
        r.store.add(r.store.notes, uid, -LOTTERY_COST);
        JSONObject me = me(r.store, uid);
        int n = me.optInt("draws");
        me.put("draws", n + 1);
        String msg;
        switch (n % 3) {
            case 0:
                r.store.add(r.store.notes, uid, 288);
                msg = "音符*288";
                break;
            case 1:
                JSONObject g = r.store.goods.get(101L);
                give(r.store, uid, 0, 101L, g.optString("name"), url(r, g.optString("background")), url(r, g.optString("svga")), 3);
                msg = g.optString("name") + "(3天)";
                break;
            default:
                long suid = 8880000 + uid % 10000;
                give(r.store, uid, 3, suid, "靓号", "", "", 7);
                msg = "靓号" + suid + "(7天)";
        }
        return Reply.ok().put("diamond", r.store.notes.getOrDefault(uid, 0L)).put("prize_msg", msg)
                .put("url", r.server.apiUrl() + "files/prize_" + n % 3 + ".png");
    }

    // ---- ID card and real-name check ----

    /** pic1/pic2: the card sides uploaded to this server (file/httpupload). */
    private static Reply cardState(Request r) throws JSONException {
        String front = r.body.optString("pic1"), back = r.body.optString("pic2");
        String files = r.server.apiUrl() + "files/";
        if (!front.startsWith(files) || !back.startsWith(files)
                || !r.store.files.containsKey(front.substring(files.length())) || !r.store.files.containsKey(back.substring(files.length()))) {
            return Reply.error("身份证照片上传失败，请重新拍摄");
        }
        me(r.store, r.user.uid).put("card_state", 1).put("card_front", front).put("card_back", back);
        return Reply.ok();
    }

    /** name + id_number (18 characters, the last may be X); kept until the liveness result arrives. */
    private static Reply faceAuth(Request r) throws JSONException {
        String name = r.body.optString("name").trim(), id = r.body.optString("id_number").trim();
        if (name.isEmpty()) {
            return Reply.error("请输入真实姓名");
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return Reply.error("身份证号格式错误");
        }
        JSONObject me = me(r.store, r.user.uid);
        if (!me.optString("aliname", name).equals(name)) {
            return Reply.error("姓名需与已绑定的支付宝信息一致");
        }
        me.put("pending_name", name).put("pending_id", id.toUpperCase());
        return Reply.ok();
    }

    /** The liveness capture (delta, image_best Base64, image_env) for the pending real-name info: then checked. */
    private static Reply submitAuth(Request r) throws JSONException {
        JSONObject me = me(r.store, r.user.uid);
        if (!me.has("pending_id")) {
            return Reply.error("请先提交实名信息");
        }
        if (r.body.optString("image_best").isEmpty()) {
            return Reply.error("活体检测失败，请重试");
        }
        me.put("auth_state", 1).put("real_name", me.remove("pending_name")).put("id_number", me.remove("pending_id"));
        return Reply.ok();
    }
}
