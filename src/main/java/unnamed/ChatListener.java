package unnamed;

/**
 * 私聊页面的回调：MessageManager 收到消息和发送结果时调用，MessageAdapter 在行内操作时调用。
 */
public interface ChatListener {

    /** 收到（或本地生成）一条与当前聊天对象的消息 */
    void onChatMessage(ChatMessage message);

    /** cmId 的消息发送成功，retMsg 为提示（可为 null） */
    void onMsgComplete(long cmId, String retMsg);

    /** cmId 的消息发送失败 */
    void onMsgFailed(long cmId, String retMsg);

    /** 会话被删除（如拉黑后），清空显示的消息 */
    void refresh();

    void onMessageDeleted(ChatMessage message);

    /** 重发失败的消息 */
    void onSendMessage(ChatMessage message);

    /** 停止当前语音，play 为 true 时播放 position 行的语音 */
    void playVoice(int position, boolean play);

    void hideAllPanels();
}
