/*
 * End-to-end Robolectric tests of the live room screen. Each test sets up peers on the local test
 * server, drives the app's views by clicks, typed text and looper time, and then checks two
 * things: what the peers received or the server store recorded, and what the room's views show.
 * Most tests start from enterAsB or openOwnRoom and work through the shared anchor field, which
 * several tests replace with a peer of their own. A peer's room(n) with a number is null until the
 * peer has received a message of that kind, so tests wait on it before reading its fields.
 */
package com.qk.durian.module.live.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.LiveEndActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.LiveAgoraEngine;
import unnamed.LiveResources;
import unnamed.QqShare;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LiveJobsTest extends LiveRoomTest {

    @Test
    public void l1_enterRoom() throws Exception {
        // enterAsB leaves the app user, shown as 观众B, in the anchor's room, with the anchor field
        // holding the room's owner.
        LiveRoomActivity room = enterAsB();
        waitUntil(() -> "主播A".equals(text(room, R.id.tv_anchor_name)));
        screenshot(room, "l1_room");
        assertEquals("A的电台", text(room, R.id.tv_title));
        assertEquals("ID:" + anchor.uid, text(room, R.id.tv_room_uid));
        // The count of 2 is the anchor plus the app user; l8 lists the same two names in the
        // online list.
        assertEquals("2", text(room, R.id.tv_user_num));
    }

    @Test
    public void l2_roomChat() throws Exception {
        LiveRoomActivity room = enterAsB();
        click(room, R.id.v_chat_click);
        // Clicking v_chat_click first is what brings up the input; the text is only sent when
        // v_send is clicked.
        type(room, R.id.et_chat, "大家好呀");
        click(room, R.id.v_send);
        // Kind 3 is the chat message as the anchor's connection receives it; the test then checks
        // the same text in the app's own chat list.
        waitUntil(() -> anchor.room(3) != null);
        assertEquals("大家好呀", anchor.room(3).getString("content"));
        waitUntil(() -> chat(room).contains("大家好呀"));
    }

    @Test
    public void l3_takeSeat() throws Exception {
        LiveRoomActivity room = enterAsB();
        // As a plain viewer, tapping the empty first seat asks for it, so the anchor gets a seat
        // update of kind 1007.
        click(room, R.id.iv_seat_head_1);
        waitUntil(() -> anchor.room(1007) != null);
        // Entry 0 of seat_list carries order 1, so the list index is the seat order minus one;
        // seats[0] below follows the same rule.
        JSONObject seat = anchor.room(1007).getJSONArray("seat_list").getJSONObject(0);
        assertEquals(1, seat.getInt("order"));
        assertEquals("观众B", seat.getString("name"));
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_1)));
        // The mic switch shows only once the user holds a seat.
        assertEquals(View.VISIBLE, room.findViewById(R.id.v_switch_volume).getVisibility());

        // B speaks: the RTC reports B's voice and B's seat waves; the mic switched off, the waves stop.
        long me = LiveRoomActivity.modeView.roomInfo.seats[0].uid;
        // setSpeaking sets a speaking volume of 120 for this uid on the test RTC engine, and the
        // seat's wave view reacts to it; the finally block sets it back to 0 even if a wait fails.
        RtcEngine.setSpeaking((int) me, 120);
        try {
            waitUntil(() -> drawn(tick(room).findViewById(R.id.v_mic_volum_1)));
            click(room, R.id.v_switch_volume);
            // Switching the mic off is seen by the anchor as busy set on that seat entry.
            waitUntil(() -> anchor.room(1007).getJSONArray("seat_list").getJSONObject(0).getBoolean("busy"));
            // The extra second lets the running waves wind down before the test checks that they
            // are no longer drawn.
            idle(1000);
            waitUntil(() -> !drawn(tick(room).findViewById(R.id.v_mic_volum_1)));
        } finally {
            RtcEngine.setSpeaking((int) me, 0);
        }
        // Room audio muted.
        click(room, R.id.iv_is_silent);
        // The icon is checked through the resource it was built from, since the image itself
        // carries no name.
        assertEquals(R.drawable.ic_silent_s, Shadows.shadowOf(((ImageView) room.findViewById(R.id.iv_is_silent)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void l1_wrongPasswordRefused() throws Exception {
        // A fresh anchor with a password room replaces the one set up by the parent's helpers.
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的密室");
        anchor.connect();
        assertEquals(1, anchor.room("live/v220/modify_room_pass", anchor.uid, "pwd", "2468").getInt("rc"));
        Navigator.openLiveRoom(openMain(phone()), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing() && lastDialog().findViewById(R.id.et_content) != null);
        Dialog asked = lastDialog();
        ((EditText) asked.findViewById(R.id.et_content)).setText("1357");
        asked.findViewById(R.id.tv_ok).performClick();
        Activity back = started(room, MainActivity.class);
        assertTrue(back != null);
        // modeView is static, so after a refused entry it may still point at another activity or
        // at an unloaded room; either case shows that this room never loaded.
        assertTrue(LiveRoomActivity.modeView.activity != room || !LiveRoomActivity.modeView.roomLoaded);
        // No kind 5 message reached the anchor, so the refused user never counted as being in the
        // room.
        assertTrue(anchor.room(5) == null);
    }

    @Test
    public void l12_closedRoomEndScreen() throws Exception {
        LiveRoomActivity room = enterAsB();
        // The anchor ends the broadcast from its own side; the viewer's room has to react to the
        // server's message on its own.
        assertEquals(1, anchor.room("live/exit_live", anchor.uid).getInt("rc"));
        Activity end = started(room, LiveEndActivity.class);
        waitUntil(() -> "A的电台".equals(text(end, R.id.tv_other_title)));
        assertTrue(room.isFinishing());
    }

    @Test
    public void l10_swipeToNextRoom() throws Exception {
        // Room C is opened before B enters, so the vertical pager has another room to swipe to.
        RoomPeer other = new RoomPeer(server, phone(), "主播C");
        other.openRoom("C的房间");
        LiveRoomActivity room = enterAsB();
        ((ViewPager) room.findViewById(R.id.vp_ver_page)).setCurrentItem(2);
        // The room that item 2 leads to is not fixed, so the test reads it from modeView.roomId
        // and checks the title and ID shown against the store.
        waitUntil(() -> LiveRoomActivity.modeView.roomId != anchor.uid && LiveRoomActivity.modeView.roomLoaded);
        long next = LiveRoomActivity.modeView.roomId;
        String title = server.store.rooms.get(next).getString("title");
        waitUntil(() -> title.equals(text(room, R.id.tv_title)) && ("ID:" + next).equals(text(room, R.id.tv_room_uid)));
        // The anchor's count falling to 1 shows that B left A's room when the swipe took B to the
        // next room.
        waitUntil(() -> anchor.room(1003) != null && anchor.room(1003).getInt("user_num") == 1);
    }

    @Test
    public void l11_minimiseAndReturn() throws Exception {
        LiveRoomActivity room = enterAsB();
        // v_close minimises the room rather than ending it: the main screen shows a mini bar with
        // the room title while the room activity stays alive.
        click(room, R.id.v_close);
        assertTrue(started(room, MainActivity.class) != null);
        View mini = main.findViewById(R.id.v_mini);
        waitUntil(() -> mini.getVisibility() == View.VISIBLE && "A的电台".equals(text(main, R.id.tv_home_live_title)));
        mini.performClick();
        // Tapping the bar starts LiveRoomActivity again with the room's uid as the "uid" extra.
        Intent back = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(anchor.uid, back.getLongExtra("uid", 0));
        assertTrue(!room.isFinishing() && LiveRoomActivity.modeView.roomLoaded);
        // The close button on the home bar is what really leaves the room: the activity finishes
        // and the anchor's count drops back to 1.
        click(main, R.id.v_live_home_close);
        waitUntil(room::isFinishing);
        waitUntil(() -> anchor.room(1003) != null && anchor.room(1003).getInt("user_num") == 1);
    }

    @Test
    public void l6_ownerSwitchesMode() throws Exception {
        // Here the app user owns the room (myUid), and anchor becomes a plain listener peer that
        // enters it.
        LiveRoomActivity room = openOwnRoom();
        anchor = new RoomPeer(server, phone(), "听众B");
        anchor.connect();
        assertEquals(1, anchor.room("live/v211/enter_live", myUid).getInt("rc"));
        click(room, R.id.v_setting);
        clickText(lastDialog().getWindow().getDecorView(), "娱乐模式");
        clickText(lastDialog().getWindow().getDecorView(), "8麦模式");
        lastDialog().findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> anchor.room(1013) != null);
        // Choosing 娱乐模式 and then 8麦模式 reaches the listener as a kind 1013 message with mode 1.
        assertEquals(1, anchor.room(1013).getInt("mode"));
        waitUntil(() -> room.findViewById(R.id.v_peiban).getVisibility() == View.VISIBLE);
        assertEquals(1, LiveRoomActivity.modeView.roomInfo.pkScore);
    }

    @Test
    public void l4_seatAndUserCard() throws Exception {
        LiveRoomActivity room = openOwnRoom();
        anchor = new RoomPeer(server, phone(), "听众B");
        anchor.connect();
        anchor.room("live/v211/enter_live", myUid);
        assertEquals(1, anchor.room("live/v220/user_action", myUid, "type", 1, "id", 1).getInt("rc"));
        waitUntil(() -> "听众B".equals(text(room, R.id.tv_seat_name_1)));
        // The owner locks seat 2: everyone sees it locked.
        click(room, R.id.iv_seat_head_2);
        // 锁麦 on an empty seat sets its state to 1, both in the peer's view of seat 2 and in the
        // app's seats[1].
        clickText(lastDialog().getWindow().getDecorView(), "锁麦");
        waitUntil(() -> anchor.seat(2) != null && anchor.seat(2).getInt("state") == 1);
        waitUntil(() -> LiveRoomActivity.modeView.roomInfo.seats[1].state == 1);
        // B's card: follow, then @ in the chat input.
        click(room, R.id.iv_seat_head_1);
        // The wait needs tv_at and the name 听众B, so that it does not pick up the lock dialog just
        // shown.
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing() && lastDialog().findViewById(R.id.tv_at) != null
                && "听众B".equals(((TextView) lastDialog().findViewById(R.id.tv_name)).getText().toString()));
        Dialog card = lastDialog();
        card.findViewById(R.id.tv_follow).performClick();
        waitUntil(() -> server.store.follows(myUid, anchor.uid));
        card.findViewById(R.id.tv_at).performClick();
        // The @ action fills the chat input with the name and a trailing space.
        waitUntil(() -> text(room, R.id.et_chat).startsWith("@听众B "));
        // and out of the room.
        click(room, R.id.iv_seat_head_1);
        // A second tap on the seat is expected to show the same card dialog object again, which is
        // why card is reused.
        waitUntil(() -> card.isShowing());
        card.findViewById(R.id.tv_report).performClick();
        clickText(lastDialog().getWindow().getDecorView(), "踢出直播间");
        lastDialog().findViewById(R.id.tv_ok).performClick();
        // After the kick the peer gets kind 2001, its seat is freed (state 0), and entering again
        // is refused with rc -1002.
        waitUntil(() -> anchor.room(2001) != null);
        waitUntil(() -> anchor.seat(1).getInt("state") == 0);
        assertTrue(anchor.room("live/v211/enter_live", myUid).getInt("rc") == -1002);
    }

    @Test
    public void l8_rankAndOnlineUsers() throws Exception {
        RoomPeer giver = new RoomPeer(server, phone(), "土豪C");
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        // A 520-value gift is written straight into the store, so the rank list has a giver
        // without any gift being sent through the app.
        server.store.gifts.add(new JSONObject().put("from", giver.uid).put("to", anchor.uid).put("room", anchor.uid)
                .put("value", 520).put("count", 1).put("time", System.currentTimeMillis()));
        LiveRoomActivity room = enter(phone(), anchor.uid);
        click(room, R.id.v_rank);
        waitUntil(() -> shownTexts(tick(room).findViewById(R.id.vp_live_room)).contains("土豪C"));
        click(room, R.id.v_all_persons);
        waitUntil(() -> shownTexts(tick(room).findViewById(R.id.vp_live_room)).containsAll(java.util.Arrays.asList("主播A", "观众B")));
    }

    @Test
    public void l9_shareRoom() throws Exception {
        LiveRoomActivity room = enterAsB();
        // A follow from the app user to the anchor is written straight into the store before the
        // share prompt is awaited.
        server.store.follows.computeIfAbsent(server.store.findAccount(lastPhone).uid, k -> new java.util.HashSet<>()).add(anchor.uid);
        // After half a minute in the room it asks to share it: at its third heartbeat (one each 10 s of its clock, once
        // the one before is answered).
        long me = server.store.findAccount(lastPhone).uid;
        // Each pass moves the app's clock 10 s, then counts the app user's heartbeats that the
        // server stored under the room's "beats"; the lock keeps the read from overlapping server
        // writes.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            synchronized (server.store) {
                JSONObject beats = server.store.rooms.get(anchor.uid).optJSONObject("beats");
                return beats != null && beats.optInt(String.valueOf(me)) >= 3;
            }
        });
        waitUntil(() -> chat(room).contains("分享"));
        clickText(room.findViewById(R.id.rcv_list), "分享");
        // result 1 makes the QQ friend share succeed; the finally block sets it back to 0 for
        // later tests.
        QqShare.result = 1;
        try {
            lastDialog().findViewById(R.id.v_qq_friend).performClick();
        } finally {
            QqShare.result = 0;
        }
        waitUntil(() -> "分享成功".equals(lastToast()));
        // Once sharing succeeds, the share prompt leaves the chat list.
        waitUntil(() -> !chat(room).contains("分享"));
    }

    @Test
    public void l13_messagesInRoom() throws Exception {
        RoomPeer friend = new RoomPeer(server, phone(), "好友C");
        friend.connect();
        LiveRoomActivity room = enterAsB();
        long me = server.store.findAccount(lastPhone).uid;
        // The follow is made both ways so the two users are friends before C's private chat
        // arrives.
        server.store.follows.computeIfAbsent(me, k -> new java.util.HashSet<>()).add(friend.uid);
        server.store.follows.computeIfAbsent(friend.uid, k -> new java.util.HashSet<>()).add(me);
        // C sends a plain chat command over its own socket, addressed to the app user, while the
        // app user is inside the room.
        friend.send(new JSONObject().put("cmd", "chat").put("cm_id", 1).put("des_uid", me).put("type", 1)
                .put("content", "在直播间吗").put("label", 0));
        waitUntil(() -> room.findViewById(R.id.v_live_message).getVisibility() == View.VISIBLE);
        click(room, R.id.v_message);
        waitUntil(() -> lastDialog() != null && shownTexts(lastDialog().getWindow().getDecorView()).contains("好友C"));
        clickText(lastDialog().getWindow().getDecorView(), "好友C");
        waitUntil(() -> shownTexts(lastDialog().getWindow().getDecorView()).contains("在直播间吗"));
    }

    @Test
    public void l14_staffWarns() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        RoomPeer guest = new RoomPeer(server, phone(), "听众B");
        guest.connect();
        guest.room("live/v211/enter_live", anchor.uid);
        guest.room("live/v220/user_action", anchor.uid, "type", 1, "id", 1);
        String phone = phone();
        // isSuper on the new account gives the app user the 警告 action on a seat card.
        server.addUser(phone, "abc123", "巡管").isSuper = true;
        Navigator.openLiveRoom(openMain(phone), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> LiveRoomActivity.modeView.activity == room && LiveRoomActivity.modeView.roomLoaded
                && "听众B".equals(text(room, R.id.tv_seat_name_1)));
        click(room, R.id.iv_seat_head_1);
        clickText(lastDialog().getWindow().getDecorView(), "警告");
        waitUntil(() -> lastDialog().findViewById(R.id.tv_super_title) != null && lastDialog().isShowing());
        Dialog edit = lastDialog();
        waitUntil(() -> shownTexts(edit.getWindow().getDecorView()).contains("请注意直播间言行，文明聊天"));
        clickText(edit.getWindow().getDecorView(), "请注意直播间言行，文明聊天");
        edit.findViewById(R.id.tv_ok).performClick();
        waitUntil(() -> guest.room(2002) != null);
        // The chosen preset text reaches the seated guest unchanged as a kind 2002 message.
        assertEquals("请注意直播间言行，文明聊天", guest.room(2002).getString("content"));
        guest.close();
    }

    @Test
    public void l7_backgroundMusic() throws Exception {
        // Two 1 KB files in the public music folder are enough for the music list to list and play
        // them.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        for (String name : new String[]{"晚风.mp3", "星空.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[1024]);
            }
        }
        LiveRoomActivity room = openOwnRoom();
        click(room, R.id.v_music_list);
        Dialog music = lastDialog();
        clickText(music.getWindow().getDecorView(), "晚风");
        assertEquals("晚风.mp3", ((TextView) music.findViewById(R.id.tv_music_name)).getText().toString());
        // While a track plays, the play button reads 暂停; 播放 after the next click shows it is
        // paused.
        assertEquals("暂停", ((TextView) music.findViewById(R.id.tv_music_play)).getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The engine's play position moves with the looper clock, so 3 s of idle time means at
        // least 3000 ms played.
        assertTrue(LiveAgoraEngine.getMusicPosition() >= 3000);
        music.findViewById(R.id.tv_music_next).performClick();
        assertEquals("星空.mp3", ((TextView) music.findViewById(R.id.tv_music_name)).getText().toString());
        music.findViewById(R.id.tv_music_play).performClick();
        assertEquals("播放", ((TextView) music.findViewById(R.id.tv_music_play)).getText().toString());
        int paused = LiveAgoraEngine.getMusicPosition();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // While paused the position must not move, even though 2 s pass on the clock.
        assertEquals(paused, LiveAgoraEngine.getMusicPosition());
        // a sound effect: fetched from the dev server, kept, and played
        music.cancel();
        click(room, R.id.v_music_xiao);
        ((View) findText(lastDialog().getWindow().getDecorView(), "鼓掌").getParent()).findViewById(R.id.v_base).performClick();
        File kept = new File(Environment.getExternalStorageDirectory(), "xiao/xiao1.mp3");
        waitUntil(kept::exists);
        // The test expects 8 × 417 = 3336 bytes in the file saved under xiao.
        assertEquals(8 * 417, kept.length());
    }

    @Test
    public void l5_dice() throws Exception {
        LiveRoomActivity room = enterAsB();
        click(room, R.id.v_chat_click);
        clickText(room, "骰子");
        // Picking 骰子 sends a kind 6 message whose game has id 1 and a result.
        waitUntil(() -> anchor.room(6) != null);
        JSONObject game = anchor.room(6).getJSONObject("game");
        assertEquals(1, game.getInt("id"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The loop checks only the first visible game icon that has a drawable: it must be the one
        // LiveResources gives for game 1 and the anchor's result. For example, a result r must map
        // to LiveResources.getResourceId(1, r).
        waitUntil(() -> {   // (the app's copy of the throw may come after the anchor's: its clock goes on)
            RecyclerView list = (RecyclerView) tick(room).findViewById(R.id.rcv_list);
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
}
