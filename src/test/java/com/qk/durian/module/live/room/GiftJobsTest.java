package com.qk.durian.module.live.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.me.ChargeActivity;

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

import localserver.MeEndpoints;
import unnamed.AlipayHelper;
import unnamed.GiftPanel2;
import unnamed.LiveRoomManager;
import unnamed.Navigator;
import unnamed.PayProvider;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GiftJobsTest extends AppTest {
    private static int phones = 13800000;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<RoomPeer> peers = new ArrayList<>();

    /** What the payment app does once the user pays: it tells the backend the order (out_trade_no) is paid. */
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
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        ShadowLooper.idleMainLooper();
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    private static String phone() {
        return String.valueOf(++phones) + "000";
    }

    private RoomPeer peer(String name) throws Exception {
        RoomPeer p = new RoomPeer(server, phone(), name);
        peers.add(p);
        return p;
    }

    private Activity follow(Activity from) {
        waitUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            opened.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** B is live in its room; the app user A logs in and enters it. */
    private LiveRoomActivity enter(RoomPeer owner) throws Exception {
        owner.openRoom(owner + "的电台");
        owner.connect();
        loginAs(phone(), "abc123", "送礼A");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        opened.add(launcher);
        Activity main = follow(launcher.get());
        Navigator.openLiveRoom(main, owner.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == room
                && LiveRoomActivity.modeView.roomLoaded);
        return room;
    }

    /** The gift panel opened at a user (as the user card's and the online list's "送礼" do). */
    private GiftPanel2 panel(long uid, String name) {
        LiveRoomManager.getInstance().messageListener.onMessage(uid, name);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftPanel2 && ShadowDialog.getLatestDialog().isShowing());
        idle(50);
        return (GiftPanel2) ShadowDialog.getLatestDialog();
    }

    private static void shot(View v, String name) {
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(480, 1600, android.graphics.Bitmap.Config.ARGB_8888);
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        v.draw(new android.graphics.Canvas(bmp));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/gifts-" + name + ".png")) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Row i of a list in a dialog or screen, once laid out. */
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

    /** Lets the room's timers run for ms (the side cards step every 150 ms). */
    private static View tick(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        return LiveRoomActivity.modeView;
    }

    private static Object field(Object o, Class<?> c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static long amount(java.util.Map<Long, Long> m, long uid) {
        synchronized (server.store) {
            return m.getOrDefault(uid, 0L);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void g1_giveGiftFromPanel() throws Exception {
        RoomPeer b = peer("主播B");
        LiveRoomActivity room = enter(b);
        View panel = panel(b.uid, "主播B").getWindow().getDecorView();
        // A has no diamonds yet: a recharge from the panel, paid in the payment app.
        AlipayHelper.provider = PAYS;
        click(panel, R.id.v_charge);
        Activity charge = follow(room);
        row(charge.findViewById(R.id.rcv_charge), 0).performClick();
        waitUntil(() -> "充值成功".equals(lastToast()));
        charge.finish();
        // B (the owner, whose card opened the panel) and the first gift (玫瑰, 1 diamond) are chosen; 连送 10.
        click(panel, R.id.v_lian_click);
        Dialog lian = ShadowDialog.getLatestDialog();
        row(lian.findViewById(R.id.rcv_lian_gift), 0).findViewById(R.id.v_item_lian).performClick();
        assertEquals("10", text(panel, R.id.tv_lian_back));
        shot(panel, "g1_panel");
        click(panel, R.id.tv_give_commit);
        waitUntil(() -> b.room(1) != null);
        for (int i = 0; i < 10; i++) {
            idle(20);
            Object ep = field(LiveRoomActivity.modeView, LiveModeView.class, "effectPlayer");
            System.out.println("DBG0 t=" + android.os.SystemClock.uptimeMillis() + " pending=" + field(ep, ep.getClass(), "pendingGifts") + " left=" + field(ep, ep.getClass(), "leftStep") + " vis=" + room.findViewById(R.id.v_small_gift_1).getVisibility());
        }
        assertEquals(10, b.room(1).getJSONObject("gift").getInt("num"));
        waitUntil(() -> UserSession.gold == 50);
        assertEquals(50, amount(server.store.balances, UserSession.getUid()));
        assertEquals(100, amount(server.store.points, b.uid));
        // The room: A's head in the rank, the gift's card at the side.
        waitUntil(() -> room.findViewById(R.id.iv_rank1).getVisibility() == View.VISIBLE);
        View card = room.findViewById(R.id.v_small_gift_1);
        for (int i = 0; i < 5; i++) {
            tick(150);
            Object ep = field(LiveRoomActivity.modeView, LiveModeView.class, "effectPlayer");
            System.out.println("DBG pending=" + field(ep, ep.getClass(), "pendingGifts") + " left=" + field(ep, ep.getClass(), "leftStep") + " hm=" + LiveRoomActivity.modeView.handler.hasMessages(1) + " vis=" + card.getVisibility());
        }
        waitUntil(() -> tick(150).getVisibility() == View.VISIBLE && card.getVisibility() == View.VISIBLE);
        assertEquals("给主播B送了 玫瑰", text(card, R.id.tv_gift));
        screenshot(room, "g1_room");
    }
}
