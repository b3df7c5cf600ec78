package com.qk.durian.module.live.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.me.ChargeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.MeEndpoints;
import unnamed.AccountApi;
import unnamed.AlipayHelper;
import unnamed.GiftPanel2;
import unnamed.LiveRoomManager;
import unnamed.Navigator;
import unnamed.PayProvider;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G1-G3: the room gift panel, the gift effects, the gift box lottery; A (the app user) gives in B's room. */
public class GiftJobsTest extends AppTest {
    private static int phones = 13800000;
    private final List<RoomPeer> peers = new ArrayList<>();
    private LiveRoomActivity room;

    /** The payment app: once the user pays it tells the backend the order (out_trade_no) is paid. */
    private static final PayProvider PAYS = order -> {
        try {
            return MeEndpoints.payNotify(server, order.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    };

    @Before
    public void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void closeAll() throws Exception {
        AlipayHelper.provider = PayProvider.UNPAID;
        closeScreens();
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    private RoomPeer peer(String name) throws Exception {
        RoomPeer p = new RoomPeer(server, String.valueOf(++phones) + "000", name);
        peers.add(p);
        return p;
    }

    /** A peer in B's room, on seat order. */
    private RoomPeer seated(RoomPeer b, String name, int order) throws Exception {
        RoomPeer p = peer(name);
        p.room("live/v211/enter_live", b.uid);
        p.connect();
        assertEquals(1, p.room("live/v220/user_action", b.uid, "type", 1, "id", order).getInt("rc"));
        return p;
    }

    /** A peer's diamonds: an order of 60 it pays (as the payment app reports it). */
    private static void fund(RoomPeer p) throws Exception {
        JSONObject order = p.post("pay/generate_order_id", new JSONObject().put("pid", 1).put("pay_type", 1)
                .put("product_type", 1).put("des_uid", p.uid));
        assertTrue(MeEndpoints.payNotify(server, order.getJSONObject("data").getString("order_id")));
    }

    /** B is live; A logs in, starts the app and enters B's room (as a home row does). */
    private LiveRoomActivity enter(RoomPeer b) throws Exception {
        if (server.store.rooms.get(b.uid) == null) {
            b.openRoom("B的电台");
            b.connect();
        }
        // A has an avatar (else the app asks for one first).
        String phone = String.valueOf(++phones) + "000";
        server.addUser(phone, "abc123", "送礼A").profile.put("head", server.apiUrl() + "files/live_gift_11.png");
        assertEquals(1, AccountApi.getInstance().loginByType(5, phone, "abc123", null));
        unnamed.PrivacyState.setAgreed();               // agreed on an earlier start
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        opened.add(launcher);
        Activity main = follow(launcher.get());
        Navigator.openLiveRoom(main, b.uid, 1);
        room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == room
                && LiveRoomActivity.modeView.roomLoaded && LiveRoomActivity.modeView.effectPlayer != null);
        // The room builds its gift panel once the gift and magic lists are in.
        java.lang.reflect.Field panel = LiveModeViewFun.class.getDeclaredField("giftDialog");
        panel.setAccessible(true);
        waitUntil(() -> panel.get(LiveRoomActivity.modeView) != null);
        return room;
    }

    /** The gift panel opened at a user (as the "送礼" of the online list does). */
    private static View panel(long uid, String name) {
        LiveRoomManager.getInstance().messageListener.onMessage(uid, name);
        return shownPanel();
    }

    private static View shownPanel() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftPanel2 && ShadowDialog.getLatestDialog().isShowing());
        idle(50);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Diamonds (charge list row: 0 = 60, 1 = 300) from the panel's 充值, paid in the payment app. */
    private void recharge(View panel, int item, int gold) {
        AlipayHelper.provider = PAYS;
        click(panel, R.id.v_charge);
        Activity charge = follow(room);
        row(charge.findViewById(R.id.rcv_charge), item).performClick();
        waitUntil(() -> "充值成功".equals(lastToast()) && UserSession.gold == gold);
        charge.finish();
    }

    /** Row i of a list (RecyclerView, GridView, ViewPager page), laid out as on a 480 px wide screen. */
    private static View row(View list, int i) {
        View[] found = new View[1];
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            found[0] = ((ViewGroup) list).getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Lets the room's timers run for ms. */
    private static View tick(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return LiveRoomActivity.modeView;
    }

    private static long amount(java.util.Map<Long, Long> m, long uid) {
        synchronized (server.store) {
            return m.getOrDefault(uid, 0L);
        }
    }

    private static int giftsTo(long uid) {
        synchronized (server.store) {
            return (int) server.store.gifts.stream().filter(g -> g.optLong("to") == uid).count();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void g1_giveGiftFromPanel() throws Exception {
        RoomPeer owner = peer("主播O");
        owner.openRoom("O的电台");
        owner.connect();
        RoomPeer b = seated(owner, "麦上B", 1);
        enter(owner);
        // B's card on seat 1: 送礼 opens the panel at B.
        waitUntil(() -> "麦上B".equals(text(room, R.id.tv_seat_name_1)));
        click(room, R.id.iv_seat_head_1);
        Dialog seatCard = dialogWith(R.id.tv_give);
        waitUntil(() -> seatCard.findViewById(R.id.tv_give).getVisibility() == View.VISIBLE);
        seatCard.findViewById(R.id.tv_give).performClick();
        View panel = shownPanel();
        recharge(panel, 0, 60);
        // B and the first gift (玫瑰, 1 diamond) are chosen; 连送 10.
        click(panel, R.id.v_lian_click);
        Dialog lian = ShadowDialog.getLatestDialog();
        row(lian.findViewById(R.id.rcv_lian_gift), 0).findViewById(R.id.v_item_lian).performClick();
        assertEquals("10", text(panel, R.id.tv_lian_back));
        screenshot(panel, "g1_panel");
        click(panel, R.id.tv_give_commit);
        waitUntil(() -> b.room(1) != null);
        assertEquals(b.uid, b.room(1).getLong("des_uid"));
        assertEquals(10, b.room(1).getJSONObject("gift").getInt("num"));
        waitUntil(() -> UserSession.gold == 50);
        assertEquals(50, amount(server.store.balances, UserSession.getUid()));
        assertEquals(100, amount(server.store.points, b.uid));
        // The room: the gift's card comes in at the side, A's head goes up in the room's rank.
        View card = room.findViewById(R.id.v_small_gift_1);
        waitUntil(() -> "给麦上B送了 玫瑰".equals(text(card, R.id.tv_gift)));
        waitUntil(() -> room.findViewById(R.id.iv_rank1).getVisibility() == View.VISIBLE);
        click(room, R.id.v_rank);
        waitUntil(() -> tick(300) != null && shownTexts(room.findViewById(R.id.vp_live_room)).contains("送礼A"));
        screenshot(room, "g1_room");
    }

    @Test
    public void g1_giftToAllSeats() throws Exception {
        RoomPeer b = peer("主播B");
        b.openRoom("B的电台");
        b.connect();
        RoomPeer c = seated(b, "麦上C", 1);
        RoomPeer d = seated(b, "麦上D", 2);
        enter(b);
        View panel = panel(b.uid, "主播B");
        recharge(panel, 0, 60);
        click(panel, R.id.v_give_all);
        click(panel, R.id.tv_give_commit);
        waitUntil(() -> UserSession.gold == 57);
        for (RoomPeer p : new RoomPeer[]{b, c, d}) {
            assertEquals(1, giftsTo(p.uid));
            assertEquals(10, amount(server.store.points, p.uid));
        }
        waitUntil(() -> c.room(1007) != null && c.room(1007).getJSONArray("seat_list").getJSONObject(0).getInt("gold") == 10);
        // Magic on everyone: not on the owner; with the owner unticked it reaches C and D (10 diamonds each).
        panel = panel(b.uid, "主播B");
        click(panel, R.id.v_give_all);
        click(panel, R.id.tv_conjuring);
        row(row(panel.findViewById(R.id.vp_gift_mofa), 0), 0).findViewById(R.id.v_1).performClick();
        click(panel, R.id.tv_give_commit_mark);
        assertEquals("不可以对房主施魔法哦~", lastToast());
        row(panel.findViewById(R.id.gv_lift_users), 0).performClick();
        click(panel, R.id.tv_give_commit_mark);
        waitUntil(() -> UserSession.gold == 37);
        assertEquals(2, giftsTo(c.uid));
        assertEquals(2, giftsTo(d.uid));
        assertEquals(1, giftsTo(b.uid));
    }

    @Test
    public void g1_tooFewDiamondsOpensRecharge() throws Exception {
        RoomPeer b = peer("主播B");
        enter(b);
        View panel = panel(b.uid, "主播B");
        // A rose with no diamonds: the panel sends A to recharge at once.
        click(panel, R.id.tv_give_commit);
        assertTrue(follow(room) instanceof ChargeActivity);
        // A shell: the server refuses it (rc -7) and the room sends A to recharge; nothing was given.
        panel = panel(b.uid, "主播B");
        click(panel, R.id.tv_shell);
        row(row(panel.findViewById(R.id.vp_shell), 0), 0).findViewById(R.id.v_1).performClick();
        click(panel, R.id.tv_shell_commit);
        assertTrue(follow(room) instanceof ChargeActivity);
        assertEquals(0, giftsTo(b.uid));
    }

    @Test
    public void g2_bigGiftEffects() throws Exception {
        RoomPeer b = peer("主播B");
        enter(b);
        RoomPeer c = peer("土豪C");
        c.room("live/v211/enter_live", b.uid);
        for (int i = 0; i < 9; i++) {
            fund(c);
        }
        // C gives B a car (520 diamonds): its SVGA plays full screen, every room sees the banner,
        // and C, now the room's top giver, gets the rich-user card.
        assertEquals(1, c.room("live/v300/live_give", b.uid, "des_uids", String.valueOf(b.uid), "gift_id", 31,
                "gift_num", 1, "type", 0).getInt("rc"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof SVGAImageView);
        SVGAImageView svga = (SVGAImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> svga.getDrawable() != null);
        View banner = LiveRoomActivity.modeView.findViewById(R.id.v_all_room_gift);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("土豪C", text(LiveRoomActivity.modeView, R.id.tv_all_room_gift_name_1));
        assertEquals("主播B", text(LiveRoomActivity.modeView, R.id.tv_all_room_gift_name_2));
        waitUntil(() -> room.findViewById(R.id.iv_rich_effect) != null && room.findViewById(R.id.iv_rich_effect).isShown());
        tick(6000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void g2_enterEffects() throws Exception {
        RoomPeer b = peer("主播B");
        enter(b);
        // D wears an entrance effect bought in the shop: entering plays it.
        RoomPeer d = peer("特效D");
        fund(d);
        fund(d);
        assertEquals(1, d.post("me/buy_mall", new JSONObject().put("goods_id", 101).put("type", 0).put("way", 0)).getInt("rc"));
        assertEquals(1, d.post("me/use_effect", new JSONObject().put("effect_id", 101).put("is_act", 1)).getInt("rc"));
        d.room("live/v211/enter_live", b.uid);
        SVGAImageView svga = (SVGAImageView) LiveRoomActivity.modeView.findViewById(R.id.v_enter_effect_svga);
        waitUntil(() -> svga.getVisibility() == View.VISIBLE && svga.getDrawable() != null);
        // E of wealth level 16 comes in with a banner.
        RoomPeer e = peer("富豪E");
        synchronized (server.store) {
            server.store.user(e.uid).profile.put("wealth_level", 16);
        }
        e.room("live/v211/enter_live", b.uid);
        View come = LiveRoomActivity.modeView.findViewById(R.id.v_come);
        waitUntil(() -> "富豪E来了".equals(text(come, R.id.tv_name)));
        tick(1600);
        assertEquals(View.VISIBLE, come.getVisibility());
    }

    @Test
    public void g3_giftBoxLottery() throws Exception {
        RoomPeer b = peer("主播B");
        enter(b);
        View panel = panel(b.uid, "主播B");
        recharge(panel, 1, 300);
        click(panel, R.id.tv_more_box);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vp_change) != null);
        Dialog boxes = ShadowDialog.getLatestDialog();
        View grid = row(boxes.findViewById(R.id.vp_change), 0);
        ((android.widget.GridView) grid).performItemClick(row(grid, 0), 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.v_live_box1) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, reward.findViewById(R.id.v_live_box1).getVisibility());
        assertFalse(text(reward.getWindow().getDecorView(), R.id.tv_reward).isEmpty());
        assertEquals(280, UserSession.gold);
        // 10 more: the grid of ten rewards.
        reward.findViewById(R.id.v_prompt_10).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != reward
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_live_box10) != null);
        Dialog ten = ShadowDialog.getLatestDialog();
        screenshot(ten.getWindow().getDecorView(), "g3_rewards");
        assertEquals(View.VISIBLE, ten.findViewById(R.id.v_live_box10).getVisibility());
        assertFalse(text(ten.getWindow().getDecorView(), R.id.tv_reward_10).isEmpty());
        assertEquals(80, UserSession.gold);
        assertEquals(80, amount(server.store.balances, UserSession.getUid()));
        // The rewards are free gifts: the 免费 tab gives one without diamonds.
        ten.cancel();
        View gifts = panel(b.uid, "主播B");
        click(gifts, R.id.v_all_gift_copper);
        View slot = row(row(gifts.findViewById(R.id.vp_gift_copper_no), 0), 0).findViewById(R.id.v_1);
        int owned = Integer.parseInt(text(slot, R.id.tv_free_1));
        slot.performClick();
        click(gifts, R.id.tv_give_commit_no);
        waitUntil(() -> b.room(1) != null);
        assertEquals(80, amount(server.store.balances, UserSession.getUid()));
        assertEquals(1, giftsTo(b.uid));
        View again = panel(b.uid, "主播B");
        click(again, R.id.v_all_gift_copper);
        View first = row(row(again.findViewById(R.id.vp_gift_copper_no), 0), 0).findViewById(R.id.v_1);
        waitUntil(() -> owned == 1 ? !text(first, R.id.tv_name_1).equals(text(slot, R.id.tv_name_1))
                : text(first, R.id.tv_free_1).equals(String.valueOf(owned - 1)));
    }
}
