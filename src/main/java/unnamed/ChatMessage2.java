/*
 * Stores one message as public mutable fields with no validation, so readers see whatever a parser
 * or the room view last assigned; objects, strings and lists stay null and numbers 0 until set.
 * prepare rewrites messageText in place according to messageType, and isPlainMessage classifies by
 * messageType alone. messageType therefore has to be assigned before prepare runs, or the text
 * takes the branch for type 0.
 */
package unnamed;

import com.qk.durian.gson.ContributionsInfo;

import java.util.List;

/**
 * Flat holder for every message kind. The methods here read only messageType and messageText.
 */
public class ChatMessage2 {
    public String giftName;
    public int giftCount;
    public boolean isComboGift;
    public int comboCount;
    public String giftIcon;
    public String giftAnimUrl;
    public String targetName;
    public String targetAvatar;
    public String bubbleUrl;
    public String bubbleText;
    public String textColor;
    public int userLevel;
    public int wealthLevel;
    public int charmLevel;
    public int vipLevel;
    public SeatUser seatUser;
    public int seatIndex;
    public MessageAttachment attachment;
    public QuizQuestion quizQuestion;
    public ScoreOptions scoreOptions;
    public List<MessageEntry> entries;
    public int pkScore;
    public int pkEnemyScore;
    public String pkTitle;
    public int pkStatus;
    public int pkResult;
    public int type;
    public String actionUrl;
    public long expireTime;
    public String medalName;
    public String medalIcon;
    public String mountName;
    public int mountId;
    public String mountUrl;
    public int guardLevel;
    public List<ContributionsInfo> contributions;
    public int rankIndex;
    public int subType;
    public int gender;
    public int age;
    public int identity;
    public int role;
    public List<String> imageUrls;
    public int likeCount;
    public int onlineCount;
    public int viewerCount;
    public int fansCount;
    public String noticeTitle;
    public String noticeText;
    public int luckyMultiple;
    public int luckyCoins;
    public int boxCount;
    public int boxType;
    public int redPacketCount;
    public String redPacketId;
    public int redPacketStatus;
    public String roomName;
    public String roomCover;
    public long roomId;
    public int roomType;
    public long startTime;
    public long endTime;
    public MessageAttachment extra;
    public long userId;
    public String nickname;
    public String avatar;
    public long targetId;
    public int giftId;
    public String giftUrl;
    public String giftDesc;
    public int level;
    public int badgeType;
    public int status;
    public int flag;
    public String content;
    public boolean isSelf;
    public long time;
    public boolean isAnonymous;
    public int coins;
    public String fromName;
    public String toName;
    public int micIndex;
    public int duration;
    public int price;
    public int totalPrice;
    public int combo;
    public int rank;
    public int score;

    // Room message (MessageManager.parseRoomMessage): one field per JSON value, under the name
    // the readers use.
    public int messageType;          // type
    public long serverTime;          // uid: sender
    public int pinnedFlag;           // gender
    public int itemIndex;            // wealth_level
    public int itemId;               // charm_level
    public int itemLevel;            // role: 2 anchor, 3 room manager
    /**
     * prepare overwrites this field, so a second call filters the text again and, for type 4, pads
     * each colon again: "a:b" becomes "a: b" and then "a:  b".
     */
    public String messageText;       // content
    public long createTime;          // des_uid: receiver
    public String channelName;       // des_name
    public int displayFlag;          // sub_type
    public int roomLevel;            // index
    public long readTime;            // des
    public int totalCoins;           // state
    public String senderName;        // pic
    public String extraSubtitle;     // android_url
    public int mentionCount;         // room_type
    public int replyId;              // mode
    public int love;
    public int tagType;              // mike_type
    public int priority;             // mike_status
    public int durationMs;           // time
    public int repeatCount;          // shield
    public int audioDuration;        // point
    public int sortIndex;            // balloon
    public String extraJson;         // bubble_url
    public String decorationUrl;     // decoration_url
    public int contributionCount;    // status
    public String giftUnit;          // svga.svga_url
    public int giftPrice;            // svga.fill_type
    public int giftTotal;            // svga.count
    public int comboIndex;           // user_num
    public List<String> mentionNames; // rank_heads
    public int pinRank;              // gift.id
    public String reasonCode;        // gift.url
    public int dailyCount;           // gift.num
    public int giftOrder;            // gift.order
    public int monthCount;           // gift.continuity_num
    public int senderLevel;          // gift.shell_id
    public OrderResult expression;   // game
    public boolean isPinned;         // is_super (type 10)
    public String liveTime;          // times (type 10)
    public List<ContributionsInfo> giveItems; // contributions (type 10)
    public boolean isRead;           // online (1001)
    /**
     * Holds a single SeatUser; the seatUser field above has the same type, and the two are
     * assigned independently.
     */
    public SeatUser seat;            // seat_list (1007)
    public int seatCount;
    public int itemCount;            // h5_activity (1008)
    public String imageLink;
    public String webTitle;
    public String audioUrl;
    public String linkUrl;
    public String tagText;
    public String webJumpUrl;
    public int extraType;            // tag_id (1011)
    public String extraTitle;        // tag_name
    public long uid;                 // square_info (1012)
    public String head;
    public String squareTime;
    public String squareId;
    public String label;             // 1018
    public String topic;
    public int custom;
    public QuizQuestion hostInfo;    // subject_info (2006)
    public ScoreOptions richInfo;    // score_info (2007)
    public List<PkResult> contributors; // winner_info (2010)
    public int answer;               // 2011
    public int effectId;             // answer_type
    public int contributionTotal;    // follow_status (2014)

    // Set by the room view, not by the server.
    public int sortOrder;
    public int totalCount;
    /**
     * lastTime is an int, unlike the long time fields above, so it cannot take serverTime or
     * createTime without a narrowing cast.
     */
    public int lastTime;
    public long roomNo;
    public String roomTitle;
    public String roomBadge;
    public String roomBadgeColor;

    // false for message types 4, 7, 100 and 1021
    public boolean isPlainMessage() {
        // The four inequality tests are joined by &&, so any other value returns true, including
        // the default 0 and negative numbers. Adding another non-plain type means adding one more
        // test here.
        return messageType != 4 && messageType != 7 && messageType != 100 && messageType != 1021;
    }

    /**
     * Normalizes messageText in two steps whose order matters: the filter runs first, so the
     * type-specific step works on filtered text rather than the raw input.
     */
    public void prepare() {
        // The result of TextFilter.filter replaces the field, and the string calls below are made
        // on that result.
        messageText = TextFilter.filter(messageText);
        if (messageType == 4) {
            // Type 4 keeps line breaks and outer spaces and only adds a space after every colon,
            // e.g. "Tom:hi:yo" becomes "Tom: hi: yo".
            messageText = messageText.replace(":", ": ");
        } else {
            // Every other type is trimmed first, then all line feeds are deleted rather than
            // turned into spaces, so " hi\nthere " becomes "hithere"; carriage returns inside the
            // text survive because only "\n" is replaced.
            messageText = messageText.trim().replace("\n", "");
        }
    }
}
