/*
 * Keeps one row per chat partner in the chat_session table, keyed by uid, and caches the list last
 * read. Both incoming and outgoing messages go through write, which updates by uid and inserts
 * only when no row matched, so a partner never gets a second row through it. Every public method
 * is synchronized on the single instance. The cached list changes only in getSessions(true) and
 * clearSessions, so getSessions(false) returns the rows as of the last reload.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊会话列表（表 chat_session）：每个对方一行，带最近消息、未读数（MessageCounter 读取）和置顶。
 * 方法只改数据，界面由调用方通知（notifyChatCallback、dispatchStatus）。
 */
public class ChatSessionManager {

    public interface OnClearListener {
        void onClear();
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each create one.
     */
    private static ChatSessionManager instance;
    /** 消息页"清空"菜单调用，由会话列表设置 */
    public OnClearListener clearListener;
    /**
     * Filled by getSessions(true) and emptied by clearSessions; the other writes do not touch it.
     */
    private List<ChatRequest> sessions = new ArrayList<>();

    public static synchronized ChatSessionManager getInstance() {
        if (instance == null) {
            instance = new ChatSessionManager();
        }
        return instance;
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    public void setOnClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    /** 收到消息：会话改为新的预览，未读数取 request.unreadCount；置顶不变 */
    public synchronized void addSession(ChatRequest request) {
        write(request, true);
    }

    /** 自己发消息或删除消息后：会话改为新的预览，未读数和置顶不变 */
    public synchronized void updateSession(ChatRequest request) {
        write(request, false);
    }

    /**
     * Update then insert: a count of zero changed rows means no row has this uid, so uid is added
     * to the values and a row is inserted. Without withUnread the unread column is left out, so an
     * update keeps the old count. Pinned is never in the values, so it survives both paths.
     */
    private void write(ChatRequest request, boolean withUnread) {
        ContentValues v = new ContentValues();
        v.put("tms", request.time);
        v.put("name", request.name);
        v.put("head", request.head);
        v.put("content", request.content);
        v.put("extra", request.extra);
        if (withUnread) {
            v.put("unread", request.unreadCount);
        }
        if (db().update("chat_session", v, "uid=?", new String[]{String.valueOf(request.uid)}) == 0) {
            v.put("uid", request.uid);
            db().insert("chat_session", null, v);
        }
    }

    /** 删除与 uid 的会话及其消息和语音文件 */
    public synchronized void removeSession(long uid) {
        String[] args = {String.valueOf(uid)};
        db().delete("chat_session", "uid=?", args);
        db().delete("chat_msg", "uid=?", args);
        // Voice files are matched by the prefix from ChatFragment.buildChatPrefix, so any file
        // whose name contains it is deleted.
        AudioPlayer.deleteFilesContaining(ChatFragment.buildChatPrefix(uid));
    }

    /** 删除会话（消息保留），uid 为 -1 时删除全部 */
    public synchronized void clearSessions(long uid) {
        if (uid == -1) {
            db().delete("chat_session", null, null);
        } else {
            db().delete("chat_session", "uid=?", new String[]{String.valueOf(uid)});
        }
        // The cache is emptied even when only one uid was removed, so getSessions(false) returns
        // an empty list until the next reload.
        sessions.clear();
    }

    public synchronized void clearUnread(long uid) {
        ContentValues v = new ContentValues();
        v.put("unread", 0);
        db().update("chat_session", v, "uid=?", new String[]{String.valueOf(uid)});
    }

    public synchronized void setPinned(ChatRequest request, boolean pinned) {
        request.pinned = pinned;
        ContentValues v = new ContentValues();
        v.put("pinned", pinned ? 1 : 0);
        db().update("chat_session", v, "uid=?", new String[]{String.valueOf(request.uid)});
    }

    /** 会话列表，置顶的在前，其余按时间从新到旧；reload 为 false 时返回上次读出的列表 */
    public synchronized List<ChatRequest> getSessions(boolean reload) {
        if (reload) {
            sessions = new ArrayList<>();
            // Pinned rows (1) sort before unpinned (0), then newest tms first within each group.
            Cursor c = db().query("chat_session", null, null, null, null, null, "pinned DESC, tms DESC");
            try {
                while (c.moveToNext()) {
                    ChatRequest r = new ChatRequest(c.getLong(c.getColumnIndex("uid")), c.getLong(c.getColumnIndex("tms")),
                            c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("head")),
                            c.getString(c.getColumnIndex("content")), c.getString(c.getColumnIndex("extra")));
                    r.unreadCount = c.getInt(c.getColumnIndex("unread"));
                    // Any stored value other than 1 reads as not pinned.
                    r.pinned = c.getInt(c.getColumnIndex("pinned")) == 1;
                    sessions.add(r);
                }
            } finally {
                c.close();
            }
        }
        return sessions;
    }
}
