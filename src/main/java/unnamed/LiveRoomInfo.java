/*
 * Carries one room's details as a BaseResponse made only of public fields, covering host, seats,
 * stream, PK, banner, paging, replay and ranking values. hostInfo and richInfo use the same
 * QuizQuestion and ScoreOptions types as the like-named fields of ChatMessage2. rankList and
 * topUsers hold BaseUserInfo2, the item type KickRoomAdapter binds, so such values move between
 * these classes without conversion.
 */
package unnamed;

import com.qk.durian.gson.LiveActivityListInfo;

import java.util.List;

/**
 * Data holder with public fields and no logic. Until assigned, object and list fields such as
 * seats, activities and tagList are null and numbers are 0, so readers check before
 * dereferencing. hostUid, openTime and anchorUid are longs, unlike the int
 * counters.
 */
public class LiveRoomInfo extends BaseResponse {
    public String roomTitle;
    public String roomCover;
    public int viewers;
    public String inviteUrl;
    public boolean isFollowed;
    public int fansCount;
    public int likeCount;
    public String hostAvatar;
    public String hostName;
    /**
     * seats is a fixed-length array, unlike the List fields; its length is set by whoever assigns
     * it, and nothing here links it to maxMicCount, so readers bound loops by seats.length.
     */
    public SeatUser[] seats;
    public boolean isLocked;
    public int levelValue;
    public QuizQuestion hostInfo;
    public ScoreOptions richInfo;
    public boolean isMuted;
    public int maxMicCount;
    public long hostUid;
    public String streamUrl;
    public String streamCode;
    public int streamState;
    public String hostFrame;
    public int pkScore;
    public int roomType;
    public String pkTitle;
    public String pkSubtitle;
    public int pkStatus;
    public String liveId;
    public int giftCount;
    public int shareCount;
    public int followCount;
    public int rankValue;
    public int micStatus;
    public int weekRank;
    public int pkCount;
    public int rewardCount;
    public int commentCount;
    public int taskCount;
    public int bannerType;
    public String bannerTitle;
    /**
     * bannerStatus, coverTagType and themeImages are Strings, so checks on them use equals rather
     * than the == used with int fields such as pkStatus.
     */
    public String bannerStatus;
    public int bannerIndex;
    public String bannerUrl;
    public String bannerLink;
    public String bannerIcon;
    public String coverTag;
    public String coverTagType;
    public String coverTagText;
    public List<LiveActivityListInfo> activities;
    public String notice;
    public String ownerName;
    /**
     * ownerBalance is a long, so copying it into an int field truncates large values.
     */
    public long ownerBalance;
    public List<String> tagList;
    public String categoryName;
    public int categoryId;
    public int pageIndex;
    public int pageSize;
    public int totalPages;
    public int sortType;
    public String searchKey;
    public int onlineCount;
    public long openTime;
    public long anchorUid;
    public String anchorName;
    public String closeHint;
    public int closeCode;
    public boolean isReplay;
    public int replayCount;
    public int countdown;
    public String replayUrl;
    public int popularity;
    public String clipTitle;
    public String clipUrl;
    public int clipCount;
    public String currentBubble;
    public String themeName;
    public String themeImages;
    public int ownerState;
    public int extraMenu;
    public int countdownTotal;
    public int userRank;
    public List<BaseUserInfo2> rankList;
    public List<BaseUserInfo2> topUsers;
}
