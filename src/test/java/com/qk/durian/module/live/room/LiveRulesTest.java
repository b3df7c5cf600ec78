package com.qk.durian.module.live.room;

import android.app.Activity;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.LiveEndActivity;

import org.json.JSONObject;
import org.junit.Test;

import io.agora.rtc.RtcEngine;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the room jobs rest on: who may do what, and what a refused user sees. */
public class LiveRulesTest extends LiveRoomTest {

    @Test
    public void kickedUserIsSentOutAndCannotComeBack() throws Exception {
        LiveRoomActivity room = enterAsB();
        long me = server.store.findAccount(lastPhone).uid;
        assertEquals(1, anchor.room("live/v220/anchor_action", anchor.uid, "des_uid", me, "type", 7).getInt("rc"));
        assertTrue(started(room, MainActivity.class) != null);
        waitUntil(() -> "你已被踢出房间".equals(lastToast()));
        assertTrue(room.isFinishing());
        Navigator.openLiveRoom(main, anchor.uid, 1);
        LiveRoomActivity again = (LiveRoomActivity) follow(main);
        assertTrue(started(again, MainActivity.class) != null);
        waitUntil(() -> "你已被踢出房间".equals(lastToast()));
        assertTrue(!LiveRoomActivity.modeView.roomLoaded || LiveRoomActivity.modeView.activity != again);
    }

    @Test
    public void enteringAClosedRoomShowsItsEnd() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.room("live/exit_live", anchor.uid);
        Navigator.openLiveRoom(openMain(phone()), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        Activity end = started(room, LiveEndActivity.class);
        waitUntil(() -> "A的电台".equals(text(end, R.id.tv_other_title)));
    }

    @Test
    public void rightPasswordLetsIn() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的密室");
        anchor.room("live/v220/modify_room_pass", anchor.uid, "pwd", "2468");
        Navigator.openLiveRoom(openMain(phone()), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing() && lastDialog().findViewById(R.id.et_content) != null);
        ((android.widget.EditText) lastDialog().findViewById(R.id.et_content)).setText("2468");
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> LiveRoomActivity.modeView.activity == room && LiveRoomActivity.modeView.roomLoaded);
        waitUntil(() -> "A的密室".equals(text(room, R.id.tv_title)));
    }

    @Test
    public void mutedUserCannotChat() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        String phone = phone();
        server.addUser(phone, "abc123", "观众B").profile.put("ban_chat", true);
        LiveRoomActivity room = enter(phone, anchor.uid);
        click(room, R.id.v_chat_click);
        type(room, R.id.et_chat, "在吗");
        click(room, R.id.v_send);
        assertEquals("你已被全平台禁言", lastToast());
        idle(500);
        assertTrue(anchor.room(3) == null);
    }

    @Test
    public void newcomerSeesEarlierChat() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        anchor.send(new JSONObject().put("cmd", "room_chat").put("cm_id", 1).put("room_uid", anchor.uid).put("content", "欢迎来玩"));
        waitUntil(() -> anchor.room(3) != null);
        LiveRoomActivity room = enter(phone(), anchor.uid);
        waitUntil(() -> chat(tick(room)).contains("欢迎来玩"));
    }

    @Test
    public void lostVoiceConnectionReconnects() throws Exception {
        LiveRoomActivity room = enterAsB();
        click(room, R.id.iv_seat_head_1);
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_1)));
        anchor.room("live/v220/modify_room_info", anchor.uid, "title", "A的新电台", "tag_id", 101);
        RtcEngine.loseConnection();
        waitUntil(() -> "断线重连成功".equals(lastToast()));
        waitUntil(() -> "A的新电台".equals(LiveRoomActivity.modeView.roomInfo.liveId));
        assertTrue(!room.isFinishing() && LiveRoomActivity.modeView.ready);
    }

    /** Seats and plays as the server keeps them: who may take, lock, switch and roll. */
    @Test
    public void seatAndModeRules() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        long room = anchor.openRoom("A的电台");
        RoomPeer b = new RoomPeer(server, phone(), "听众B");
        RoomPeer c = new RoomPeer(server, phone(), "听众C");
        b.room("live/v211/enter_live", room);
        c.room("live/v211/enter_live", room);
        assertEquals("上麦后才能玩台球哦", b.room("live/v220/game_action", room, "id", 6, "stage", 1).getString("msg"));
        assertEquals(1, b.room("live/v220/user_action", room, "type", 1, "id", 3).getInt("rc"));
        assertEquals("麦位上已经有人了", c.room("live/v220/user_action", room, "type", 1, "id", 3).getString("msg"));
        assertEquals("没有权限", c.room("live/v220/anchor_action", room, "type", 5, "id", 4).getString("msg"));
        assertEquals(1, anchor.room("live/v220/anchor_action", room, "type", 5, "id", 4).getInt("rc"));
        assertEquals("麦位已锁", c.room("live/v220/user_action", room, "type", 1, "id", 4).getString("msg"));
        assertEquals("麦位上有人，不能锁麦", anchor.room("live/v220/anchor_action", room, "type", 5, "id", 3).getString("msg"));
        assertEquals("只有房主可以切换模式", b.room("live/v220/change_room_mode", room, "mode", 2).getString("msg"));
        // A manager may lock seats but not make managers; a mode switch takes everyone off the seats.
        anchor.room("live/v220/anchor_action", room, "des_uid", c.uid, "type", 10);
        assertEquals(1, c.room("live/v220/manager_action", room, "type", 6, "id", 4).getInt("rc"));
        assertEquals("没有权限", c.room("live/v220/manager_action", room, "des_uid", b.uid, "type", 10).getString("msg"));
        assertEquals(1, anchor.room("live/v220/change_room_mode", room, "mode", 2).getInt("rc"));
        JSONObject seats = b.room("live/v220/get_seat_list", room);
        assertEquals(0, seats.getJSONObject("data").getJSONArray("seat_list").getJSONObject(2).getInt("state"));
        // Companion mode: the owner lets only girls onto seat 1.
        anchor.room("live/v220/change_room_mode", room, "mode", 1);
        assertEquals(1, anchor.room("live/v220/anchor_action", room, "des_uid", 2, "type", 14, "id", 2).getInt("rc"));
        assertEquals("该麦位仅限女生", b.room("live/v220/user_action", room, "type", 1, "id", 1).getString("msg"));
        server.store.user(b.uid).profile.put("gender", 2);
        assertEquals(1, b.room("live/v220/user_action", room, "type", 1, "id", 1).getInt("rc"));
    }
}
