/*
 * Immutable holder of the partner uid, built only through of.
 */
package unnamed;

/**
 * 聊天气泡列表所需的会话信息：对方的 uid（点对方头像打开其名片）。
 */
public class ChatSettings {
    public final long uid;

    private ChatSettings(long uid) {
        this.uid = uid;
    }

    public static ChatSettings of(long uid) {
        return new ChatSettings(uid);
    }
}
