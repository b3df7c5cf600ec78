/*
 * Runs the message jobs end to end between the app, logged in as one store user, and a Peer that
 * acts as the other user over the message connection and HTTP. Each test seeds users and follows,
 * starts the app and opens the message list or a chat. It then checks together what the Peer
 * receives, what the screens show, and what MessageStore, MessageCounter and server.store hold.
 * Peer sends assert a result of 1 before the test goes on.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.chat.ChatMoreActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.message.PublicSquareActivity;
import com.qk.durian.msg.center.CenterMsgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs M1–M9: the app is one user, a Peer (raw client on the message connection and HTTP) the other. */
public class MessageJobsTest extends MessageTestBase {

    @Test
    public void m1_messageList() throws Exception {
        Store.User a = user("13800000101", "阿甲"), b = user("13800000102", "阿乙"), c = user("13800000103", "阿丙");
        follow(a.uid, b.uid);
        follow(a.uid, c.uid);
        Activity main = startAs(a);
        Peer pb = new Peer(b.uid), pc = new Peer(c.uid);
        assertEquals(1, pb.chat(a.uid, 1, "在吗"));
        assertEquals(1, pb.chat(a.uid, 1, "晚上一起听歌"));
        // The pause gives 阿丙's message a later timestamp than both of 阿乙's, which fixes the
        // expected newest-first order: 阿丙 above 阿乙.
        Thread.sleep(5);
        assertEquals(1, pc.chat(a.uid, 1, "你好"));
        ListView list = openMessages(main);
        waitUntil(() -> findText(list, "晚上一起听歌") != null && findText(list, "你好") != null);
        // Newest first, with each session's unread count; the tab shows the badge.
        List<String> rows = shownTexts(list);
        assertTrue(rows.toString(), rows.indexOf("阿丙") < rows.indexOf("阿乙"));
        // 阿乙 sent two messages and 阿丙 one, which gives the unread counts 2 and 1.
        assertTrue(rows.contains("2") && rows.contains("1"));
        assertEquals(View.VISIBLE, tabBadge(main));
        // Pin 阿乙, then delete 阿丙.
        longPress(list, "阿乙");
        tapDialog("置顶");
        rows = shownTexts(list);
        // Once pinned, 阿乙 sits above 阿丙 even though 阿丙's message is newer.
        assertTrue(rows.toString(), rows.indexOf("阿乙") < rows.indexOf("阿丙"));
        longPress(list, "阿乙");
        assertTrue(shownTexts(lastDialog().getWindow().getDecorView()).contains("取消置顶"));
        lastDialog().cancel();
        longPress(list, "阿丙");
        tapDialog("删除");
        assertTrue(findText(list, "阿丙") == null && findText(list, "阿乙") != null);
        // Clear all from the top-right menu.
        click(main, R.id.iv_message_more);
        tapDialog("清空消息");
        assertTrue(findText(list, "阿乙") == null);
        // The two built-in rows survive the clear; only the user sessions are expected to go.
        assertTrue(findText(list, "系统消息") != null && findText(list, "榴莲消息") != null);
        assertEquals(View.GONE, tabBadge(main));
    }

    @Test
    public void m2_textChat() throws Exception {
        Store.User a = user("13800000201", "阿甲"), b = user("13800000202", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "你好呀", "阿乙");
        type(chat, R.id.et_msg, "收到啦[微笑]");
        click(chat, R.id.v_send);
        JSONObject got = peer.next("msg");
        assertEquals(3301, got.getInt("msg_code"));
        assertEquals("收到啦[微笑]", got.getJSONObject("data").getString("content"));
        assertEquals(a.uid, got.getJSONObject("data").getLong("src_uid"));
        // Type 1 is the same type the Peer uses for text in peer.chat(..., 1, ...).
        assertEquals(1, got.getJSONObject("data").getInt("type"));
        ListView lv = chat.findViewById(R.id.lv_list);
        // 发送中 marks a message still being sent; the row must lose it once the send completes.
        waitUntil(() -> findText(lv, "发送中") == null);
        // The peer's next message lands in the open chat, not as unread.
        assertEquals(1, peer.chat(a.uid, 1, "好的"));
        waitUntil(() -> findText(lv, "好的") != null);
        // Because the reply lands in the open chat, it is not counted as unread for 阿乙's session.
        assertEquals(0, MessageCounter.getUnreadCount(b.uid));
        screenshot(chat, "m2_chat");
        List<ChatMessage> stored = MessageStore.listMessages(b.uid, 0, 21);
        // Three rows: the opening message, the sent one and the reply. Index 1 is the middle row,
        // the sent message, in either order, and status 1 is its state once sent.
        assertEquals(3, stored.size());
        assertEquals(1, stored.get(1).status);
    }

    @Test
    public void m3_imageMessage() throws Exception {
        Store.User a = user("13800000301", "阿甲"), b = user("13800000302", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "发张照片看看", "阿乙");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(chat, R.id.v_album);
        // The album click starts a picker for a result; its intent is kept so the result can be
        // returned to that same request.
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picker returns a photo from the album.
        Bitmap bmp = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Random rnd = new Random(1);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                bmp.setPixel(x, y, Color.rgb(rnd.nextInt(256), x, y));
            }
        }
        File photo = new File(app.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker's reply carries the chosen file's path in the url extra.
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", photo.getPath()));
        JSONObject got = peer.next("msg").getJSONObject("data");
        assertEquals(2, got.getInt("type"));
        byte[] served = download(got.getString("content"));
        // The served file is the uploaded JPEG: larger than 1024 bytes and starting with the 0xFF
        // 0xD8 start-of-image marker.
        assertTrue(served.length > 1024 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
        // Status becomes 1 once the upload and send finish; the stored row then holds the URL the
        // Peer received.
        waitUntil(() -> MessageStore.listMessages(b.uid, 0, 21).get(1).status == 1);
        assertEquals(got.getString("content"), MessageStore.listMessages(b.uid, 0, 21).get(1).image);
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> findText(lv, "发送中") == null);
    }

    @Test
    public void m4_voiceMessage() throws Exception {
        Store.User a = user("13800000401", "阿甲"), b = user("13800000402", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "说句话听听", "阿乙");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(chat, R.id.v_voice);
        TextView hold = chat.findViewById(R.id.tv_voice);
        assertEquals("按住说话", hold.getText().toString());
        // The app records the chat with 阿乙 into this file, and speak writes each clip's bytes into
        // it.
        File clip = new File(AudioRecorder.getRecordDir(), "record_chat_" + b.uid + ".amr");
        speak(hold, clip, 4000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        JSONObject got = peer.next("msg").getJSONObject("data");
        assertEquals(4, got.getInt("type"));
        // The upload carries the recorded file unchanged: 4000 bytes written, 4000 bytes served.
        assertEquals(4000, download(got.getString("content")).length);
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> findText(lv, "3″") != null);
        // Tap the voice row: it plays from the kept recording, then stops.
        tap(lv, "3″");
        waitUntil(() -> findText(lv, "3″ 播放中...") != null);
        // Lets playback of the three-second clip run out, so the row returns to plain 3″.
        later(3500);
        waitUntil(() -> findText(lv, "3″") != null);

        // A clip recorded while the one before is still being sent goes out as its own.
        CountDownLatch sending = new CountDownLatch(1);
        // Each media-info request now returns 3000 ms, but only after the latch opens; this holds
        // the first clip's send in progress while a second clip is recorded into the same file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                sending.await(10, TimeUnit.SECONDS);   // the sent clip's length is read after this
            } catch (InterruptedException ignored) {
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        speak(hold, clip, 3000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The second clip overwrites the same file with 2000 bytes while the first is still being
        // sent; the latch opens only after this and before the button is released.
        speak(hold, clip, 2000);
        sending.countDown();
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Both uploads go on together now, so either may arrive first.
        int first = download(peer.next("msg").getJSONObject("data").getString("content")).length;
        int second = download(peer.next("msg").getJSONObject("data").getString("content")).length;
        // The sizes 3000 and 2000 show that each upload kept its own clip, although both were
        // written to one path.
        assertEquals(2000, Math.min(first, second));
        assertEquals(3000, Math.max(first, second));
    }

    /** Holds the voice button while the microphone writes a clip of that many bytes. */
    private static void speak(TextView hold, File clip, int bytes) throws Exception {
        hold.performLongClick();
        // 松开发送 means the long press has started recording; only then are the bytes written.
        waitUntil(() -> "松开发送".contentEquals(hold.getText()));
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[bytes]);
        }
        // Keeps the button held for 600 ms after writing, before the caller releases it.
        Thread.sleep(600);
    }

    @Test
    public void m5_giftInChat() throws Exception {
        Store.User a = user("13800000501", "阿甲"), b = user("13800000502", "阿乙");
        follow(a.uid, b.uid);
        synchronized (server.store) {
            // A balance of 12 covers one 10-diamond 爱心 and leaves 2, too little for a second.
            server.store.balances.put(a.uid, 12L);
        }
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "生日快乐", "阿乙");
        // The chat's own load of the balance (me info) is in: landing after the gift, it would put back the old one.
        waitUntil(() -> UserDataManager.meInfo != null);
        click(chat, R.id.v_click_gift);
        waitUntil(() -> text(chat, R.id.tv_chat_gold).length() > 0);   // the panel is built once the gift list is in
        assertEquals("余额：12", text(chat, R.id.tv_chat_gold));
        waitUntil(() -> ((ViewGroup) chat.findViewById(R.id.vp_gift)).getChildCount() > 0);
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_gift)).getChildAt(0);
        page.performItemClick(page.getChildAt(2), 2, 2); // 爱心, 10 diamonds
        JSONObject got = peer.next("msg").getJSONObject("data");
        assertEquals(3, got.getInt("type"));
        assertEquals("爱心", got.getJSONObject("gift").getString("gift_name"));
        // 12 − 10 = 2 on screen and in the store, and 阿乙 then holds 100 points.
        waitUntil(() -> "余额：2".equals(text(chat, R.id.tv_chat_gold)));
        synchronized (server.store) {
            assertEquals(2L, (long) server.store.balances.get(a.uid));
            assertEquals(100L, (long) server.store.points.get(b.uid));
        }
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> findText(lv, "送礼[爱心]") != null);
        // Not enough left for another: the recharge prompt leads to ChargeActivity.
        page.performItemClick(page.getChildAt(2), 2, 2);
        // With 2 left, the second tap brings up the recharge dialog.
        Dialog d = lastDialog();
        assertTrue(shownTexts(d.getWindow().getDecorView()).contains("余额不足，请充值"));
        tapDialog("充值");
        assertEquals(ChargeActivity.class, next(chat).getClass());
    }

    @Test
    public void m6_offlineMessages() throws Exception {
        Store.User a = user("13800000601", "阿甲"), b = user("13800000602", "阿乙");
        follow(a.uid, b.uid);
        // a writes while b is offline: kept for b's unread list.
        Peer peer = new Peer(a.uid);
        assertEquals(1, peer.chat(b.uid, 1, "想你了"));
        assertEquals(1, peer.chat(b.uid, 2, server.apiUrl() + "files/photo.jpg"));
        assertEquals(1, peer.chat(b.uid, 4, server.apiUrl() + "files/voice.amr"));
        synchronized (server.store) {
            // Enough balance for the gift given over HTTP just below.
            server.store.balances.put(a.uid, 5L);
        }
        assertEquals(1, peer.post("gift/v220/give_gift", new JSONObject().put("src_uid", a.uid).put("des_uid", b.uid)
                .put("gift_id", 2).put("gift_count", 1).put("content", "")).getInt("rc"));
        Activity main = startAs(b);
        ListView list = openMessages(main);
        waitUntil(() -> findText(list, "阿甲") != null);
        // The 4 is the unread count: text, image, voice and gift.
        assertTrue(shownTexts(list).toString(), findText(list, "4") != null && findText(list, "赠送[棒棒糖]") != null);
        assertEquals(View.VISIBLE, tabBadge(main));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean summary = false;
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            // Searches all posted notifications for one whose text is the 共4条 summary.
            summary |= "共4条".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(summary);
        tapRow(list, "阿甲");
        Activity chat = next(main);
        ListView lv = chat.findViewById(R.id.lv_list);
        // The chat must show each offline message: the text, the voice row as 3″, the gift line
        // and its detail row.
        waitUntil(() -> allRows(lv).containsAll(Arrays.asList("想你了", "3″", "赠送[棒棒糖]", "棒棒糖 x1 +50")));
        // Opening the chat clears 阿甲's unread count.
        assertEquals(0, MessageCounter.getUnreadCount(a.uid));
    }

    @Test
    public void m7_notices() throws Exception {
        Store.User a = user("13800000701", "阿甲"), c = user("13800000702", "阿丙");
        Activity main = startAs(a);
        ListView list = openMessages(main);
        // The server's hub pushes the notices straight to 阿甲 while the list is already open, so
        // they arrive live.
        server.hub.sendMessage(a.uid, 3302, new JSONObject().put("des_uid", a.uid).put("msg_id", 7001)
                .put("tms", System.currentTimeMillis()).put("jump_type", 5).put("jump_value", c.uid)
                .put("content", "阿丙关注了你").put("tail", "去看看").put("is_notification_push", true));
        server.hub.sendMessage(a.uid, 3303, new JSONObject().put("des_uid", a.uid).put("msg_id", 7002)
                .put("tms", System.currentTimeMillis()).put("content", "榴莲周年庆开始啦"));
        waitUntil(() -> findText(list, "阿丙关注了你") != null && findText(list, "榴莲周年庆开始啦") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_title).getVisibility());
        tap(list, "系统消息");
        Activity center = next(main);
        assertEquals(CenterMsgActivity.class, center.getClass());
        ListView notices = center.findViewById(R.id.lv_center_msg);
        waitUntil(() -> findText(notices, "阿丙关注了你") != null);
        assertEquals(0, MessageCounter.getUnreadCount(10000));
        // jump_type 5 with jump_value set to 阿丙's uid must open a screen carrying that uid, as the
        // next lines check.
        tapRow(notices, "阿丙关注了你");
        Intent profile = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(c.uid, profile.getLongExtra("uid", 0));
        tap(list, "榴莲消息");
        Activity die = next(main);
        waitUntil(() -> findText(die.findViewById(R.id.lv_center_msg), "榴莲周年庆开始啦") != null);
    }

    @Test
    public void m8_publicSquare() throws Exception {
        Store.User a = user("13800000801", "阿甲"), c = user("13800000802", "阿丙");
        // a becomes a super user before login; the long-press delete at the end is done as this
        // user.
        a.isSuper = true;
        Activity main = startAs(a);
        // Home banner (jump 7) → sign-in and tasks → the daily task "去公聊大厅说句话" (jump 8).
        ViewGroup banner = main.findViewById(R.id.v_banner);
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.v_banner_point)).getChildCount() > 0);
        View pager = banner.getChildAt(0);
        // A raw down and up on the banner's pager, 50 ms apart at the same spot, acts as a tap on
        // the first banner.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity note = next(main);
        RecyclerView tasks = note.findViewById(R.id.rcv_day_mission);
        waitUntil(() -> {
            // Scrolling to the last task on each poll brings the row into the RecyclerView's bound
            // items, because rows off screen have no views to find.
            tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
            return findText(tasks, "去公聊大厅说句话") != null;
        });
        View task = findText(tasks, "去公聊大厅说句话");
        // Climbs to the row view that is a direct child of the list, so tv_click is looked up
        // within this task's row only.
        while (task.getParent() != tasks) {
            task = (View) task.getParent();
        }
        click(task, R.id.tv_click);
        Activity square = next(note);
        assertEquals(PublicSquareActivity.class, square.getClass());
        ListView lv = square.findViewById(R.id.lv_square);
        loaded(square);   // till then it counts down from 180 s and refuses to send
        type(square, R.id.et_square_chat, "嗨");
        click(square, R.id.v_square_send);
        idle(20);
        // 嗨 is one character, below the three the square requires.
        assertEquals("请至少输入3个字", lastToast());
        type(square, R.id.et_square_chat, "大家晚上好");
        click(square, R.id.v_square_send);
        waitUntil(() -> findText(lv, "大家晚上好") != null);
        assertEquals(View.VISIBLE, square.findViewById(R.id.tv_square_time).getVisibility());
        // Another user's post is pushed to everyone connected.
        Peer pc = new Peer(c.uid);
        // 阿丙 posts over HTTP, and the app receives the post over its own connection.
        assertEquals(1, pc.post("live/submit_square_content", new JSONObject().put("uid", c.uid).put("content", "有人一起连麦吗")).getInt("rc"));
        waitUntil(() -> findText(lv, "有人一起连麦吗") != null);
        // The staff member deletes a post with a long press.
        longPress(lv, "有人一起连麦吗");
        tapDialog("确认");
        waitUntil(() -> findText(lv, "有人一起连麦吗") == null);
        synchronized (server.store) {
            // Of the two posts, 大家晚上好 and 有人一起连麦吗, one was deleted, which leaves 1 in the store.
            assertEquals(1, server.store.square.size());
        }
    }

    @Test
    public void m9_chatMore() throws Exception {
        Store.User a = user("13800000901", "阿甲"), b = user("13800000902", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "在干嘛", "阿乙");
        click(chat, R.id.iv_top_right);
        Activity more = next(chat);
        assertEquals(ChatMoreActivity.class, more.getClass());
        assertEquals("阿乙", text(more, R.id.tv_chat_more_name));
        click(more, R.id.v_chat_more_clear);
        tapDialog("清空");
        // Clearing from ChatMoreActivity empties the stored conversation at once, and the chat
        // behind it then drops the shown row.
        assertTrue(MessageStore.listMessages(b.uid, 0, 21).isEmpty());
        waitUntil(() -> findText(chat.findViewById(R.id.lv_list), "在干嘛") == null);
    }
}
