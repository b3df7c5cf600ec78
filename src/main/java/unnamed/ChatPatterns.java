package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天文字中的 #占位#（如 "#黑卡会员#"）：带占位的收到消息以状态 2 保存，占位的文字为其标签。
 */
public class ChatPatterns {
    public static final Pattern pattern = Pattern.compile("#([^#]+)#");
    /** 最近一次 match(..., true) 找到的占位文字 */
    public static String label = "";

    /** 返回 text 中第一个占位的文字，没有时返回 null；keep 为 true 时记入 label */
    public static String match(String text, Pattern p, boolean keep) {
        Matcher m = p.matcher(text);
        if (!m.find()) {
            return null;
        }
        if (keep) {
            label = m.group(1);
        }
        return m.group(1);
    }
}
