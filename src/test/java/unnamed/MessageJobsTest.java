package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Arrays;

import localserver.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MessageJobsTest extends AppTest {

    /** The second user: a raw client on the message connection (PLAN.md frames). */
    static class Peer {
        final Socket socket;
        final BufferedReader in;
        final OutputStream out;

        Peer(long uid) throws Exception {
            socket = new Socket("127.0.0.1", server.messagePort());
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = socket.getOutputStream();
            send(new JSONObject().put("cmd", "login").put("uid", uid).put("sid", server.newSession(uid)));
            assertEquals(1, next("login").getInt("rc"));
        }

        void send(JSONObject frame) throws Exception {
            out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        JSONObject next(String cmd) throws Exception {
            while (true) {
                JSONObject f = new JSONObject(in.readLine());
                if (f.optString("cmd").equals(cmd)) {
                    return f;
                }
            }
        }
    }

    private Store.User user(String phone, String name) throws Exception {
        Store.User u = server.addUser(phone, "abc123", name);
        u.profile.put("head", server.apiUrl() + "files/head" + u.uid + ".png").put("wealth_level", 3);
        return u;
    }

    private void follow(long a, long b) {
        synchronized (server.store) {
            server.store.follows.computeIfAbsent(a, k -> new HashSet<>()).add(b);
            server.store.follows.computeIfAbsent(b, k -> new HashSet<>()).add(a);
        }
    }

    private Activity startAs(Store.User u) throws Exception {
        int rc = AccountApi.getInstance().loginByType(5, u.phone, "abc123", null);
        assertEquals(1, rc);
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        waitUntil(() -> server.hub.isOnline(u.uid));
        return main;
    }

    private static void openTab(Activity main, int index) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(index).findViewById(R.id.v_main_tab).performClick();
        idle(100);
    }

    @After
    public void closeConnection() {
        LoginState.closed.set(true);
        LogoutHelper.setReason(0);
        LogoutHelper.close(com.qk.durian.MyApplication.context);
    }

    @Test
    public void m2_textChat() throws Exception {
        Store.User a = user("13800000101", "阿甲");
        Store.User b = user("13800000102", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        peer.send(new JSONObject().put("cmd", "chat").put("cm_id", 1).put("des_uid", a.uid).put("type", 1)
                .put("content", "你好呀").put("label", 0));
        assertEquals(1, peer.next("chat_ack").getInt("rc"));
        openTab(main, 1);
        ListView list = main.findViewById(R.id.lv_message);
        waitUntil(() -> shownTexts(list).contains("你好呀"));
        System.out.println("LIST " + shownTexts(list));
        screenshot(main, "m1_list");
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity chat = next(main);
        idle(500);
        System.out.println("CHAT " + shownTexts(chat.getWindow().getDecorView()));
        type(chat, R.id.et_msg, "收到啦");
        click(chat, R.id.v_send);
        JSONObject msg = peer.next("msg");
        System.out.println("PEER GOT " + msg);
        idle(500);
        screenshot(chat, "m2_chat");
        System.out.println("CHAT " + shownTexts(chat.getWindow().getDecorView()));
    }
}
