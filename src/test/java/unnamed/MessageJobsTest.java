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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.MyApplication;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.chat.ChatMoreActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.message.PublicSquareActivity;
import com.qk.durian.msg.center.CenterMsgActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.Crypto;
import localserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs M1–M9: the app is one user, a Peer (raw client on the message connection and HTTP) the other. */
public class MessageJobsTest extends AppTest {

    /** The second user: a raw client on the message connection (PLAN.md frames) and on HTTP with its own session. */
    static class Peer {
        final String sid;
        final OutputStream out;
        final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

        Peer(long uid) throws Exception {
            sid = server.newSession(uid);
            Socket socket = new Socket("127.0.0.1", server.messagePort());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        frames.add(new JSONObject(line));
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            send(new JSONObject().put("cmd", "login").put("uid", uid).put("sid", sid));
            assertEquals(1, next("login").getInt("rc"));
        }

        void send(JSONObject frame) throws Exception {
            out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Sends a private message and returns the ack's rc. */
        int chat(long to, int type, String content) throws Exception {
            send(new JSONObject().put("cmd", "chat").put("cm_id", System.nanoTime()).put("des_uid", to)
                    .put("type", type).put("content", content).put("label", 0));
            return next("chat_ack").getInt("rc");
        }

        /** The next frame of cmd; the app's main looper keeps running meanwhile. */
        JSONObject next(String cmd) throws Exception {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                JSONObject f = frames.poll(20, TimeUnit.MILLISECONDS);
                if (f != null && f.optString("cmd").equals(cmd)) {
                    return f;
                }
                ShadowLooper.idleMainLooper();
            }
            throw new AssertionError("no " + cmd + " frame");
        }

        /** A signed doc/<path>.json call with this peer's session: the reply's envelope. */
        JSONObject post(String path, JSONObject body) throws Exception {
            body.put("sign", Crypto.sign(body));
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "doc/" + path + ".json").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", sid);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
        }
    }

    @Before
    public void freshProcess() throws Exception {
        // A new app process has seen no message ids yet (each test class's server counts them from 1).
        Field f = LogoutHelper.class.getDeclaredField("processed");
        f.setAccessible(true);
        ((Set<?>) f.get(null)).clear();
        // The device's media: every clip lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void closeConnection() {
        LogoutHelper.setReason(0);
        LogoutHelper.close(MyApplication.context);
    }

    static Store.User user(String phone, String name) throws Exception {
        Store.User u = server.addUser(phone, "abc123", name);
        u.profile.put("head", server.apiUrl() + "files/head" + u.uid + ".png").put("wealth_level", 3);
        return u;
    }

    static void follow(long a, long b) {
        synchronized (server.store) {
            server.store.follows.computeIfAbsent(a, k -> new HashSet<>()).add(b);
            server.store.follows.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        }
    }

    /** Logs u in and starts the program: launcher → main tabs, message connection up. */
    static Activity startAs(Store.User u) throws Exception {
        long t0 = System.currentTimeMillis();
        assertEquals(1, AccountApi.getInstance().loginByType(5, u.phone, "abc123", null));
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        System.out.println("T main " + (System.currentTimeMillis() - t0));
        waitUntil(() -> server.hub.isOnline(u.uid));
        System.out.println("T online " + (System.currentTimeMillis() - t0));
        return main;
    }

    static ListView openMessages(Activity main) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(1).findViewById(R.id.v_main_tab).performClick();
        idle(50);
        return main.findViewById(R.id.lv_message);
    }

    static int tabBadge(Activity main) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        return tabs.getChildTabViewAt(1).findViewById(R.id.iv_point).getVisibility();
    }

    /** Advances the app's clock (delayed posts) by ms. */
    static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text (or its nearest ancestor with a click listener). */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + shownTexts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(20);
    }

    static void tapDialog(String text) {
        tap(lastDialog().getWindow().getDecorView(), text);
    }

    static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + shownTexts(list));
    }

    static void longPress(ListView list, String text) {
        int pos = rowOf(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(20);
    }

    static void tapRow(ListView list, String text) {
        int pos = rowOf(list, text);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        idle(20);
    }

    /** A peer wrote a message to the app's user, who opens that chat from the message list. */
    static Activity openChatFrom(Activity main, Peer peer, long to, String text, String peerName) throws Exception {
        assertEquals(1, peer.chat(to, 1, text));
        System.out.println("TC 1 " + System.currentTimeMillis());
        ListView list = openMessages(main);
        System.out.println("TC 2 " + System.currentTimeMillis());
        waitUntil(() -> find(list, text) != null);
        System.out.println("TC 3 " + System.currentTimeMillis());
        tapRow(list, peerName);
        System.out.println("TC 4 " + System.currentTimeMillis());
        Activity chat = next(main);
        System.out.println("TC 5 " + System.currentTimeMillis());
        waitUntil(() -> find(chat.findViewById(R.id.lv_list), text) != null);
        System.out.println("TC 6 " + System.currentTimeMillis());
        return chat;
    }

    static byte[] read(InputStream in) throws Exception {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c; (c = s.read()) != -1; ) {
                out.write(c);
            }
            return out.toByteArray();
        }
    }

    static byte[] download(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    @Test
    public void m1_messageList() throws Exception {
        Store.User a = user("13800000101", "阿甲"), b = user("13800000102", "阿乙"), c = user("13800000103", "阿丙");
        follow(a.uid, b.uid);
        follow(a.uid, c.uid);
        Activity main = startAs(a);
        Peer pb = new Peer(b.uid), pc = new Peer(c.uid);
        assertEquals(1, pb.chat(a.uid, 1, "在吗"));
        assertEquals(1, pb.chat(a.uid, 1, "晚上一起听歌"));
        Thread.sleep(5);
        assertEquals(1, pc.chat(a.uid, 1, "你好"));
        ListView list = openMessages(main);
        waitUntil(() -> find(list, "晚上一起听歌") != null && find(list, "你好") != null);
        // Newest first, with each session's unread count; the tab shows the badge.
        List<String> rows = shownTexts(list);
        for (ChatRequest r : ChatSessionManager.getInstance().getSessions(true)) System.out.println("S " + r.uid + " " + r.time + " " + r.content);
        assertTrue(rows.toString(), rows.indexOf("阿丙") < rows.indexOf("阿乙"));
        assertTrue(rows.contains("2") && rows.contains("1"));
        assertEquals(View.VISIBLE, tabBadge(main));
        // Pin 阿乙, then delete 阿丙.
        longPress(list, "阿乙");
        tapDialog("置顶");
        rows = shownTexts(list);
        assertTrue(rows.toString(), rows.indexOf("阿乙") < rows.indexOf("阿丙"));
        longPress(list, "阿乙");
        assertTrue(shownTexts(lastDialog().getWindow().getDecorView()).contains("取消置顶"));
        lastDialog().cancel();
        longPress(list, "阿丙");
        tapDialog("删除");
        assertTrue(find(list, "阿丙") == null && find(list, "阿乙") != null);
        // Clear all from the top-right menu.
        click(main, R.id.iv_message_more);
        tapDialog("清空消息");
        assertTrue(find(list, "阿乙") == null);
        assertTrue(find(list, "系统消息") != null && find(list, "榴莲消息") != null);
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
        assertEquals(1, got.getJSONObject("data").getInt("type"));
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> find(lv, "发送中") == null);
        // The peer's next message lands in the open chat, not as unread.
        assertEquals(1, peer.chat(a.uid, 1, "好的"));
        waitUntil(() -> find(lv, "好的") != null);
        assertEquals(0, MessageCounter.getUnreadCount(b.uid));
        screenshot(chat, "m2_chat");
        List<ChatMessage> stored = MessageStore.listMessages(b.uid, 0, 21);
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
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", photo.getPath()));
        JSONObject got = peer.next("msg").getJSONObject("data");
        assertEquals(2, got.getInt("type"));
        byte[] served = download(got.getString("content"));
        assertTrue(served.length > 1024 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
        waitUntil(() -> MessageStore.listMessages(b.uid, 0, 21).get(1).status == 1);
        assertEquals(got.getString("content"), MessageStore.listMessages(b.uid, 0, 21).get(1).image);
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> find(lv, "发送中") == null);
    }

    @Test
    public void m4_voiceMessage() throws Exception {
        Store.User a = user("13800000401", "阿甲"), b = user("13800000402", "阿乙");
        follow(a.uid, b.uid);
        System.out.println("T4 2 " + System.currentTimeMillis());
        Activity main = startAs(a);
        System.out.println("T4 3 " + System.currentTimeMillis());
        Peer peer = new Peer(b.uid);
        System.out.println("T4 4 " + System.currentTimeMillis());
        Activity chat = openChatFrom(main, peer, a.uid, "说句话听听", "阿乙");
        System.out.println("T4 5 " + System.currentTimeMillis());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("T4 7 " + System.currentTimeMillis());
        click(chat, R.id.v_voice);
        System.out.println("T4 8 " + System.currentTimeMillis());
        TextView hold = chat.findViewById(R.id.tv_voice);
        System.out.println("T4 9 " + System.currentTimeMillis());
        assertEquals("按住说话", hold.getText().toString());
        System.out.println("T4 10 " + System.currentTimeMillis());
        hold.performLongClick();
        System.out.println("T4 11 " + System.currentTimeMillis());
        waitUntil(() -> "松开发送".contentEquals(hold.getText()));
        System.out.println("T4 12 " + System.currentTimeMillis());
        // The microphone writes the clip while the finger is down.
        File clip = new File(AudioRecorder.getRecordDir(), "record_chat_" + b.uid + ".amr");
        System.out.println("T4 14 " + System.currentTimeMillis());
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4000]);
        System.out.println("T4 16 " + System.currentTimeMillis());
        }
        Thread.sleep(600);
        System.out.println("T4 18 " + System.currentTimeMillis());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("T4 19 " + System.currentTimeMillis());
        JSONObject got = peer.next("msg").getJSONObject("data");
        System.out.println("T4 20 " + System.currentTimeMillis());
        assertEquals(4, got.getInt("type"));
        System.out.println("T4 21 " + System.currentTimeMillis());
        assertEquals(4000, download(got.getString("content")).length);
        System.out.println("T4 22 " + System.currentTimeMillis());
        ListView lv = chat.findViewById(R.id.lv_list);
        System.out.println("T4 23 " + System.currentTimeMillis());
        waitUntil(() -> find(lv, "3″") != null);
        System.out.println("T4 24 " + System.currentTimeMillis());
        // Tap the voice row: it plays from the kept recording, then stops.
        tap(lv, "3″");
        System.out.println("T4 26 " + System.currentTimeMillis());
        waitUntil(() -> find(lv, "3″ 播放中...") != null);
        System.out.println("T4 27 " + System.currentTimeMillis());
        later(3500);
        System.out.println("T4 28 " + System.currentTimeMillis());
        waitUntil(() -> find(lv, "3″") != null);
        System.out.println("T4 29 " + System.currentTimeMillis());
    }

    @Test
    public void m5_giftInChat() throws Exception {
        Store.User a = user("13800000501", "阿甲"), b = user("13800000502", "阿乙");
        follow(a.uid, b.uid);
        synchronized (server.store) {
            server.store.balances.put(a.uid, 12L);
        }
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "生日快乐", "阿乙");
        click(chat, R.id.v_click_gift);
        idle(100);
        assertEquals("余额：12", text(chat, R.id.tv_chat_gold));
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_gift)).getChildAt(0);
        page.performItemClick(page.getChildAt(2), 2, 2); // 爱心, 10 diamonds
        JSONObject got = peer.next("msg").getJSONObject("data");
        assertEquals(3, got.getInt("type"));
        assertEquals("爱心", got.getJSONObject("gift").getString("gift_name"));
        waitUntil(() -> "余额：2".equals(text(chat, R.id.tv_chat_gold)));
        synchronized (server.store) {
            assertEquals(2L, (long) server.store.balances.get(a.uid));
            assertEquals(100L, (long) server.store.points.get(b.uid));
        }
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> find(lv, "送礼[爱心]") != null);
        // Not enough left for another: the recharge prompt leads to ChargeActivity.
        page.performItemClick(page.getChildAt(2), 2, 2);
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
        Activity main = startAs(b);
        ListView list = openMessages(main);
        waitUntil(() -> find(list, "阿甲") != null);
        assertTrue(shownTexts(list).toString(), find(list, "3") != null && find(list, "[语音]") != null);
        assertEquals(View.VISIBLE, tabBadge(main));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean summary = false;
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            summary |= "共3条".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(summary);
        tapRow(list, "阿甲");
        Activity chat = next(main);
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> find(lv, "想你了") != null && find(lv, "3″") != null);
        assertEquals(0, MessageCounter.getUnreadCount(a.uid));
    }

    @Test
    public void m7_notices() throws Exception {
        Store.User a = user("13800000701", "阿甲"), c = user("13800000702", "阿丙");
        Activity main = startAs(a);
        ListView list = openMessages(main);
        server.hub.sendMessage(a.uid, 3302, new JSONObject().put("des_uid", a.uid).put("msg_id", 7001)
                .put("tms", System.currentTimeMillis()).put("jump_type", 5).put("jump_value", c.uid)
                .put("content", "阿丙关注了你").put("tail", "去看看").put("is_notification_push", true));
        server.hub.sendMessage(a.uid, 3303, new JSONObject().put("des_uid", a.uid).put("msg_id", 7002)
                .put("tms", System.currentTimeMillis()).put("content", "榴莲周年庆开始啦"));
        waitUntil(() -> find(list, "阿丙关注了你") != null && find(list, "榴莲周年庆开始啦") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_title).getVisibility());
        tap(list, "系统消息");
        Activity center = next(main);
        assertEquals(CenterMsgActivity.class, center.getClass());
        ListView notices = center.findViewById(R.id.lv_center_msg);
        waitUntil(() -> find(notices, "阿丙关注了你") != null);
        assertEquals(0, MessageCounter.getUnreadCount(10000));
        tapRow(notices, "阿丙关注了你");
        Intent profile = Shadows.shadowOf(center).getNextStartedActivity();
        assertEquals(c.uid, profile.getLongExtra("uid", 0));
        tap(list, "榴莲消息");
        Activity die = next(main);
        waitUntil(() -> find(die.findViewById(R.id.lv_center_msg), "榴莲周年庆开始啦") != null);
    }

    @Test
    public void m8_publicSquare() throws Exception {
        Store.User a = user("13800000801", "阿甲"), c = user("13800000802", "阿丙");
        a.isSuper = true;
        Activity main = startAs(a);
        main.startActivity(new Intent(main, PublicSquareActivity.class));
        Activity square = next(main);
        ListView lv = square.findViewById(R.id.lv_square);
        idle(200);
        type(square, R.id.et_square_chat, "嗨");
        click(square, R.id.v_square_send);
        idle(20);
        assertEquals("请至少输入3个字", lastToast());
        type(square, R.id.et_square_chat, "大家晚上好");
        click(square, R.id.v_square_send);
        waitUntil(() -> find(lv, "大家晚上好") != null);
        assertEquals(View.VISIBLE, square.findViewById(R.id.tv_square_time).getVisibility());
        // Another user's post is pushed to everyone connected.
        Peer pc = new Peer(c.uid);
        assertEquals(1, pc.post("live/submit_square_content", new JSONObject().put("uid", c.uid).put("content", "有人一起连麦吗")).getInt("rc"));
        waitUntil(() -> find(lv, "有人一起连麦吗") != null);
        // The staff member deletes a post with a long press.
        longPress(lv, "有人一起连麦吗");
        tapDialog("确认");
        waitUntil(() -> find(lv, "有人一起连麦吗") == null);
        synchronized (server.store) {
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
        assertTrue(MessageStore.listMessages(b.uid, 0, 21).isEmpty());
        waitUntil(() -> find(chat.findViewById(R.id.lv_list), "在干嘛") == null);
    }
}
