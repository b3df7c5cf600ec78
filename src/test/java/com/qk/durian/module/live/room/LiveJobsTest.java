package com.qk.durian.module.live.room;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import android.Manifest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.junit.Test;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveJobsTest extends AppTest {
    private RoomPeer anchor;

    @Before
    public void grantAndLog() {
        ShadowLog.stream = System.out;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void closePeers() throws Exception {
        if (anchor != null) {
            anchor.close();
        }
    }

    /** The app user logs in and opens the room of a user who is live (as a home row does). */
    private LiveRoomActivity enter(String phone, long roomUid) throws Exception {
        loginAs(phone, "abc123", "观众B");
        Activity main = next(launch(LauncherActivity.class));
        Navigator.openLiveRoom(main, roomUid, 1);
        LiveRoomActivity room = (LiveRoomActivity) next(main);
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.roomLoaded);
        return room;
    }

    @Test
    public void l1_enterRoom() throws Exception {
        anchor = new RoomPeer(server, "13700000001", "主播A");
        long roomUid = anchor.openRoom("A的电台");
        anchor.connect();
        LiveRoomActivity room = enter("13700000002", roomUid);
        waitUntil(() -> "主播A".equals(text(room, R.id.tv_anchor_name)));
        screenshot(room, "l1_room");
        System.out.println("TEXTS " + shownTexts(room.getWindow().getDecorView()));
        assertEquals("A的电台", text(room, R.id.tv_title));
        assertEquals("ID:" + roomUid, text(room, R.id.tv_room_uid));
    }
}
