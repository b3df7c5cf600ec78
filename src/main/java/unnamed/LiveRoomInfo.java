package unnamed;

import com.qk.durian.gson.LiveActivityListInfo;

import java.util.List;

/**
 * Data holder with public fields and no logic. Until assigned, object and list fields such as
 * micSeats, activities and tagList are null and numbers are 0, so readers check before
 * dereferencing. startTime, openTime, closeTime and replayDuration are longs, unlike the int
 * counters.
 */
public class LiveRoomInfo extends BaseResponse {
    public String roomTitle;
    public String roomCover;
    public int viewers;
    public String roomNotice;
    public boolean isFollowed;
    public int fansCount;
    public int likeCount;
    public String hostAvatar;
    public String hostName;
    public SeatUser[] micSeats;
    public boolean isLocked;
    public int levelValue;
    public QuizQuestion hostInfo;
    public ScoreOptions richInfo;
    public boolean isMuted;
    public int maxMicCount;
    public long startTime;
    public String streamUrl;
    public String streamCode;
    public int streamState;
    public String pkName;
    public int pkScore;
    public int pkEnemyScore;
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
    public String bannerStatus;
    public int bannerIndex;
    public String bannerUrl;
    public String bannerLink;
    public String bannerIcon;
    public String coverTag;
    public String coverTagType;
    public String coverTagText;
    public List<LiveActivityListInfo> activities;
    public String ownerId;
    public String ownerName;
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
    public long closeTime;
    public String closeReason;
    public String closeHint;
    public int closeCode;
    public boolean isReplay;
    public int replayCount;
    public long replayDuration;
    public String replayUrl;
    public int replayStatus;
    public String clipTitle;
    public String clipUrl;
    public int clipCount;
}
