package com.qk.durian.module.live.room;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.LiveResources;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveJobsTest extends AppTest {
    private static int phones = 13700000;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private RoomPeer anchor;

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
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        ShadowLooper.idleMainLooper();
        if (anchor != null) {
            anchor.close();
        }
    }

    /** Like AppTest.next, keeping the screen so the test's end can close it. */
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

    /** The app user logs in and opens the room of a user who is live (as a home row does). */
    private LiveRoomActivity enter(String phone, long roomUid) throws Exception {
        loginAs(phone, "abc123", "观众B");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        opened.add(launcher);
        Activity main = follow(launcher.get());
        Navigator.openLiveRoom(main, roomUid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == room
                && LiveRoomActivity.modeView.roomLoaded);
        return room;
    }

    /** A is live in "A的电台" (and listens on the message connection); the app user B enters it. */
    private LiveRoomActivity enterAsB() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        return enter(phone(), anchor.uid);
    }

    /** The text rows the room's chat list shows. */
    private static List<String> chat(LiveRoomActivity room) {
        return shownTexts(room.findViewById(R.id.rcv_list));
    }

    @Test
    public void l1_enterRoom() throws Exception {
        LiveRoomActivity room = enterAsB();
        waitUntil(() -> "主播A".equals(text(room, R.id.tv_anchor_name)));
        screenshot(room, "l1_room");
        assertEquals("A的电台", text(room, R.id.tv_title));
        assertEquals("ID:" + anchor.uid, text(room, R.id.tv_room_uid));
        assertEquals("2", text(room, R.id.tv_user_num));
    }

    @Test
    public void l2_roomChat() throws Exception {
        LiveRoomActivity room = enterAsB();
        click(room, R.id.v_chat_click);
        type(room, R.id.et_chat, "大家好呀");
        click(room, R.id.v_send);
        waitUntil(() -> anchor.room(3) != null);
        assertEquals("大家好呀", anchor.room(3).getString("content"));
        waitUntil(() -> chat(room).contains("大家好呀"));
    }

    @Test
    public void l3_takeSeat() throws Exception {
        LiveRoomActivity room = enterAsB();
        LiveModeView v = LiveRoomActivity.modeView;
        System.out.println("MODEVIEWS " + ((ViewGroup) room.findViewById(R.id.v_mode)).getChildCount() + " " + (room.findViewById(R.id.iv_seat_head_1) == v.findViewById(R.id.iv_seat_head_1)) + " " + v.findViewById(R.id.iv_seat_head_1).hasOnClickListeners() + " mode " + unnamed.KeyboardUtils.liveMode + " " + v.isCreator + v.micOnlyMode);
        System.out.println("SEATS " + v.roomInfo.seats + " " + (v.roomInfo.seats == null ? "" : v.roomInfo.seats[0].state) + " " + v.roomInfo.pageIndex);
        click(room, R.id.iv_seat_head_1);
        idle(2000);
        System.out.println("TOAST " + lastToast());
        waitUntil(() -> anchor.room(1007) != null);
        JSONObject seat = anchor.room(1007).getJSONArray("seat_list").getJSONObject(0);
        assertEquals(1, seat.getInt("order"));
        assertEquals("观众B", seat.getString("name"));
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_1)));
        assertEquals(View.VISIBLE, room.findViewById(R.id.v_switch_volume).getVisibility());
    }

    @Test
    public void l5_dice() throws Exception {
        LiveRoomActivity room = enterAsB();
        click(room, R.id.v_chat_click);
        clickText(room, "骰子");
        waitUntil(() -> anchor.room(6) != null);
        JSONObject game = anchor.room(6).getJSONObject("game");
        assertEquals(1, game.getInt("id"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitUntil(() -> {
            RecyclerView list = (RecyclerView) room.findViewById(R.id.rcv_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.iv_game);
                if (icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null) {
                    return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId()
                            == LiveResources.getResourceId(1, game.getInt("result"));
                }
            }
            return false;
        });
    }

    /** Taps the visible view that shows this text (or its nearest clickable parent). */
    private static void clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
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

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
