/*
 * Callback that receives the ChatMessage2 chosen as a topic.
 */
package unnamed;

public interface TopicSelectListener {
    void onTopicSelected(ChatMessage2 info);
}
