package unnamed;

/**
 * Entry type of ChatMessage2.entries; no reader uses a member of it.
 */
public class MessageEntry {
}
