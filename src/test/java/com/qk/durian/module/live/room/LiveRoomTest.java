package com.qk.durian.module.live.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountApi;
import unnamed.MessageManager;
import unnamed.Navigator;

/** Room tests' helpers: the app user's screens (kept and closed at the end), peers, taps on texts, timers. */
public abstract class LiveRoomTest extends AppTest {
    protected static int phones = 13700000;
    protected RoomPeer anchor;
    protected Activity main;
    protected long myUid;
    protected String lastPhone;

    /** A new phone number for each user of the class's server. */
    static String phone() {
        return String.valueOf(++phones) + "000";
    }

    @Before
    public void grantAndLog() {
        ShadowLog.stream = System.out;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** Ends the test's screens (a room left open would take the next test's room switch) and peers. */
    @After
    public void closeAll() throws Exception {
        closeScreens();
        if (anchor != null) {
            anchor.close();
        }
    }

    /** The app user (B) logs in and starts the app: its main screen. */
    protected Activity openMain(String phone) throws Exception {
        lastPhone = phone;
        if (server.store.findAccount(phone) == null) {
            long uid = loginAs(phone, "abc123", "观众B");
            synchronized (server.store) {   // with an avatar the main screen asks for none first
                server.store.user(uid).profile.put("head", server.apiUrl() + "files/banner1.png");
            }
        } else if (AccountApi.getInstance().loginByType(5, phone, "abc123", null) != 1) {
            throw new AssertionError("login failed");
        }
        unnamed.PrivacyState.setAgreed();               // agreed on an earlier start
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        opened.add(launcher);
        main = follow(launcher.get());
        long uid = server.store.findAccount(phone).uid;
        waitUntil(() -> server.hub.isOnline(uid));
        return main;
    }

    /** The app user logs in and opens the room of a user who is live (as a home row does). */
    protected LiveRoomActivity enter(String phone, long roomUid) throws Exception {
        Activity main = openMain(phone);
        Navigator.openLiveRoom(main, roomUid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == room
                && LiveRoomActivity.modeView.roomLoaded && MessageManager.getInstance().roomEventListener == LiveRoomActivity.modeView);
        return room;
    }

    /** A is live in "A的电台" (and listens on the message connection); the app user B enters it. */
    protected LiveRoomActivity enterAsB() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        return enter(phone(), anchor.uid);
    }

    /** The text rows the room's chat list shows. */
    protected static List<String> chat(LiveRoomActivity room) {
        return shownTexts(room.findViewById(R.id.rcv_list));
    }

    /** The app user opens its own room (the owner's seat is the header). */
    protected LiveRoomActivity openOwnRoom() throws Exception {
        String phone = phone();
        Activity main = openMain(phone);
        myUid = server.store.findAccount(phone).uid;
        Navigator.openLiveRoom(main, myUid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == room
                && LiveRoomActivity.modeView.roomLoaded && MessageManager.getInstance().roomEventListener == LiveRoomActivity.modeView);
        return room;
    }

    /** The screen of that class the activity starts next (others it starts on the way are skipped). */
    protected Activity started(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i = Shadows.shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, found[0]).setup();
        opened.add(c);
        return c.get();
    }

    /** Lets the room's timers run for half a second (the speaking check runs every 500 ms). */
    protected static <T extends Activity> T tick(T activity) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** Whether the view draws anything (a wave ring). */
    protected static boolean drawn(View v) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                if (Color.alpha(bmp.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the visible view that shows this text (or its nearest clickable parent). */
    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        ShadowLooper.idleMainLooper();
    }
}
