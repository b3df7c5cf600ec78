/*
 * Routes incoming push payloads for private chats, gifts, system jumps and notices into
 * MessageStore and the chat session list, and sends outgoing chat and live-chat messages with
 * timed resends. dispatchMessage picks a handler by message code. Each handler drops payloads
 * addressed to another user, stores the message and refreshes the session row with an unread
 * count, then fires chatCallback followed by the status callbacks. currentChatUid and
 * currentRoomUid are set by callers and decide which messages reach listeners live and whether
 * unread counts grow. Outgoing sends run on ThreadPool and check state after 10-second waits;
 * handleSendResult and onSendAck update that state when the server answers.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.qk.durian.gson.ContributionsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers assign the listener fields directly; they are not registered through methods, except
 * that activityResultListener also has a setter.
 */
public class MessageManager extends CleanableModule {

    /**
     * Both status callbacks receive every code passed to dispatchStatus, and either may be null.
     */
    public EventListener primaryCallback;
    public EventListener secondaryCallback;
    /**
     * Receives incoming messages live only for the conversation in currentChatUid, but receives
     * send results for any cmId.
     */
    public ChatListener chatMessageListener;
    public EventListener chatCallback;
    /**
     * Receives room messages only when their room_uid equals currentRoomUid, and receives
     * non-success result codes from onSendAck.
     */
    public ChatListener2 roomEventListener;
    public TopicSelectListener roomStatusListener;
    public TopicSelectListener onlineUserListener;
    /**
     * Holds the ids of live-chat sends still waiting for onSendAck. sendLiveChat creates it on
     * first use and keeps at most 100 entries.
     */
    private List<Long> pendingCmIds;
    private static MessageManager instance;
    /**
     * dispatchRoomMessage compares this with each message's room_uid. cleanUp resets it to 0.
     */
    public long currentRoomUid;
    /**
     * Sender uid of the open private chat. Messages from this sender get local time as their
     * timestamp, are handed to chatMessageListener, and do not raise unread counts.
     */
    public long currentChatUid;
    public TopicSelectListener squareUserListener;

    /**
     * Creates the shared instance on first call. The method is synchronized so that concurrent
     * first calls cannot create two instances.
     */
    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    @Override
    public void cleanUp() {
        primaryCallback = null;
        secondaryCallback = null;
        chatCallback = null;
        chatMessageListener = null;
        activityResultListener = null;
        // With both uids at 0, no chat or room counts as open until callers set them again.
        currentChatUid = 0L;
        currentRoomUid = 0L;
    }

    public ActivityResultListener activityResultListener = null;

    public void setActivityResultListener(ActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    /**
     * Each callback runs in its own try block, so an exception in primaryCallback still lets
     * secondaryCallback run. The text argument is always empty.
     */
    public void dispatchStatus(int statusCode) {
        if (primaryCallback != null) {
            try {
                primaryCallback.onEvent(statusCode, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (secondaryCallback != null) {
            try {
                secondaryCallback.onEvent(statusCode, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always sends code 0 with empty text. The message handlers call this before
     * dispatchStatus(1).
     */
    public void notifyChatCallback() {
        if (chatCallback != null) {
            try {
                chatCallback.onEvent(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Code 3301 carries private messages, and type 3 within it marks a gift. Codes 3302 and 3303
     * are system jumps and notices, and any other code is ignored. A 3301 payload without "type"
     * throws JSONException to the caller.
     */
    public void dispatchMessage(int msgCode, JSONObject json, boolean showNotification) throws JSONException {
        switch (msgCode) {
            case 3301:
                if (json.getInt("type") == 3) {
                    handleGiftMessage(json, showNotification);
                } else {
                    handlePrivateMessage(json, showNotification);
                }
                break;
            case 3302:
                handleJumpMessage(json, showNotification);
                break;
            case 3303:
                handleNoticeMessage(json, showNotification);
                break;
        }
    }

    /**
     * Stores one incoming private message, updates the sender's session row and unread count, and
     * optionally posts a notification. Any exception, including a missing required key such as
     * src_name, is logged, and nothing is stored.
     */
    public void handlePrivateMessage(JSONObject json, boolean showNotification) {
        try {
            long desUid = json.getLong("des_uid");
            // Payloads meant for another account are ignored silently.
            if (desUid != UserSession.getUid()) {
                return;
            }
            long srcUid = json.getLong("src_uid");
            long msgId = json.getLong("msg_id");
            String srcName = json.getString("src_name");
            String srcHead = json.optString("src_head");
            json.optInt("src_gender");
            int msgType = json.getInt("type");
            String content = json.optString("content");
            long tms = json.optLong("tms");
            int userType = json.optInt("user_type");
            String roomPic = json.optString("room_pic");
            String roomTitle = json.optString("room_title");
            long roomId = json.optLong("room_id");

            // A missing or non-positive tms falls back to local time. Messages from the open chat
            // also use local time, so they sort after what is already on screen.
            if (tms <= 0L || srcUid == currentChatUid) {
                tms = Navigator.nowMillis();
            }

            // num is the unread increment and defaults to 1. For example, 3 stored unread plus a
            // payload without num gives 4.
            int num = json.optInt("num");
            if (num == 0) {
                num = 1;
            }

            int voiceDuration = 0;
            String image = "";
            String extra = "";
            String displayText;
            // Every type stored here except the default gets an extra JSON holding the sender's
            // user_type under "src". Type 5, a room share, also adds room_title and room_id and
            // uses room_pic as its image.
            switch (msgType) {
                case 1:
                    displayText = content;
                    extra = new JSONObject().put("src", userType).toString();
                    break;
                case 2:
                    // For images, the content field is the image reference, and the text becomes a
                    // fixed bracketed label.
                    image = content;
                    displayText = "[图片]";
                    extra = new JSONObject().put("src", userType).toString();
                    break;
                case 4:
                    // For voice, the content is kept as the message text, and its duration is read
                    // from it.
                    voiceDuration = Navigator.getAudioDuration(content);
                    displayText = content;
                    extra = new JSONObject().put("src", userType).toString();
                    break;
                case 5:
                    displayText = content;
                    image = roomPic;
                    extra = new JSONObject()
                            .put("room_title", roomTitle)
                            .put("room_id", roomId)
                            .put("src", userType)
                            .toString();
                    break;
                default:
                    displayText = content;
                    break;
            }

            // Type 3 never reaches this block through dispatchMessage, because it is routed to
            // handleGiftMessage first.
            if (msgType != 3) {
                // Text messages that match the pattern are stored with state 2 and the pattern's label
                int msgState = 1;
                if (msgType == 1) {
                    // Only text messages are checked. A match stores the message with state 2 and
                    // ChatPatterns.label as its display text, which sendMessage later sends
                    // instead of the raw content.
                    boolean hasPlaceholder = ChatPatterns.match(displayText, ChatPatterns.pattern, true) != null;
                    if (hasPlaceholder) {
                        msgState = 2;
                    }
                }

                ChatMessage chatMessage = new ChatMessage(
                        srcUid, msgId, tms,
                        msgType,
                        msgState,
                        false,
                        displayText,
                        image,
                        "",
                        voiceDuration,
                        msgState == 2 ? ChatPatterns.label : "",
                        extra
                );

                MessageStore.add(chatMessage);

                // Live delivery happens only when the sender's chat is open. A listener exception
                // is logged, and the session update still runs.
                if (chatMessageListener != null && currentChatUid == srcUid) {
                    try {
                        chatMessageListener.onChatMessage(chatMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This runs after the ChatMessage is built. The stored voice message keeps its
                // content, while only the session preview shows the voice label.
                if (msgType == 4) {
                    displayText = "[语音]";
                }
                ChatRequest chatRequest = new ChatRequest(srcUid, tms, srcName, srcHead, displayText, extra);
                // In the open chat, unreadCount keeps whatever ChatRequest sets by default.
                // Otherwise it is the stored count plus num.
                if (srcUid != currentChatUid) {
                    chatRequest.unreadCount = MessageCounter.getUnreadCount(srcUid);
                    chatRequest.unreadCount += num;
                }

                ChatSessionManager.getInstance().addSession(chatRequest);
                notifyChatCallback();
                dispatchStatus(1);

                // The body is the sender name, a full-width colon and the display text.
                if (showNotification) {
                    String notifBody = srcName + "：" + displayText;
                    NotificationHelper.show(1, srcName, notifBody, srcName, notifBody, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a received gift as a type-3 message, plus a second text message when the gift carries
     * a note. It then updates the sender's session the same way as a private message.
     */
    public void handleGiftMessage(JSONObject json, boolean showNotification) {
        try {
            long desUid = json.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            JSONObject giftJson = json.getJSONObject("gift");
            long msgId = json.getLong("msg_id");
            long tms = json.getLong("tms");
            String giftIcon = giftJson.optString("gift_icon");
            String giftName = giftJson.getString("gift_name");
            int giftNum = giftJson.getInt("gift_num");
            // integral is the per-unit value times the count: for example, 10 per gift times 3
            // gifts gives 30, shown as "+30".
            int integral = giftJson.getInt("integral") * giftNum;
            String giftContent = giftJson.optString("gift_content");
            int unreadIncrement = 1;
            // A gift with a note stores two messages, so the unread count grows by 2 instead of 1.
            if (!TextUtils.isEmpty(giftContent)) {
                unreadIncrement = 2;
            }
            long srcUid = json.getLong("src_uid");
            String srcName = json.getString("src_name");
            String srcHead = json.getString("src_head");
            String displayText = "赠送[" + giftName + "]";

            // The gift icon goes in the image slot, the label reads "<gift name> x<count>", and
            // the extra slot holds the "+integral" text.
            ChatMessage chatMessage = new ChatMessage(
                    srcUid, msgId, tms,
                    3,
                    1,
                    false,
                    displayText,
                    giftIcon,
                    "",
                    0,
                    giftName + " x" + giftNum,
                    "+" + integral
            );

            MessageStore.add(chatMessage);

            if (chatMessageListener != null && currentChatUid == srcUid) {
                try {
                    chatMessageListener.onChatMessage(chatMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(giftContent)) {
                // Store gift's text note as a separate message
                ChatMessage noteMessage = new ChatMessage(
                        srcUid, msgId + 1, tms + 1,
                        1,
                        1,
                        false,
                        giftContent,
                        "", "", 0, "", ""
                );

                MessageStore.add(noteMessage);

                if (chatMessageListener != null && currentChatUid == srcUid) {
                    try {
                        chatMessageListener.onChatMessage(noteMessage);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            // The session preview shows the gift text even when a note was stored, and its extra
            // is empty.
            ChatRequest giftRequest = new ChatRequest(srcUid, tms, srcName, srcHead, displayText, "");
            if (srcUid != currentChatUid) {
                giftRequest.unreadCount = MessageCounter.getUnreadCount(srcUid);
                giftRequest.unreadCount += unreadIncrement;
            }

            ChatSessionManager.getInstance().addSession(giftRequest);
            notifyChatCallback();
            dispatchStatus(1);

            if (showNotification) {
                NotificationHelper.show(1, "礼物消息", displayText, srcName, displayText, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server's answer for a sent private message, looked up by cm_id. Both status 1
     * and -1 stop the retry loop in sendMessage.
     */
    public void handleSendResult(int resultCode, JSONObject json) {
        try {
            long cmId = json.getLong("cm_id");
            String errorDesc = null;
            // Code 1 and -30106 count as delivered. Every other code counts as failed.
            if (resultCode != 1 && resultCode != -30106) {
                switch (resultCode) {
                    case -30107:
                        ToastUtil.show("你把对方拉黑了");
                        break;
                    case -30105:
                        // Here the reason is stored with the message as formatted text instead of
                        // being shown as a toast.
                        errorDesc = ChatMessage.formatPlaceholder("对方身份为#黑卡会员#，正在行使私聊免打扰特权", 200);
                        break;
                    case -30104:
                        ToastUtil.show("对方把你拉黑了");
                        break;
                    case -30103:
                        ToastUtil.show("你已被禁言");
                        break;
                    case -30102:
                        ToastUtil.show("聊天超过次数");
                        break;
                    case -30101:
                        ToastUtil.show("没有互相关注");
                        break;
                    default:
                        // For unknown codes, the toast shows the server's "error" text, or a
                        // generic failure text when that is empty.
                        String serverError = json.optString("error");
                        ToastUtil.show(TextUtils.isEmpty(serverError) ? "发送失败" : serverError);
                        break;
                }
                // Status -1 marks the message failed. errorDesc is non-null only for -30105.
                MessageStore.updateStatus(cmId, 0L, -1, errorDesc);
                if (chatMessageListener != null) {
                    try {
                        chatMessageListener.onMsgFailed(cmId, errorDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (resultCode == -30106) {
                    // -30106 still counts as delivered, but a notice about the sender's own
                    // do-not-disturb privilege is attached.
                    errorDesc = "你正在使用私聊免打扰特权，只有关注了TA，TA才能回复你哦";
                }
                MessageStore.updateStatus(cmId, 0L, 1, errorDesc);
                if (chatMessageListener != null) {
                    try {
                        chatMessageListener.onMsgComplete(cmId, errorDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the outgoing message first, so its status can be polled, then makes up to three send
     * attempts on ThreadPool, 10 seconds apart. The status starts at whatever the caller set; the
     * loop treats 0 as still pending.
     */
    public void sendMessage(final ChatMessage message) {
        MessageStore.add(message);
        final long cmId = message.cmId;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    try {
                        int state = message.status;
                        // Image messages send their image reference. Pattern-matched messages
                        // (status 2) send displayContent, and all others send content.
                        String displayText = message.type == 2 ? message.image : message.status == 2 ? message.displayContent : message.content;
                        // extra must be a JSON object. If it fails to parse, that attempt's
                        // request is skipped, but the wait and status check still happen.
                        int ownLabel = new JSONObject(message.extra).optInt("src");
                        LogoutHelper.sendRequest(cmId, message.uid, message.type, displayText, ownLabel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.log(tag, "sendMsg cmId:" + cmId + " count:" + (i + 1) + "info" + message.extra);
                    try {
                        // An interrupt is logged and the loop goes on, so the wait for that
                        // attempt can end early.
                        Thread.sleep(10000L);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // Any non-zero status means handleSendResult has answered, so no resend is
                    // made.
                    if (MessageStore.getStatus(cmId) != 0) {
                        break;
                    }
                    // The third wait has passed with status still 0, so after about 30 seconds the
                    // message is marked -1 and the listener is told, with no reason text.
                    if (i == 2) {
                        MessageStore.updateStatus(cmId, 0L, -1, null);
                        if (chatMessageListener != null) {
                            try {
                                chatMessageListener.onMsgFailed(cmId, null);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores a system jump message under the fixed session uid 10000. The unread count grows by 1
     * even when that session is open.
     */
    public void handleJumpMessage(JSONObject json, boolean showNotification) {
        try {
            long desUid = json.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            long msgId = json.getLong("msg_id");
            long tms = json.getLong("tms");
            int jumpType = json.optInt("jump_type");
            String content = json.getString("content");
            String tail = json.optString("tail");
            String jumpValue = json.optString("jump_value");
            boolean isPush = json.optBoolean("is_notification_push");
            String reportData = "";

            // Report data is built only for reported items. It is saved both in the JumpMessage
            // and as the session's extra.
            boolean isReport = json.optBoolean("is_report");
            if (isReport) {
                long inRoom1 = json.optLong("in_room_1");
                long inRoom2 = json.optLong("int_room_2");
                reportData = new JSONObject()
                        .put("is_report", true)
                        .put("in_room_1", inRoom1)
                        .put("in_room_2", inRoom2)
                        .toString();
            }

            // The content is trimmed both for storage and for the session preview.
            JumpMessage jumpMsg = new JumpMessage(msgId, tms, jumpType, "", content.trim(), tail, jumpValue, reportData);
            MessageStore.add(jumpMsg);

            ChatRequest jumpRequest = new ChatRequest(10000L, tms, "", "", content.trim(), reportData);
            jumpRequest.unreadCount = MessageCounter.getUnreadCount(10000L);
            jumpRequest.unreadCount++;

            ChatSessionManager.getInstance().addSession(jumpRequest);
            notifyChatCallback();
            dispatchStatus(1);

            // Whether a notification is posted depends only on the payload's is_notification_push
            // flag.
            if (isPush) {
                NotificationHelper.show(3, "", content, "系统消息", content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as handleJumpMessage, but it uses session uid 10001 and a fixed type tag, and the
     * content is kept untrimmed.
     */
    public void handleNoticeMessage(JSONObject json, boolean showNotification) {
        try {
            long desUid = json.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            long msgId = json.getLong("msg_id");
            long tms = json.getLong("tms");
            int jumpType = json.optInt("jump_type");
            String content = json.getString("content");
            String tail = json.optString("tail");
            String jumpValue = json.optString("jump_value");
            boolean isPush = json.optBoolean("is_notification_push");

            JumpMessage jumpMsg = new JumpMessage(msgId, tms, jumpType, "diesheng", content, tail, jumpValue, "");
            MessageStore.add(jumpMsg);

            // Notices never carry report data, so the session extra is always empty.
            ChatRequest noticeRequest = new ChatRequest(10001L, tms, "", "", content, "");
            noticeRequest.unreadCount = MessageCounter.getUnreadCount(10001L);
            noticeRequest.unreadCount++;

            ChatSessionManager.getInstance().addSession(noticeRequest);
            notifyChatCallback();
            dispatchStatus(1);

            if (isPush) {
                NotificationHelper.show(4, "", content, "榴莲消息", content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a live-chat message, then resends it once if no acknowledgement for its cmId arrives
     * within 10 seconds.
     */
    public void sendLiveChat(final long targetUid, final String content) {
        // The cmId is the current time in milliseconds, so two sends in the same millisecond share
        // one id.
        final long cmId = System.currentTimeMillis();
        if (pendingCmIds == null) {
            pendingCmIds = Collections.synchronizedList(new ArrayList<Long>());
        }
        synchronized (pendingCmIds) {
            pendingCmIds.add(cmId);
            // Once the list passes 100 ids, the oldest is dropped. A dropped send is never resent,
            // because its id is no longer found.
            if (pendingCmIds.size() > 100) {
                pendingCmIds.remove(0);
            }
        }

        // Resend once if no acknowledgement arrived within 10 seconds
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogoutHelper.sendRequest(cmId, targetUid, content);
                Logger.log(tag, "sendLiveChat cmId:" + cmId + " count:1");
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // remove returns true only if onSendAck has not already removed the id, so each
                // cmId is resent at most once.
                if (pendingCmIds != null && pendingCmIds.remove(Long.valueOf(cmId))) {
                    LogoutHelper.sendRequest(cmId, targetUid, content);
                    Logger.log(tag, "sendLiveChat cmId:" + cmId + " count:2");
                }
            }
        });
    }

    /**
     * Removing the id cancels the pending resend in sendLiveChat. Every code other than 1 is
     * passed to roomEventListener.
     */
    public void onSendAck(int resultCode, JSONObject json) {
        try {
            long cmId = json.getLong("cm_id");
            if (pendingCmIds != null) {
                pendingCmIds.remove(Long.valueOf(cmId));
            }
            if (resultCode != 1 && roomEventListener != null) {
                try {
                    roomEventListener.onStatusChanged(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a room broadcast into a ChatMessage2, with common fields first and then type-specific
     * ones. Any JSONException, such as a missing "gift" object on a gift type, gives null, so
     * callers must check.
     */
    public static ChatMessage2 parseRoomMessage(JSONObject json, boolean isOffline) {
        try {
            ChatMessage2 result = new ChatMessage2();
            result.messageType = json.getInt("type");
            result.serverTime = json.optLong("uid");
            // Type 5 from the account's own uid is marked isAnonymous.
            if (result.messageType == 5 && result.serverTime == UserSession.getUid()) {
                result.isAnonymous = true;
            }
            result.userId = json.optInt("suid_type");
            result.bubbleUrl = json.optString("name");
            result.bubbleText = json.optString("head");
            result.pinnedFlag = json.optInt("gender");
            result.itemIndex = json.optInt("wealth_level");
            result.itemId = json.optInt("charm_level");
            result.itemLevel = json.optInt("role");
            result.messageText = json.optString("content");
            result.createTime = json.optLong("des_uid");
            result.channelName = json.optString("des_name");
            result.targetAvatar = json.optString("des_head");
            result.displayFlag = json.optInt("sub_type");
            result.roomLevel = json.optInt("index");
            result.readTime = json.optLong("des");
            result.totalCoins = json.optInt("state");
            result.senderName = json.optString("pic");
            result.extraSubtitle = json.optString("android_url");
            result.mentionCount = json.optInt("room_type");
            result.replyId = json.optInt("mode");
            result.love = json.optInt("love");
            result.tagType = json.optInt("mike_type");
            result.priority = json.optInt("mike_status");
            result.durationMs = json.optInt("time");
            result.repeatCount = json.optInt("shield");
            result.audioDuration = json.optInt("point");
            result.sortIndex = json.optInt("balloon");
            result.extraJson = json.optString("bubble_url");
            result.decorationUrl = json.optString("decoration_url");
            result.contributionCount = json.optInt("status");

            // The svga fields stay at their defaults when the object is absent.
            if (json.has("svga")) {
                JSONObject svgaJson = json.getJSONObject("svga");
                result.giftUnit = svgaJson.optString("svga_url");
                result.giftPrice = svgaJson.optInt("fill_type");
                result.giftTotal = svgaJson.optInt("count");
            }

            result.comboIndex = json.optInt("user_num");

            // mentionNames is created only when rank_heads has at least one entry. Otherwise it
            // keeps its default.
            if (json.has("rank_heads")) {
                JSONArray mentionsArr = json.getJSONArray("rank_heads");
                int count = mentionsArr.length();
                if (count > 0) {
                    result.mentionNames = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        String name = mentionsArr.getString(i);
                        result.mentionNames.add(name);
                    }
                }
            }

            // comboCount defaults to 1 when show_num is absent.
            if (json.has("show_num")) {
                result.comboCount = json.getInt("show_num");
            } else {
                result.comboCount = 1;
            }

            switch (result.messageType) {
                case 1:
                case 15:
                case 16:
                case 1009:
                case 2016:
                    // These five types share one gift layout. id, name and url are required, so a
                    // gift type without them makes the whole parse return null.
                    JSONObject giftJson = json.getJSONObject("gift");
                    result.pinRank = giftJson.getInt("id");
                    result.giftName = giftJson.getString("name");
                    result.reasonCode = giftJson.getString("url");
                    result.price = giftJson.optInt("price");
                    result.dailyCount = giftJson.optInt("num");
                    result.giftOrder = giftJson.optInt("order");
                    result.monthCount = giftJson.optInt("continuity_num");
                    result.senderLevel = giftJson.optInt("shell_id");
                    break;

                case 6:
                    JSONObject gameJson = json.getJSONObject("game");
                    result.expression = new OrderResult(gameJson);
                    break;

                case 10:
                    result.isPinned = json.optBoolean("is_super");
                    result.fansCount = json.optInt("new_fans");
                    result.liveTime = json.optString("times");
                    // giveItems is always set to a list for type 10, and the list is empty when
                    // contributions is absent or not an array.
                    result.giveItems = new ArrayList<>();
                    if (json.has("contributions")) {
                        JSONArray contributionsArr = json.optJSONArray("contributions");
                        if (contributionsArr != null) {
                            int clen = contributionsArr.length();
                            if (clen > 0) {
                                for (int i = 0; i < clen; i++) {
                                    JSONObject contributeJson = contributionsArr.getJSONObject(i);
                                    ContributionsInfo ci = new ContributionsInfo();
                                    ci.head = contributeJson.optString("head");
                                    ci.name = contributeJson.optString("name");
                                    ci.uid = contributeJson.optLong("uid");
                                    result.giveItems.add(ci);
                                }
                            }
                        }
                    }
                    break;

                case 1001:
                    result.isRead = json.getBoolean("online");
                    break;

                case 1007:
                    JSONArray seatArr = json.getJSONArray("seat_list");
                    for (int i = 0; i < seatArr.length(); i++) {
                        JSONObject seatJson = seatArr.getJSONObject(i);
                        // Seat order in the payload is 1-based and becomes a 0-based SeatUser
                        // index: for example, order 3 gives index 2.
                        result.seat = new SeatUser(seatJson.getInt("order") - 1);
                        result.seat.readJson(seatJson);
                    }
                    // seatCount is the array length, including 0 for an empty seat_list.
                    result.seatCount = seatArr.length();
                    break;

                case 1008:
                    if (json.has("h5_activity")) {
                        JSONObject activityJson = json.getJSONObject("h5_activity");
                        result.itemCount = activityJson.optInt("id");
                        result.imageLink = activityJson.getString("img_url");
                        result.webTitle = activityJson.optString("web_title");
                        result.audioUrl = activityJson.optString("web_url");
                        result.linkUrl = activityJson.optString("web_jump_name");
                        result.tagText = activityJson.optString("web_jump_title");
                        result.webJumpUrl = activityJson.optString("web_jump_url");
                    }
                    break;

                case 1011:
                    result.extraType = json.optInt("tag_id");
                    result.extraTitle = json.optString("tag_name");
                    break;

                case 1012:
                    if (json.has("square_info")) {
                        JSONObject sq = json.getJSONObject("square_info");
                        result.uid = sq.optLong("uid");
                        result.gender = sq.optInt("gender");
                        result.charmLevel = sq.optInt("charm_level");
                        result.wealthLevel = sq.optInt("wealth_level");
                        result.nickname = sq.optString("nick_name");
                        result.content = sq.optString("content");
                        result.roomId = sq.optLong("in_room_id");
                        result.head = sq.optString("head");
                        result.squareTime = sq.optString("time");
                        result.squareId = sq.optString("id");
                    }
                    break;

                case 1018:
                    result.label = json.optString("label");
                    result.topic = json.optString("topic");
                    result.custom = json.optInt("custom");
                    break;

                case 2006:
                    result.hostInfo = new QuizQuestion(json.optJSONObject("subject_info"));
                    break;

                case 2007:
                    result.richInfo = new ScoreOptions(json.optJSONObject("score_info"));
                    break;

                case 2010:
                    if (json.has("winner_info")) {
                        JSONArray winnerArr = json.optJSONArray("winner_info");
                        result.contributors = new ArrayList<>();
                        if (winnerArr.length() > 0) {
                            for (int i = 0; i < winnerArr.length(); i++) {
                                JSONObject winnerJson = winnerArr.getJSONObject(i);
                                PkResult pk = new PkResult(winnerJson);
                                result.contributors.add(pk);
                            }
                        }
                    }
                    break;

                case 2011:
                    result.vipLevel = json.optInt("subject_id");
                    result.answer = json.optInt("answer");
                    result.effectId = json.optInt("answer_type");
                    break;

                case 2014:
                    result.contributionTotal = json.optInt("follow_status");
                    break;
            }
            // Types not listed in the switch, such as 2015, return with only the common fields
            // filled.
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands a room broadcast to the listeners that want it. Square and status listeners get it
     * whatever the room, and roomEventListener gets it only for the open room.
     */
    public void dispatchRoomMessage(JSONObject json) {
        try {
            // With no room-related listener set, the message is not even parsed.
            if (roomEventListener == null && squareUserListener == null && onlineUserListener == null && roomStatusListener == null) {
                return;
            }
            ChatMessage2 parsed = parseRoomMessage(json, false);
            // Type 1012 goes to both square and online-user listeners, and type 2015 goes to the
            // room status listener. An exception from these listeners skips the remaining steps.
            if (squareUserListener != null && parsed != null && parsed.messageType == 1012) {
                squareUserListener.onTopicSelected(parsed);
            }
            if (onlineUserListener != null && parsed != null && parsed.messageType == 1012) {
                onlineUserListener.onTopicSelected(parsed);
            }
            if (roomStatusListener != null && parsed != null && parsed.messageType == 2015) {
                roomStatusListener.onTopicSelected(parsed);
            }
            // A missing room_uid reads as 0.
            long roomUid = json.optLong("room_uid");
            if (roomUid != currentRoomUid) {
                return;
            }
            try {
                // parsed is null when parsing failed, and then nothing is delivered.
                if (parsed != null && roomEventListener != null) {
                    roomEventListener.onMessageAdded(parsed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Processes a batch of unread messages for this account through dispatchMessage. Per-message
     * notifications are turned off, and one summary notification is posted at the end.
     */
    public void handleUnreadList(JSONObject json) {
        try {
            long desUid = json.getLong("des_uid");
            if (desUid != UserSession.getUid()) {
                return;
            }
            JSONArray msgArray = json.getJSONArray("msg_list");
            int len = msgArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject msgWrapper = msgArray.getJSONObject(i);
                JSONObject data = msgWrapper.optJSONObject("data");
                // Entries without a data object are skipped.
                if (data == null) {
                    continue;
                }
                long msgId = data.optLong("msg_id");
                // Entries whose msg_id LogoutHelper.isProcessed reports as handled are skipped, so
                // the same message is not stored twice.
                if (LogoutHelper.isProcessed(msgId, false)) {
                    continue;
                }
                int msgCode = msgWrapper.getInt("msg_code");
                // An exception here, such as a missing msg_code, is caught by the outer catch.
                // That stops the remaining entries and the summary notification.
                dispatchMessage(msgCode, data, false);
            }
            // The summary uses the total unread count across all sessions, not just this batch.
            int totalUnread = MessageCounter.getUnreadCount();
            if (totalUnread > 0) {
                String summary = "共" + totalUnread + "条";
                NotificationHelper.show(1000, "未读消息", summary, "未读消息", summary, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives activity results forwarded by whoever holds this manager. It is set through
     * setActivityResultListener and cleared by cleanUp.
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
