package com.qk.durian.module.live.room;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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

    @Test
    public void g1_giveGiftFromPanel() throws Exception {
        RoomPeer b = peer("主播B");
        LiveRoomActivity room = enter(b);
        GiftPanel2 panel = panel(b.uid, "主播B");
        View content = panel.getWindow().getDecorView();
        // A has no diamonds yet: recharge from the panel.
        AlipayHelper.provider = PAYS;
        click(content, R.id.v_charge);
        Activity charge = follow(room);
        assertTrue(charge instanceof ChargeActivity);
        ViewGroup list = (ViewGroup) charge.findViewById(R.id.rcv_charge);
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        waitUntil(() -> "充值成功".equals(lastToast()));
        assertEquals(60, UserSession.gold);
        charge.finish();
        shot(content, "g1_panel");
        click(content, R.id.tv_give_commit);
        waitUntil(() -> b.room(1) != null);
        System.out.println("GIFT " + b.room(1));
        idle(500);
        System.out.println("GOLD " + UserSession.gold + " toast " + lastToast());
        screenshot(room, "g1_room");
    }
}
