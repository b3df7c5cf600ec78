/*
 * Holds one message with a jump target. Every field is public and set once by the constructor, and
 * nothing here checks the values, so any of the strings may arrive as null.
 */
package unnamed;

/**
 * 系统通知（msg_code 3302，source 为空）与榴莲消息（3303，source "diesheng"）。点击按 jumpType/jumpValue 跳转。
 */
public class JumpMessage {
    public long msgId;
    public long time;
    public int jumpType;
    public String source;
    public String text;
    public String tail;
    public String jumpValue;
    public String extra;

    public JumpMessage(long msgId, long time, int jumpType, String source, String text, String tail,
                       String jumpValue, String extra) {
        this.msgId = msgId;
        this.time = time;
        this.jumpType = jumpType;
        this.source = source;
        this.text = text;
        this.tail = tail;
        this.jumpValue = jumpValue;
        this.extra = extra;
    }
}
