/*
 * Receives chat events: a message added or removed, a clear, int status changes, and a success
 * flag with error text for send, join, leave, kick and mute.
 */
package unnamed;

public interface ChatListener2 {

    void onMessageAdded(ChatMessage2 msg);

    void onMessageRemoved(ChatMessage2 msg);

    void onSendResult(boolean success, String errorMsg);

    void onJoinResult(boolean success, String errorMsg);

    void onLeaveResult(boolean success, String errorMsg);

    void onKickResult(boolean success, String errorMsg);

    void onMuteResult(boolean success, String errorMsg);

    void onStatusChanged(int status);

    void onClear();
}
