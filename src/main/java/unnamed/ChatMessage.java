package unnamed;

/**
 * 私聊消息（一行聊天记录）。type：1 文字，2 图片，3 礼物，4 语音，5 直播间分享；
 * status：0 发送中，1 已发送/已收到，2 收到的带 #占位# 的文字，-1 发送失败。
 */
public class ChatMessage {
    public long uid; // 对方 uid
    public long msgId; // 服务器的消息 id，自己发的为 0
    public long cmId; // 客户端的消息 id：生成时的毫秒时间
    public long time;
    public int type;
    public int status;
    public boolean isSelf;
    public String content; // 文字，语音为 url
    public String image; // 图片、礼物图标、直播间封面，未上传的图片为本地名 chatpic...
    public String retMsg; // 发送结果的提示
    public int duration; // 语音秒数
    public String displayContent; // 礼物为"名称 x数量"，占位文字为其标签
    public String extra; // 礼物为"+积分"，其余为 JSON，如 {"src":1}
    public boolean firstOfPage; // 一页历史消息的第一条

    public ChatMessage(long uid, long msgId, long time, int type, int status, boolean isSelf, String content,
                       String image, String retMsg, int duration, String displayContent, String extra) {
        this.uid = uid;
        this.msgId = msgId;
        this.cmId = time;
        this.time = time;
        this.type = type;
        this.status = status;
        this.isSelf = isSelf;
        this.content = content;
        this.image = image;
        this.retMsg = retMsg;
        this.duration = duration;
        this.displayContent = displayContent;
        this.extra = extra;
    }

    /**
     * 把文字中的 #占位# 写成 color 色的 HTML（Html.fromHtml 显示），如 "对方身份为#黑卡会员#" 中的 "黑卡会员"。
     */
    public static String formatPlaceholder(String text, int color) {
        return ChatPatterns.pattern.matcher(text)
                .replaceAll(String.format("<font color=\"#%06x\">$1</font>", color & 0xffffff));
    }
}
