/*
 * Holds home and ranking data fetched from the server in one process-wide singleton whose public
 * fields are shared by every caller. getHomeData parses the live list for a tab and, for tab 0,
 * also stores rank, banner and recommendation state and flags banner changes. The rank methods
 * return parsed results, and getRankList also caches the user's own level and points. It keeps one
 * listener per home tab, each replaced by its setter, and cleanUp clears the banner comparison
 * state and the uid list.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.durian.gson.BannerGsonInfo;
import com.qk.durian.gson.HomeBaseInfo;
import com.qk.durian.gson.HomeLiveInfo;
import com.qk.durian.gson.RankGiftInfo;
import com.qk.durian.gson.RankListInfo;
import com.qk.durian.gson.SoundRankInfo;

import java.util.List;

public class RankRepository extends CleanableModule {
    private static RankRepository instance;

    public List<BannerGsonInfo> banners;
    public List<HomeLiveInfo.HomeRankListClass> rankList;
    public List<String> uids;
    public List<HomeBaseInfo> recommendList = null;
    public boolean isSuper;
    public boolean bannerChanged;
    public String bannerJson;
    public long myPoint;
    public int myLevel;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RankRepository getInstance() {
        if (instance == null) {
            instance = new RankRepository();
        }
        return instance;
    }

    @Override
    protected void cleanUp() {
        // Afterwards the next tab-0 fetch with a non-empty banner list has nothing to compare
        // against and flags a change again.
        bannerJson = null;
        bannerChanged = false;
        uids = null;
    }

    /**
     * Each field holds at most one listener; a later setter call replaces the earlier one.
     */
    public TabZeroListener tabZeroListener;
    public TabFiveListener tabFiveListener;
    public TabOneListener tabOneListener;
    public TabTwoListener tabTwoListener;
    public TabThreeListener tabThreeListener;
    public PlaceholderListener placeholderListener;
    public TabFourListener tabFourListener;

    public interface TabZeroListener {
        void onTabZero(int currentTab);
    }

    public void setTabZeroListener(TabZeroListener tabZeroListener) {
        this.tabZeroListener = tabZeroListener;
    }

    public interface TabFiveListener {
        void onTabFive(int currentTab);
    }

    public void setTabFiveListener(TabFiveListener tabFiveListener) {
        this.tabFiveListener = tabFiveListener;
    }

    public interface TabOneListener {
        void onTabOne(int currentTab);
    }

    public void setTabOneListener(TabOneListener tabOneListener) {
        this.tabOneListener = tabOneListener;
    }

    public interface TabTwoListener {
        void onTabTwo(int currentTab);
    }

    public void setTabTwoListener(TabTwoListener tabTwoListener) {
        this.tabTwoListener = tabTwoListener;
    }

    public interface TabThreeListener {
        void onTabThree(int currentTab);
    }

    public void setTabThreeListener(TabThreeListener tabThreeListener) {
        this.tabThreeListener = tabThreeListener;
    }

    public interface PlaceholderListener {
    }

    public void setPlaceholderListener(PlaceholderListener placeholderListener) {
        this.placeholderListener = placeholderListener;
    }

    public interface TabFourListener {
        void onTabFour(int position);
    }

    public void setTabFourListener(TabFourListener tabFourListener) {
        this.tabFourListener = tabFourListener;
    }

    /**
     * Returns null when parsing fails or the server reports failure, and a possibly empty list
     * otherwise; isSuper is updated for every tab.
     */
    public ApiResultList<HomeBaseInfo> getHomeData(int tab, String api) {
        HomeLiveInfo result = ApiClient.parseResult(HomeLiveInfo.class, ServerApi.getLiveList(UserSession.getUid(), tab, api), false);
        ApiResultList<HomeBaseInfo> listResult = new ApiResultList<>();
        if (result != null && result.isOK()) {
            isSuper = result.is_super;
            if (tab == 0) {
                rankList = result.rank_list;
                banners = result.banner_list;
                // The raw banner_list array is kept as text so the next fetch can detect a change
                // by string comparison; a missing key gives null, which never flags a change.
                String json = result.getData().optJSONArray("banner_list") != null ? result.getData().optJSONArray("banner_list").toString() : null;
                if (!TextUtils.isEmpty(json) && (TextUtils.isEmpty(bannerJson) || !json.equals(bannerJson))) {
                    bannerChanged = true;
                    bannerJson = json;
                }
                // recommendList is kept only with three or more entries, which is what lets
                // HomeFragment count its first three rows as one block. Shorter lists still go
                // into the result, but the field becomes null. Example: two recommended and five
                // hot rows give a seven-row list and a null recommendList.
                if (result.recommend_list != null && result.recommend_list.size() >= 3) {
                    recommendList = result.recommend_list;
                    listResult.addAll(result.recommend_list);
                } else {
                    recommendList = null;
                    if (result.recommend_list != null)
                        listResult.addAll(result.recommend_list);
                }
                // Result order is recommended rows first, then hot rows.
                if (result.hot_list != null && result.hot_list.size() > 0) {
                    listResult.addAll(result.hot_list);
                }
                listResult.setNoDate(false);
            } else {
                // Other tabs return only live rows; uids is replaced only by a non-empty list, so
                // an empty reply keeps the previous one.
                if (result.live_list != null && result.live_list.size() > 0)
                    listResult.addAll(result.live_list);
                if (result.uids != null && result.uids.size() > 0)
                    uids = result.uids;
            }
        } else
            return null;
        return listResult;
    }

    public RankListInfo getRankList(int type, int page) {
        RankListInfo result = ApiClient.parseResult(RankListInfo.class, ServerApi.getRankList(UserSession.getUid(), type, page), false);
        new ApiResultList<>();
        if (result != null && result.isOK()) {
            // The user's own level and points are cached from every successful page request.
            myLevel = result.my_level;
            myPoint = result.my_point;
        } else
            return null;
        return result;
    }

    public RankGiftInfo getRankGift(int type, int page) {
        RankGiftInfo result = ApiClient.parseResult(RankGiftInfo.class, ServerApi.getGiftRank(UserSession.getUid(), type, page), false);
        // Null when parsing fails or the result is not OK; otherwise the parsed object is returned
        // as is.
        if (result != null && result.isOK()) {
        } else {
            return null;
        }
        return result;
    }

    public SoundRankInfo getSoundRank(int type) {
        SoundRankInfo result = ApiClient.parseResult(SoundRankInfo.class, ServerApi.getSoundRank(UserSession.getUid(), type), false);
        // Same rule as getRankGift: null on a failed or not-OK result, otherwise the parsed
        // object.
        if (result != null && result.isOK()) {
        } else {
            return null;
        }
        return result;
    }

}
