/*
 * Drives the app, logged in as one user, against the local server while a Peer acts as the other
 * user, and checks the rules for private chat and the public square. Most tests create their users
 * and follows straight in server.store and start the app with startAs. Some then change server
 * state mid-test under a lock on server.store (dropping a follow, blocking) and watch how the
 * client reacts. Results are read from toasts, list rows, MessageStore and the frames the Peer
 * receives. The last test runs its own one-connection socket server to cut a voice download short.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.qk.durian.R;
import com.qk.durian.module.message.PublicSquareActivity;

import localserver.Store;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules private chat and the square rest on: who may write to whom, levels, blocks, the square's wait. */
public class MessageRulesTest extends MessageTestBase {

    @Test
    public void notMutualSendFailsAndResendsOnceFollowedBack() throws Exception {
        Store.User a = user("13900000101", "阿甲"), b = user("13900000102", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "周末见", "阿乙");
        synchronized (server.store) {
            // Only b's follow of a is dropped, after the chat screen is open, so the pair is no
            // longer mutual. The lock is held because the server's threads use the same store.
            server.store.follows.get(b.uid).remove(a.uid);
        }
        type(chat, R.id.et_msg, "好呀");
        click(chat, R.id.v_send);
        ListView lv = chat.findViewById(R.id.lv_list);
        waitUntil(() -> findText(lv, "重发") != null);
        assertEquals("没有互相关注", lastToast());
        // Index 1 is a's own message: the page lists oldest first, after b's opening 周末见. Status
        // -1 goes with the 重发 button shown on that row.
        assertEquals(-1, MessageStore.listMessages(b.uid, 0, 21).get(1).status);
        follow(a.uid, b.uid);
        // Once the follow is mutual again, tapping 重发 sends the same text, which the peer receives
        // as a msg frame. The row then loses both its resend and its sending labels.
        tap(lv, "重发");
        assertEquals("好呀", peer.next("msg").getJSONObject("data").getString("content"));
        waitUntil(() -> findText(lv, "重发") == null && findText(lv, "发送中") == null);
    }

    @Test
    public void matchChatNeedsNoFollowAndShowsItsSource() throws Exception {
        Store.User a = user("13900000201", "阿甲"), b = user("13900000202", "阿乙");
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        // This raw frame carries label 2, and the server accepts it with rc 1 although neither
        // user follows the other.
        peer.send(new JSONObject().put("cmd", "chat").put("cm_id", 1).put("des_uid", a.uid).put("type", 1)
                .put("content", "我们的声音很配").put("label", 2));
        assertEquals(1, peer.next("chat_ack").getInt("rc"));
        // The same peer's plain chat (label 0 in Peer.chat) is refused, so only the labelled frame
        // gets through.
        assertEquals(-30101, peer.chat(a.uid, 1, "在吗"));
        ListView list = openMessages(main);
        waitUntil(() -> findText(list, "我们的声音很配") != null);
        assertTrue(findText(list, "来自匹配") != null);
    }

    @Test
    public void textNeedsWealthLevelTwoWhichSpendingRaises() throws Exception {
        Store.User a = user("13900000301", "阿甲"), b = user("13900000302", "阿乙");
        // Level 1 overrides the 3 that user() sets, putting a below the level-2 bar for sending
        // text.
        a.profile.put("wealth_level", 1);
        follow(a.uid, b.uid);
        synchronized (server.store) {
            server.store.balances.put(a.uid, 520L);
        }
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "你好", "阿乙");
        type(chat, R.id.et_msg, "你也好");
        click(chat, R.id.v_send);
        idle(50);
        assertEquals("豪气等级需要升到2级，才能发送私聊消息哦〜", lastToast());
        // The refused text stays in the input box, and nothing is stored beyond b's incoming
        // message.
        assertEquals("你也好", text(chat, R.id.et_msg));
        assertEquals(1, MessageStore.listMessages(b.uid, 0, 21).size());

        // what a spends raises a's level: after a 跑车 (520 diamonds) to b, the chat opened again sends
        waitUntil(() -> UserDataManager.meInfo != null);
        click(chat, R.id.v_click_gift);
        waitUntil(() -> ((ViewGroup) chat.findViewById(R.id.vp_gift)).getChildCount() > 0);
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_gift)).getChildAt(0);
        // Position 6 on the first gift page is the gift the next line expects to be 跑车, paid from
        // the 520 balance set above.
        page.performItemClick(page.getChildAt(6), 6, 6);
        assertEquals("跑车", peer.next("msg").getJSONObject("data").getJSONObject("gift").getString("gift_name"));
        // The chat is closed and opened again from the message list. The test waits for
        // UserSession.wealthLevel to rise before sending the same text, which now reaches the
        // peer.
        chat.finish();
        tapRow(openMessages(main), "阿乙");
        Activity again = next(main);
        waitUntil(() -> UserSession.wealthLevel > 1);
        type(again, R.id.et_msg, "你也好");
        click(again, R.id.v_send);
        assertEquals("你也好", peer.next("msg").getJSONObject("data").getString("content"));
    }

    @Test
    public void blockFromChatMoreStopsBothSides() throws Exception {
        Store.User a = user("13900000401", "阿甲"), b = user("13900000402", "阿乙");
        follow(a.uid, b.uid);
        Activity main = startAs(a);
        Peer peer = new Peer(b.uid);
        Activity chat = openChatFrom(main, peer, a.uid, "借我点钱", "阿乙");
        // The top-right button opens the chat's more screen, whose blacklist entry asks for
        // confirmation in a dialog.
        click(chat, R.id.iv_top_right);
        Activity more = next(chat);
        click(more, R.id.v_chat_more_black);
        tapDialog("确定");
        waitUntil(() -> "已添加至黑名单".equals(lastToast()));
        synchronized (server.store) {
            assertTrue(server.store.blocked(a.uid, b.uid));
        }
        // Blocking also removes the conversation from the session list.
        assertTrue(ChatSessionManager.getInstance().getSessions(true).isEmpty());
        more.finish();
        // From then on the server refuses b's messages to a, and a's own send is stopped with a
        // toast.
        assertEquals(-30104, peer.chat(a.uid, 1, "别拉黑我"));
        type(chat, R.id.et_msg, "再见");
        click(chat, R.id.v_send);
        waitUntil(() -> "你把对方拉黑了".equals(lastToast()));
    }

    @Test
    public void squareWaitIsKeptByTheServer() throws Exception {
        Store.User a = user("13900000501", "阿甲"), c = user("13900000502", "阿丙");
        Activity main = startAs(a);
        main.startActivity(new Intent(main, PublicSquareActivity.class));
        Activity square = next(main);
        loaded(square);   // till then it counts down from 180 s and refuses to send
        type(square, R.id.et_square_chat, "晚安大家");
        click(square, R.id.v_square_send);
        waitUntil(() -> findText(square.findViewById(R.id.lv_square), "晚安大家") != null);
        square.finish();
        // Coming back within 180 s: the server's time keeps the input closed.
        main.startActivity(new Intent(main, PublicSquareActivity.class));
        Activity again = next(main);
        waitUntil(() -> findText(again.findViewById(R.id.lv_square), "晚安大家") != null);
        // The countdown shows in tv_square_time and the input box is hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_square_time).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.et_square_chat).getVisibility());
        // The server refuses a second post and a too short one whatever the client does.
        Peer pc = new Peer(c.uid);
        // A text of two characters, one of them a space, fails the three-character minimum.
        assertEquals("请至少输入3个字", pc.post("live/submit_square_content", new JSONObject().put("content", "嗨 ")).getString("msg"));
        assertEquals(1, pc.post("live/submit_square_content", new JSONObject().put("content", "有人吗有人吗")).getInt("rc"));
        // c's second post right after its first is refused. a's earlier post did not stop c's
        // first post, so the wait is kept per user.
        assertEquals("发送太频繁，请稍后再发哦~", pc.post("live/submit_square_content", new JSONObject().put("content", "再说一句")).getString("msg"));
    }

    @Test
    public void voiceDownloadThatBreaksOffIsNoCacheHit() throws Exception {
        // Port 0 takes any free loopback port. The backlog of 1 fits the single connection
        // accepted below.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = socket.accept()) {
                    // The request is read once only to consume it, and its content is never
                    // checked.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // 5000 bytes announced, 2000 sent, then the connection drops.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1388\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[2000]);
                } catch (IOException ignored) {
                }
            }).start();
            AudioPlayer player = new AudioPlayer();
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/voice.amr";
            // A body cut short must give null rather than a partial file. Nothing may be left in
            // the cache under the key chat_1_2 either.
            assertNull(player.downloadFile(url, "chat_1_2"));
            assertNull(player.findCachedFile("chat_1_2"));
        }
    }
}
