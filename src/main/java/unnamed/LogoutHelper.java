/*
 * Runs the message connection as static state shared between threads. The service thread blocks
 * inside connect, while other threads send frames or close. connect opens the socket, publishes
 * the socket and writer under the class lock, sends the login frame, then reads newline-delimited
 * frames and routes each through handleFrame to MessageManager. Closing the published socket from
 * close or onLogin makes the blocked read fail, which ends the loop. The finally block then clears
 * the shared references.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.qk.durian.service.TcpService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息连接的客户端（在 TcpService 的线程中运行）：TCP，每行一个 JSON 帧（UTF-8）。以 uid/sid 登录，收到的帧交给
 * MessageManager；发送私聊和房间聊天；登出、被踢时结束连接（LoginState.closed）。
 */
public class LogoutHelper {
    private static final String TAG = "LogoutHelper";
    /**
     * Also used as the connect timeout and as the read timeout.
     */
    private static final int PING_MS = 30000; // 这么久没有收到帧就发一次 ping，再过这么久仍没有就断开重连

    /**
     * Socket and writer are set and cleared together under the class lock; a null writer means no
     * connection is ready for sending.
     */
    private static Socket socket;
    private static Writer writer;
    /**
     * Read by the next close and then reset to 0.
     */
    private static int reason;
    /**
     * Insertion order is kept, so the first entry an iterator returns is the oldest id.
     */
    private static final Set<Long> processed = new LinkedHashSet<>();

    /** 结束连接的原因，下一次 close 使用：7 为自动登录换了 session */
    public static void setReason(int r) {
        reason = r;
    }

    /**
     * 结束当前连接。原因 7 只断开，TcpService 随即用新的 sid 重新登录；其他原因（登出、被踢）关闭连接并停止服务，
     * 直到下次 TcpService.start。
     */
    public static void close(Context context) {
        Logger.log(TAG, "close reason:" + reason);
        if (reason != 7) {
            LoginState.closed.set(true);
            context.stopService(new Intent(context, TcpService.class));
        }
        // Reset so that a later close without setReason is treated as a full close.
        reason = 0;
        Socket s;
        // Only the reference is read under the lock. Closing outside the lock makes the blocked
        // readLine in connect fail, which ends its loop.
        synchronized (LogoutHelper.class) {
            s = socket;
        }
        closeQuietly(s);
    }

    /** 收到的消息 id 是否处理过；mark 为 true 时记下它（只记最近 1000 个） */
    public static synchronized boolean isProcessed(long msgId, boolean mark) {
        if (processed.contains(msgId)) {
            return true;
        }
        if (mark) {
            processed.add(msgId);
            // Trimming removes one id per add: adding the 1001st id drops the oldest, which keeps
            // the set at 1000.
            if (processed.size() > 1000) {
                Iterator<Long> it = processed.iterator();
                it.next();
                it.remove();
            }
        }
        return false;
    }

    /** 私聊消息：type 为消息类型，content 为文字或 url，label 为来源（extra 的 src） */
    public static void sendRequest(long cmId, long desUid, int type, String content, int label) {
        try {
            send(new JSONObject().put("cmd", "chat").put("cm_id", cmId).put("des_uid", desUid).put("type", type)
                    .put("content", content).put("label", label));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 直播间聊天 */
    public static void sendRequest(long cmId, long roomUid, String content) {
        try {
            send(new JSONObject().put("cmd", "room_chat").put("cm_id", cmId).put("room_uid", roomUid).put("content", content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that frames from different threads are not interleaved on the writer. It
     * returns false when no writer is published or the write fails; both sendRequest methods
     * ignore that result.
     */
    private static synchronized boolean send(JSONObject frame) {
        if (writer == null) {
            return false;
        }
        try {
            writer.write(frame.toString() + "\n");
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 连接并登录，读取帧直到连接断开后返回（由 TcpService 的线程调用） */
    public static void connect(String ip, int port, long uid, String sid) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), PING_MS);
            // Each readLine now gives up after PING_MS with SocketTimeoutException, which drives
            // the ping logic below.
            s.setSoTimeout(PING_MS);
            synchronized (LogoutHelper.class) {
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            }
            // Checked after publishing the socket, so a close that ran before this point is still
            // honoured: login is skipped and the finally block closes the socket.
            if (LoginState.closed.get()) {
                return; // closed while connecting: close() found no socket yet
            }
            send(new JSONObject().put("cmd", "login").put("uid", uid).put("sid", sid));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            boolean pinged = false;
            while (true) {
                String line;
                try {
                    line = in.readLine();
                } catch (SocketTimeoutException e) {
                    // A first timeout sends a ping; a second timeout with no frame in between ends
                    // the loop. Example: 30 s of silence sends a ping, another 30 s of silence
                    // disconnects. If the ping cannot be sent, pinged stays false and the next
                    // timeout tries again.
                    if (pinged) {
                        break;
                    }
                    pinged = send(new JSONObject().put("cmd", "ping"));
                    continue;
                }
                if (line == null) {
                    // null means the server closed the stream.
                    break;
                }
                // Any received frame, not only a ping reply, resets the ping state.
                pinged = false;
                try {
                    handleFrame(new JSONObject(line));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "connect " + ip + ":" + port + " " + e);
        } finally {
            synchronized (LogoutHelper.class) {
                // The references are cleared only if they still point to this socket, so a
                // connection published by a later connect is left alone.
                if (socket == s) {
                    socket = null;
                    writer = null;
                }
            }
            closeQuietly(s);
        }
    }

    private static void handleFrame(JSONObject frame) throws JSONException {
        MessageManager manager = MessageManager.getInstance();
        JSONObject data = frame.optJSONObject("data");
        // Frames are routed by "cmd"; a value not listed below is ignored.
        switch (frame.optString("cmd")) {
            case "login":
                onLogin(frame.optInt("rc"));
                break;
            case "msg":
                // The msg_id is marked before dispatch, so a frame repeated with the same id is
                // dispatched only once.
                if (!isProcessed(data.optLong("msg_id"), true)) {
                    manager.dispatchMessage(frame.optInt("msg_code"), data, true);
                }
                break;
            case "unread":
                manager.handleUnreadList(data);
                break;
            case "chat_ack":
                manager.handleSendResult(frame.optInt("rc"), data);
                break;
            case "room":
                manager.dispatchRoomMessage(data);
                break;
            case "room_ack":
                manager.onSendAck(frame.optInt("rc"), data);
                break;
            case "status":
                manager.dispatchStatus(frame.optInt("code"));
                break;
        }
    }

    /**
     * 登录结果：-3 在其他设备登录、-2 被封号时与 HTTP 接口同样通知并关闭连接；-1（session 过期）断开后重试，
     * HTTP 接口自动登录后用新的 sid。
     */
    private static void onLogin(int rc) {
        Logger.log(TAG, "login rc:" + rc);
        // For -3 and -2, closed is set before the socket closes, the same flag close sets for
        // reasons other than 7.
        if (rc == -3 || rc == -2) {
            LoginState.closed.set(true);
            if (rc == -3) {
                Navigator.notifyAccountIssue(4, "其他设备登录", "");
            } else {
                Navigator.notifyAccountIssue(5, "您已被官方封号", "");
            }
        }
        // Any rc other than 1 closes the socket, which ends the read loop in connect.
        if (rc != 1) {
            Socket s;
            synchronized (LogoutHelper.class) {
                s = socket;
            }
            closeQuietly(s);
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
