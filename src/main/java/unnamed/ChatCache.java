package unnamed;

/**
 * 私聊的本地缓存文件（语音 chat_uid_cmId）。
 */
public class ChatCache {

    /** 删除所有私聊语音缓存，登录新账号时调用 */
    public static void clear() {
        // Deletes the audio files whose names contain ChatFragment.buildChatPrefix(0).
        AudioPlayer.deleteFilesContaining(ChatFragment.buildChatPrefix(0));
    }
}
