package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地的私聊消息（表 chat_msg）与通知（表 chat_notice），存于 DatabaseHelper 的 mains.db。
 * 自己发的消息以 cmId 区分，收到的以 msgId 区分。
 */
public class MessageStore {

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    /** 保存一条消息；同一会话中 cmId 与 msgId 都相同的消息已存在时覆盖它（自己的消息重发、上传后再保存；重复收到的消息） */
    public static synchronized void add(ChatMessage m) {
        ContentValues v = new ContentValues();
        v.put("uid", m.uid);
        v.put("msg_id", m.msgId);
        v.put("cm_id", m.cmId);
        v.put("tms", m.time);
        v.put("type", m.type);
        v.put("status", m.status);
        v.put("is_self", m.isSelf ? 1 : 0);
        v.put("content", m.content);
        v.put("image", m.image);
        v.put("ret_msg", m.retMsg);
        v.put("duration", m.duration);
        v.put("label", m.displayContent);
        v.put("extra", m.extra);
        db().insert("chat_msg", null, v);
    }

    public static synchronized void add(JumpMessage m) {
        ContentValues v = new ContentValues();
        v.put("msg_id", m.msgId);
        v.put("tms", m.time);
        v.put("jump_type", m.jumpType);
        v.put("source", m.source);
        v.put("content", m.text);
        v.put("tail", m.tail);
        v.put("jump_value", m.jumpValue);
        v.put("extra", m.extra);
        db().insert("chat_notice", null, v);
    }

    /** 与 uid 的消息中时间早于 before（0 为不限）的最新 n 条，按时间先后排列 */
    public static synchronized List<ChatMessage> listMessages(long uid, long before, int n) {
        List<ChatMessage> list = new ArrayList<>();
        Cursor c = before > 0
                ? db().query("chat_msg", null, "uid=? AND tms<?", args(uid, before), null, null, "tms DESC, id DESC", String.valueOf(n))
                : db().query("chat_msg", null, "uid=?", args(uid), null, null, "tms DESC, id DESC", String.valueOf(n));
        try {
            while (c.moveToNext()) {
                ChatMessage m = new ChatMessage(uid, c.getLong(c.getColumnIndex("msg_id")), c.getLong(c.getColumnIndex("tms")),
                        c.getInt(c.getColumnIndex("type")), c.getInt(c.getColumnIndex("status")), c.getInt(c.getColumnIndex("is_self")) == 1,
                        c.getString(c.getColumnIndex("content")), c.getString(c.getColumnIndex("image")), c.getString(c.getColumnIndex("ret_msg")),
                        c.getInt(c.getColumnIndex("duration")), c.getString(c.getColumnIndex("label")), c.getString(c.getColumnIndex("extra")));
                m.cmId = c.getLong(c.getColumnIndex("cm_id"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    /** 自己发的 cmId 消息的发送结果 */
    public static synchronized void updateStatus(long cmId, long msgId, int status, String retMsg) {
        ContentValues v = new ContentValues();
        v.put("msg_id", msgId);
        v.put("status", status);
        v.put("ret_msg", retMsg);
        db().update("chat_msg", v, "cm_id=? AND is_self=1", args(cmId));
    }

    /** 图片上传后以 url 代替本地名 */
    public static synchronized void updateUrl(long cmId, String url) {
        ContentValues v = new ContentValues();
        v.put("image", url);
        db().update("chat_msg", v, "cm_id=? AND is_self=1", args(cmId));
    }

    /** 自己发的 cmId 消息的状态；已删除时为 -1 */
    public static synchronized int getStatus(long cmId) {
        Cursor c = db().query("chat_msg", new String[]{"status"}, "cm_id=? AND is_self=1", args(cmId), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** 删除一条消息：收到的按 msgId，自己发的按 cmId */
    public static synchronized void delete(long msgId, long cmId) {
        db().delete("chat_msg", "(is_self=0 AND msg_id=?) OR (is_self=1 AND cm_id=?)", args(msgId, cmId));
    }

    /** 清空本地的消息、通知和会话（登录新账号时） */
    public static synchronized void clear() {
        db().delete("chat_msg", null, null);
        db().delete("chat_notice", null, null);
        db().delete("chat_session", null, null);
    }

    /** 系统消息，最新的在前 */
    public static List<JumpMessage> getCenterMessages() {
        return listNotices("");
    }

    /** 榴莲消息，最新的在前 */
    public static List<JumpMessage> getDieMessages() {
        return listNotices("diesheng");
    }

    private static synchronized List<JumpMessage> listNotices(String source) {
        List<JumpMessage> list = new ArrayList<>();
        Cursor c = db().query("chat_notice", null, "source=?", args(source), null, null, "tms DESC, id DESC");
        try {
            while (c.moveToNext()) {
                list.add(new JumpMessage(c.getLong(c.getColumnIndex("msg_id")), c.getLong(c.getColumnIndex("tms")),
                        c.getInt(c.getColumnIndex("jump_type")), source, c.getString(c.getColumnIndex("content")),
                        c.getString(c.getColumnIndex("tail")), c.getString(c.getColumnIndex("jump_value")),
                        c.getString(c.getColumnIndex("extra"))));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
