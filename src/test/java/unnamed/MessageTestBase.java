package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.qk.durian.AppTest;
import com.qk.durian.MyApplication;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.Crypto;
import localserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;

/** The two users of the message tests: the app logged in as one, a Peer (raw message connection + HTTP) as the other. */
public abstract class MessageTestBase extends AppTest {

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
        // A new app process: no module keeps data of an earlier run (as after a logout) and no message id was seen yet
        // (each test class's server counts ids from 1).
        CleanableModule.cleanAll();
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
        assertEquals(1, AccountApi.getInstance().loginByType(5, u.phone, "abc123", null));
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        waitUntil(() -> server.hub.isOnline(u.uid));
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

    /** Taps the view showing text (or its nearest ancestor with a click listener). */
    static void tap(View root, String text) {
        View v = findText(root, text);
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

    /** What every row of the list shows, scrolled into view or not. */
    static List<String> allRows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(0, 0);
            texts.addAll(shownTexts(row));
        }
        return texts;
    }

    static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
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
        ListView list = openMessages(main);
        waitUntil(() -> findText(list, text) != null);
        tapRow(list, peerName);
        Activity chat = next(main);
        waitUntil(() -> findText(chat.findViewById(R.id.lv_list), text) != null);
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
}
