/*
 * Fills MessageStore with one chat of 25 messages plus one message from another user. It then
 * checks that listMessages pages back from the newest and returns each page oldest first, and that
 * updateStatus changes only the row whose time it names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The chat history the chat screen pages through (21 rows to show 20) and the send status it shows. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Test
    public void pagesNewestFirstAndUpdatesTheSendStatus() {
        MessageStore.clear();
        // Times run from 1000 to 25000 ms, so m25 is the newest message of uid 7.
        for (int t = 1; t <= 25; t++) {
            MessageStore.add(new ChatMessage(7, 0, t * 1000L, 1, 0, true, "m" + t, "", null, 0, "", "{}"));
        }
        // Uid 8's message is newer than all of these, yet it must not appear in uid 7's pages.
        MessageStore.add(new ChatMessage(8, 0, 99000L, 1, 0, true, "other", "", null, 0, "", "{}"));

        List<ChatMessage> page = MessageStore.listMessages(7, 0, 21);
        assertEquals(21, page.size());
        // With 0 as the time bound, the newest 21 of 25 come back oldest first: m5 to m25.
        assertEquals("m5", page.get(0).content);
        assertEquals("m25", page.get(20).content);

        // Passing the oldest time shown returns only strictly older rows: the 4 left, m1 to m4.
        List<ChatMessage> older = MessageStore.listMessages(7, page.get(0).time, 21);
        assertEquals(4, older.size());
        assertEquals("m1", older.get(0).content);
        assertEquals("m4", older.get(3).content);

        // The row with time 25000 gets status 1 and message id 900, while the row at 24000 keeps
        // status 0.
        MessageStore.updateStatus(25000L, 900L, 1, null);
        assertEquals(1, MessageStore.getStatus(25000L));
        assertEquals(0, MessageStore.getStatus(24000L));
        assertEquals(900L, MessageStore.listMessages(7, 0, 1).get(0).msgId);
    }
}
