package unnamed;

import com.qk.durian.gson.ContributionsInfo;

import java.util.List;

/**
 * Flat holder for every message kind. The methods here read only type and content.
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
    public String extra;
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

    // false for message types 4, 7, 100 and 1021
    public boolean isPlainMessage() {
        return type != 4 && type != 7 && type != 100 && type != 1021;
    }

    /**
     * Filters first, then reformats by type, so the filtered text is what gets reformatted. This
     * is not idempotent for type 4: a second call adds another space after each colon.
     */
    public void clipMsgText() {
        // replace and trim are called on this result, so a null result throws
        // NullPointerException.
        content = TextFilter.filter(content);
        if (type == 4) {
            // Type 4 keeps its line breaks and gets a space after every colon: "a:b::c" becomes
            // "a: b: : c".
            content = content.replace(":", ": ");
        } else {
            // Trimming runs before newline removal, and inner newlines vanish without a space: "
            // hi\nthere " becomes "hithere".
            content = content.trim().replace("\n", "");
        }
    }
}
