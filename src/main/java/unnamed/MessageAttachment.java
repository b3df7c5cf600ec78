package unnamed;

/**
 * Extra state of a room message (ChatMessage2.extra): history marks a message loaded from the
 * room history (LiveRoomManager.fetchMessageHistory).
 */
public class MessageAttachment {
    public boolean history;
}
