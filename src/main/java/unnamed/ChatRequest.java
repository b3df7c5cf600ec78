/*
 * Mutable row of the chat session list: ChatSessionManager builds it from the chat_session table
 * and writes it back, and toString shows only uid, name, unread count and pinned state.
 */
package unnamed;

/**
 * 会话列表的一行：与 uid 的最近一条消息、未读数、是否置顶。uid 10000 为系统消息，10001 为榴莲消息。
 */
public class ChatRequest {
    public long uid;
    public long time;
    public String name;
    public String head;
    public String content; // 最近一条消息的预览
    public String extra; // JSON，src：2 来自匹配，3 来自音乐盒
    /**
     * Written to the table only by addSession; updateSession leaves the stored count as it was.
     */
    public int unreadCount;
    public boolean pinned;

    public ChatRequest(long uid, long time, String name, String head, String content, String extra) {
        this.uid = uid;
        this.time = time;
        this.name = name;
        this.head = head;
        this.content = content;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "ChatRequest{uid=" + uid + ", name=" + name + ", unread=" + unreadCount + ", pinned=" + pinned + "}";
    }
}
