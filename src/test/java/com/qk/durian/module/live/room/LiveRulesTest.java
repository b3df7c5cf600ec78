/*
 * Checks the room's access and chat rules end to end. A RoomPeer acts as the anchor A: it opens
 * the room, calls the server with signed requests and uses its own message socket, while the app
 * user B enters through the real launcher and room screens. Each test then waits on what B can
 * see: toasts, started screens, shown text, or the static LiveRoomActivity.modeView that holds the
 * current room's state. Changes a test makes to server.store are made inside synchronized
 * (server.store), and in one test holding that lock delays a server reply.
 */
package com.qk.durian.module.live.room;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.LiveEndActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseRecyclerAdapter;
import unnamed.ChatMessage2;
import unnamed.LiveFunMsgAdapter;
import unnamed.Navigator;
import unnamed.RoomInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the room jobs rest on: who may do what, and what a refused user sees. */
public class LiveRulesTest extends LiveRoomTest {

    @Test
    public void kickedUserIsSentOutAndCannotComeBack() throws Exception {
        LiveRoomActivity room = enterAsB();
        // B's uid is looked up through lastPhone, which enterAsB set when it logged B in.
        long me = server.store.findAccount(lastPhone).uid;
        // The anchor's anchor_action call names B as des_uid, and only rc 1 is accepted, so a
        // refused call fails here and not later as a missing toast.
        assertEquals(1, anchor.room("live/v220/anchor_action", anchor.uid, "des_uid", me, "type", 7).getInt("rc"));
        // Being kicked sends B to the main screen; started() skips any other screens started on
        // the way.
        assertTrue(started(room, MainActivity.class) != null);
        waitUntil(() -> "你已被踢出房间".equals(lastToast()));
        assertTrue(room.isFinishing());
        // Re-entry goes through the main screen that openMain kept in the field, and the kicked
        // user is sent out again with the same toast.
        Navigator.openLiveRoom(main, anchor.uid, 1);
        LiveRoomActivity again = (LiveRoomActivity) follow(main);
        assertTrue(started(again, MainActivity.class) != null);
        waitUntil(() -> "你已被踢出房间".equals(lastToast()));
        // Either no room is loaded or the loaded one belongs to another activity, so the second
        // room screen never becomes a working room.
        assertTrue(!LiveRoomActivity.modeView.roomLoaded || LiveRoomActivity.modeView.activity != again);
    }

    @Test
    public void enteringAClosedRoomShowsItsEnd() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        // exit_live ends A's room before B enters, so B finds it already closed.
        anchor.room("live/exit_live", anchor.uid);
        // openMain returns the main screen and also stores it in the main field, which the next
        // line follows.
        Navigator.openLiveRoom(openMain(phone()), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        // The end screen shows the closed room's title, so it was given this room's details.
        Activity end = started(room, LiveEndActivity.class);
        waitUntil(() -> "A的电台".equals(text(end, R.id.tv_other_title)));
    }

    @Test
    public void rightPasswordLetsIn() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的密室");
        // Once the room has a password, entering asks for it: the wait below needs a showing
        // dialog that holds the et_content field.
        anchor.room("live/v220/modify_room_pass", anchor.uid, "pwd", "2468");
        Navigator.openLiveRoom(openMain(phone()), anchor.uid, 1);
        LiveRoomActivity room = (LiveRoomActivity) follow(main);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing() && lastDialog().findViewById(R.id.et_content) != null);
        ((android.widget.EditText) lastDialog().findViewById(R.id.et_content)).setText("2468");
        lastDialog().findViewById(R.id.tv_ok).performClick();
        // Only the right password lets the room load for this activity and show its title.
        waitUntil(() -> LiveRoomActivity.modeView.activity == room && LiveRoomActivity.modeView.roomLoaded);
        waitUntil(() -> "A的密室".equals(text(room, R.id.tv_title)));
    }

    @Test
    public void mutedUserCannotChat() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        String phone = phone();
        // The account is created here with ban_chat set, so openMain finds it and takes the plain
        // login branch instead of creating the account.
        server.addUser(phone, "abc123", "观众B").profile.put("ban_chat", true);
        LiveRoomActivity room = enter(phone, anchor.uid);
        click(room, R.id.v_chat_click);
        type(room, R.id.et_chat, "在吗");
        click(room, R.id.v_send);
        // The refusal toast is read straight after the send tap, without waiting for any server
        // reply.
        assertEquals("你已被全平台禁言", lastToast());
        idle(500);
        // After half a second A still has no room message of type 3, so nothing reached the room.
        assertTrue(anchor.room(3) == null);
    }

    @Test
    public void newcomerSeesEarlierChat() throws Exception {
        anchor = new RoomPeer(server, phone(), "主播A");
        anchor.openRoom("A的电台");
        anchor.connect();
        // The chat goes out on A's raw socket before B is in the room, and the wait that follows
        // makes sure the server handled it, since A's own connection gets it back.
        anchor.send(new JSONObject().put("cmd", "room_chat").put("cm_id", 1).put("room_uid", anchor.uid).put("content", "欢迎来玩"));
        waitUntil(() -> anchor.room(3) != null);
        LiveRoomActivity room = enter(phone(), anchor.uid);
        // tick advances the main looper by half a second on each poll before the chat rows are
        // read.
        waitUntil(() -> chat(tick(room)).contains("欢迎来玩"));
    }

    @Test
    public void lostVoiceConnectionReconnects() throws Exception {
        LiveRoomActivity room = enterAsB();
        // Tapping the empty first seat puts B on it, which the seat name confirms.
        click(room, R.id.iv_seat_head_1);
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_1)));
        // The room info changes while B is still connected, so the reconnect has newer info to
        // pick up.
        anchor.room("live/v220/modify_room_info", anchor.uid, "title", "A的新电台", "tag_id", 101);
        RtcEngine.loseConnection();
        waitUntil(() -> "断线重连成功".equals(lastToast()));
        // The reconnect reloads the room info: roomInfo.liveId is compared with the new title.
        waitUntil(() -> "A的新电台".equals(LiveRoomActivity.modeView.roomInfo.liveId));
        // After the reconnect B is still in a working room, neither finished nor out of the ready
        // state.
        assertTrue(!room.isFinishing() && LiveRoomActivity.modeView.ready);
    }

    /** A mode switch heard just as the user leaves from the mini player is not applied to the room left. */
    @Test
    public void lateModeMessageDoesNotReachTheRoomLeft() throws Exception {
        LiveRoomActivity room = enterAsB();
        // Closing this way does not finish the room screen: it stays behind the mini player on the
        // main screen.
        click(room, R.id.v_close);
        assertTrue(started(room, MainActivity.class) != null);
        waitUntil(() -> main.findViewById(R.id.v_mini).getVisibility() == View.VISIBLE);
        // A switches the room's mode while B is on the main screen with the mini player showing.
        assertEquals(1, anchor.room("live/v220/change_room_mode", anchor.uid, "mode", 1).getInt("rc"));
        Thread.sleep(300);                                  // the mode message waits its turn on the main thread
        // Closing the mini player is what finishes the room screen.
        click(main, R.id.v_live_home_close);
        waitUntil(room::isFinishing);
        // pkScore staying 0 shows that the mode message was not applied to the info of the room B
        // left.
        assertEquals(0, LiveRoomActivity.modeView.roomInfo.pkScore);
    }

    /** The room hears the seat freed before the 下麦 reply is handled: the freed seat is not taken back, the next one is. */
    @Test
    public void freedSeatIsNeverTakenForOnesOwn() throws Exception {
        LiveRoomActivity room = enterAsB();
        // B's uid is needed to take B out of the server's user set for A's room and to put B back.
        long me = server.store.findAccount(lastPhone).uid;
        click(room, R.id.iv_seat_head_1);
        // B must sit on seat 1 and the room must be ready before the leave flow starts.
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_1)) && LiveRoomActivity.modeView.ready);
        synchronized (server.store) {                   // the 下麦 request waits until the room has heard
            // Tapping B's own seat opens a dialog whose 下麦 item sends the leave request, and the
            // server cannot handle it while this block holds the store lock.
            click(room, R.id.iv_seat_head_1);
            clickText(lastDialog().getWindow().getDecorView(), "下麦");
            // A seat message saying that seat 1 is now empty goes straight to A's room, so the app
            // hears it before the reply.
            server.hub.broadcastToRoom(anchor.uid, new JSONObject().put("type", 1007)
                    .put("seat_list", new JSONArray().put(new JSONObject().put("order", 1).put("state", 0))));
            waitUntil(() -> LiveRoomActivity.modeView.roomInfo.seats[0].state == 0);
            server.store.roomUsers.get(anchor.uid).remove(me);   // so the reply comes before any other seat news
        }
        // The leave reply arrives only after the lock is released.
        waitUntil(() -> "已下麦".equals(lastToast()));
        synchronized (server.store) {
            // B is put back into the room's user set, so the next seat request comes from a member
            // of the room.
            server.store.roomUsers.get(anchor.uid).add(me);
        }
        // Taking seat 2 must seat B there, not on seat 1, which the broadcast freed.
        click(room, R.id.iv_seat_head_2);
        waitUntil(() -> "观众B".equals(text(room, R.id.tv_seat_name_2)));
        assertTrue(LiveRoomActivity.modeView.ready);
        // The volume switch shows, as it does for a seated user.
        assertEquals(View.VISIBLE, room.findViewById(R.id.v_switch_volume).getVisibility());
    }

    @Test
    public void followPromptOnARowThatShowedTheSharePromptAsksToFollow() throws Exception {
        LiveRoomActivity room = enterAsB();
        // The room's own chat adapter gets two messages directly, with no server traffic.
        LiveFunMsgAdapter adapter = LiveRoomActivity.modeView.chatAdapter;
        ChatMessage2 share = new ChatMessage2(), follow = new ChatMessage2();
        share.messageType = 2013;
        follow.messageType = 2005;
        adapter.setData(new ArrayList<>(Arrays.asList(share, follow)));
        // One row view is created and bound twice, as a recycling list would do.
        BaseRecyclerAdapter.ViewHolder row = adapter.onCreateViewHolder(room.findViewById(R.id.rcv_list), R.layout.item_live_fun_msg);
        adapter.onBindViewHolder(row, 0);
        // Bound to the share message, the row's button reads 分享.
        assertEquals("分享", ((TextView) row.itemView.findViewById(R.id.tv_follow)).getText().toString());
        adapter.onBindViewHolder(row, 1);   // the list reuses the row for the follow prompt
        // Rebound to the follow message, the title, the button text and the background are all
        // reset; a null v_follow background means nothing from the share binding is left over.
        assertEquals("关注主播", ((TextView) row.itemView.findViewById(R.id.tv_share_title)).getText().toString());
        assertEquals("关注", ((TextView) row.itemView.findViewById(R.id.tv_follow)).getText().toString());
        assertNull(row.itemView.findViewById(R.id.v_follow).getBackground());
    }

    @Test
    public void topicTagWithoutAColourKeepsTheTagList() throws Exception {
        RoomInfo info = new RoomInfo();
        // tag_id 2 names the second entry, which has no tag_color.
        info.readJson(new JSONObject().put("title", "A的电台").put("tag_id", 2).put("tag_list", new JSONArray()
                .put(new JSONObject().put("id", 1).put("tag", "聊天").put("tag_color", "#ff6699"))
                .put(new JSONObject().put("id", 2).put("tag", "唱歌"))));
        // Both tags survive parsing, and the selection points at the tag without a colour.
        assertEquals(2, info.tags.size());
        assertEquals("唱歌", info.selectedTag.tag);
    }
}
