// Replaces the backend's message server: a TCP connection per client, one JSON object per line (UTF-8).
// Login by session, private messages routed to the peer or kept for the unread list, acks, room chat
// broadcast to the users in the room, ping/pong. Other areas push through pushToUser, sendMessage and
// broadcastToRoom.
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHub {
    private final Store store;
    private final ServerSocket socket;
    private final Map<Long, Conn> online = new HashMap<>();
    private final Map<String, Long> sent = new HashMap<>(); // src uid + "/" + cm_id -> msg_id (a resend is acked again, not delivered twice)

    MessageHub(LocalServer server) throws IOException {
        this.store = server.store;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    int port() {
        return socket.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    new Conn(socket.accept()).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "localserver-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (store) {
            for (Conn c : new ArrayList<>(online.values())) {
                c.close();
            }
        }
    }

    /** Sends a frame to uid if it is connected; false when it is not. */
    public boolean pushToUser(long uid, JSONObject frame) {
        synchronized (store) {
            Conn c = online.get(uid);
            return c != null && c.send(frame);
        }
    }

    /** Pushes {"cmd":"msg","msg_code":code,"data":data} (3301 private, 3302 jump, 3303 notice) or keeps it for uid's unread list. */
    public void sendMessage(long uid, int msgCode, JSONObject data) throws JSONException {
        synchronized (store) {
            if (!pushToUser(uid, new JSONObject().put("cmd", "msg").put("msg_code", msgCode).put("data", data))) {
                store.unread.computeIfAbsent(uid, k -> new ArrayList<>()).add(new JSONObject().put("msg_code", msgCode).put("data", data));
            }
        }
    }

    /** Sends {"cmd":"room","data":data} to every connected user in the room; data gets room_uid. */
    public void broadcastToRoom(long roomUid, JSONObject data) throws JSONException {
        synchronized (store) {
            data.put("room_uid", roomUid);
            Set<Long> users = store.roomUsers.get(roomUid);
            if (users != null) {
                for (long uid : users) {
                    pushToUser(uid, new JSONObject().put("cmd", "room").put("data", data));
                }
            }
        }
    }

    /** Whether uid has a message connection now. */
    public boolean isOnline(long uid) {
        synchronized (store) {
            return online.containsKey(uid);
        }
    }

    /** Sends a frame to every connected user (public square posts). */
    public void pushToAll(JSONObject frame) {
        synchronized (store) {
            for (Conn c : new ArrayList<>(online.values())) {
                c.send(frame);
            }
        }
    }

    /** Closes uid's connection (logout). */
    public void disconnect(long uid) {
        synchronized (store) {
            Conn c = online.remove(uid);
            if (c != null) {
                c.close();
            }
        }
    }

    private void handle(Conn c, JSONObject f) throws JSONException {
        String cmd = f.optString("cmd");
        if (cmd.equals("ping")) {
            c.send(new JSONObject().put("cmd", "pong"));
        } else if (cmd.equals("login")) {
            login(c, f);
        } else if (cmd.equals("chat")) {
            c.send(chat(c, f));
        } else if (cmd.equals("room_chat")) {
            roomChat(c, f);
        }
    }

    private void login(Conn c, JSONObject f) throws JSONException {
        String sid = f.optString("sid");
        int rc = store.checkSession(sid);
        if (rc == 1 && store.sessions.get(sid) != f.optLong("uid")) {
            rc = -1;
        }
        c.send(new JSONObject().put("cmd", "login").put("rc", rc));
        if (rc != 1) {
            return;
        }
        c.uid = f.optLong("uid");
        Conn old = online.put(c.uid, c);
        if (old != null && old != c) {
            old.close();
        }
        List<JSONObject> kept = store.unread.remove(c.uid);
        if (kept != null) {
            c.send(new JSONObject().put("cmd", "unread")
                    .put("data", new JSONObject().put("des_uid", c.uid).put("msg_list", new JSONArray(kept))));
        }
    }

    /** A private message: checked, routed to des_uid (or kept), then acked with its msg_id. */
    private JSONObject chat(Conn c, JSONObject f) throws JSONException {
        long cmId = f.optLong("cm_id");
        long des = f.optLong("des_uid");
        JSONObject ack = new JSONObject().put("cm_id", cmId).put("error", "");
        int rc = 1;
        if (c.uid == 0) {
            rc = -1;
        } else if (store.user(des) == null) {
            rc = Reply.FAIL;
            ack.put("error", "用户不存在");
        } else if (store.blocked(des, c.uid)) {
            rc = -30104;
        } else if (store.blocked(c.uid, des)) {
            rc = -30107;
        } else if (!mutual(c.uid, des) && f.optInt("label") != 2 && f.optInt("label") != 3) {
            rc = -30101; // chats from a voice match (label 2) or the music box (3) may start before a follow
        }
        // The social area's other answers go here: -30102 limit, -30103 muted,
        // -30105 peer is a VIP in DND, -30106 delivered but the sender is in DND.
        if (rc == 1) {
            Long msgId = sent.get(c.uid + "/" + cmId);
            if (msgId == null) {
                msgId = store.nextId();
                sent.put(c.uid + "/" + cmId, msgId);
                JSONObject p = store.user(c.uid).profile;
                JSONObject data = new JSONObject().put("des_uid", des).put("src_uid", c.uid).put("msg_id", msgId)
                        .put("src_name", p.optString("name")).put("src_head", p.optString("head"))
                        .put("src_gender", p.optInt("gender")).put("type", f.optInt("type"))
                        .put("content", f.optString("content")).put("tms", System.currentTimeMillis())
                        .put("user_type", f.optInt("label"));
                store.messages.add(data);
                sendMessage(des, 3301, data);
            }
            ack.put("msg_id", msgId);
        }
        return new JSONObject().put("cmd", "chat_ack").put("rc", rc).put("data", ack);
    }

    private boolean mutual(long a, long b) {
        Set<Long> fa = store.follows.get(a);
        Set<Long> fb = store.follows.get(b);
        return fa != null && fa.contains(b) && fb != null && fb.contains(a);
    }

    private void roomChat(Conn c, JSONObject f) throws JSONException {
        JSONObject ack = new JSONObject().put("cm_id", f.optLong("cm_id"));
        if (c.uid == 0) {
            c.send(new JSONObject().put("cmd", "room_ack").put("rc", -1).put("data", ack));
            return;
        }
        if (store.user(c.uid).profile.optBoolean("ban_chat")) {
            c.send(new JSONObject().put("cmd", "room_ack").put("rc", Reply.FAIL).put("data", ack.put("error", "你已被全平台禁言")));
            return;
        }
        c.send(new JSONObject().put("cmd", "room_ack").put("rc", 1).put("data", ack));
        JSONObject msg = LiveEndpoints.message(store, f.optLong("room_uid"), c.uid, 3).put("content", f.optString("content"));
        LiveEndpoints.keep(store, f.optLong("room_uid"), msg);
        broadcastToRoom(f.optLong("room_uid"), msg);
    }

    private class Conn extends Thread {
        final Socket s;
        final OutputStream out;
        long uid;

        Conn(Socket s) throws IOException {
            super("localserver-conn");
            this.s = s;
            out = s.getOutputStream();
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    try {
                        JSONObject frame = new JSONObject(line);
                        synchronized (store) {
                            handle(this, frame);
                        }
                    } catch (JSONException e) {
                        // not a JSON object: skipped
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                synchronized (store) {
                    if (online.get(uid) == this) {
                        online.remove(uid);
                    }
                }
                close();
            }
        }

        boolean send(JSONObject frame) {
            try {
                synchronized (this) {
                    out.write((frame.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
