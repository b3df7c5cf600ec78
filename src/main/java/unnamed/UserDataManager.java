/*
 * A singleton, created on first use, that wraps the user-related ServerApi calls. Each method
 * sends a request, mostly for the current UserSession uid, and parses the reply through ApiClient.
 * It returns the parsed object, a boolean, or null or -1 on failure. Successful calls also copy
 * fields into shared state that screens read later: the static mall and profile caches, session
 * gold and flags, diamond, backUrl and the friend fields. Three listener fields let one screen
 * signal another through this shared instance; each holds one listener, and a new set replaces the
 * old one.
 */
package unnamed;

import com.qk.durian.gson.ApplyInfo;
import com.qk.durian.gson.BackPackInfo;
import com.qk.durian.gson.BlackListInfo;
import com.qk.durian.gson.EffectClass;
import com.qk.durian.gson.FollowListInfo;
import com.qk.durian.gson.FollowListNewInfo;
import com.qk.durian.gson.GoldCovertInfo;
import com.qk.durian.gson.LotteryInfo;
import com.qk.durian.gson.MeInfo;
import com.qk.durian.gson.MobileVerifyInfo;
import com.qk.durian.gson.MyMallInfo;
import com.qk.durian.gson.OrnamentsClass;
import com.qk.durian.gson.PayChargeListInfo;
import com.qk.durian.gson.SignInfo;
import com.qk.durian.gson.TaskListInfo;
import com.qk.durian.gson.UpdateBgInfo;
import com.qk.durian.gson.VoiceFriendInfo;

import java.util.List;

/**
 * 用户数据管理类
 */
public class UserDataManager extends CleanableModule {

    /**
     * Created by the first getInstance call and never reassigned elsewhere in this class.
     */
    private static UserDataManager instance;


    /**
     * Static mall caches filled only by fetchMall. They stay null until it succeeds once.
     */
    public static List<EffectClass> effectList;
    public static List<OrnamentsClass> ornamentsList;
    public static String ornaments;
    public static List<EffectClass> bubbleList;

    /**
     * Last successful fetchMeInfo result. convertGoldPoints and applyWithdraw write into it, so
     * fetchMeInfo must have succeeded before either is called.
     */
    public static MeInfo meInfo;
    /**
     * Starts as an empty string, is set by chooseBackground, and is reset to null by cleanUp.
     */
    public String backUrl = "";
    /**
     * Written by the sign, task, lottery, mall and mall-purchase calls, so it holds whichever of them
     * ran last.
     */
    public long diamond;
    /**
     * Filled by joinVoiceFriend from the reply data.
     */
    public String friendName;
    public String friendHead;
    public long friendId;
    public  interface ValueListener {
        void onValue(String value);
    }

    public  interface CompleteListener {
        void onComplete();
    }

    public  interface RefreshListener {
        void onRefresh();
    }

    /**
     * One listener each. A set call replaces the previous value, and nothing in this class clears
     * them.
     */
    public ValueListener valueListener = null;
    public CompleteListener completeListener = null;
    public RefreshListener refreshListener = null;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized UserDataManager getInstance() {
        if (instance == null) {
            instance = new UserDataManager();
        }
        return instance;
    }

    @Override
    protected void cleanUp() {
        // Only backUrl is reset. The static caches, diamond, the friend fields and the listeners
        // are kept.
        backUrl = null;
    }


    public void setOnValueListener(ValueListener listener) {
        valueListener = listener;
    }

    public void setOnCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }
    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public boolean bindPaymentAccount(String loginType, String code, boolean isRequest) {
        String result = ServerApi.bindPaymentAccount(UserSession.getUid(), loginType, code);
        // isRequest is passed to checkRcText unchanged.
        return ApiClient.checkRcText(result, isRequest);
    }
    public PayChargeListInfo fetchPayChargeList() {
        String result = ServerApi.syncChargeList(UserSession.getUid());
        PayChargeListInfo info = ApiClient.parseResult(PayChargeListInfo.class, result, false);
        if(info != null && info.isOK()) {
            // Session gold changes only on success. On failure null is returned and gold is left
            // as it was.
            UserSession.gold = info.gold;
            return info;
        }
        return null;
    }
    //我的页面信息
    public MeInfo fetchMeInfo() {
        String result = ServerApi.getMyInfo(UserSession.getUid());
        MeInfo info = ApiClient.parseResult(MeInfo.class, result, false);
        if (info != null && info.isOK()) {
            meInfo = info;
            UserSession.gold = info.gold;
            UserSession.authStatus = info.auth_state;
            UserSession.ifAgree = info.if_agree;
            UserSession.roomType = info.room_type;
            UserSession.showFriends = info.show_friends;
            UserSession.wealthLevel = info.wealth_level;
            return info;
        }
        return null;
    }

    public FollowListInfo fetchFollowList(long type) {
        String result = ServerApi.getFansList(UserSession.getUid(),type);
        FollowListInfo info = ApiClient.parseResult(FollowListInfo.class, result, false);
        if (info!= null && info.isOK()) {
            // An OK reply with a null or empty list is still returned, marked with setNoDate(true)
            // so callers can show an empty state.
            if (info.list == null || info.list.size() <= 0) {
                info.setNoDate(true);
            }
            return info;
        }
        return null;
    }

    public FollowListInfo fetchFollowListPage(long type,int page) {
        String result = ServerApi.getFollowList(UserSession.getUid(),page,type);
        FollowListInfo info = ApiClient.parseResult(FollowListInfo.class, result, false);
        if (info!= null && info.isOK()) {
            if (info.list == null || info.list.size() <= 0) {
                info.setNoDate(true);
            }
            return info;
        }
        return null;
    }

    public FollowListNewInfo fetchFollowListNew() {
        String result = ServerApi.getFollowListV201(UserSession.getUid());
        FollowListNewInfo info = ApiClient.parseResult(FollowListNewInfo.class, result, false);
        if (info!= null && info.isOK()) {
            // Marked empty only when both the regular list and online_list are null or empty.
            if ((info.list == null || info.list.size() <= 0) && (info.online_list ==null || info.online_list.size() <= 0) ) {
                info.setNoDate(true);
            }
            return info;
        }
        return null;
    }
    //我的粉丝
    public FollowListNewInfo fetchOnlineFollowList() {
        String result = ServerApi.getFansListV201(UserSession.getUid());
        FollowListNewInfo info = ApiClient.parseResult(FollowListNewInfo.class, result, false);
        if (info!= null && info.isOK()) {
            if ((info.list == null || info.list.size() <= 0) && (info.online_list ==null || info.online_list.size() <= 0) ) {
                info.setNoDate(true);
            }
            return info;
        }
        return null;
    }

    public String getMyMobile() {
        String result = ServerApi.getMyMobile(UserSession.getUid());
        if (ApiClient.checkRcText(result, true)) {
            // The number field of the reply data, or an empty string if the key is missing.
            return ApiClient.parseData(result).optString("number");
        }
        return null;
    }
    //黑名单列表
    public BlackListInfo fetchBlackList(long type) {
        String result = ServerApi.getBlackList(UserSession.getUid(),type);
        BlackListInfo info = ApiClient.parseResult(BlackListInfo.class, result, false);
        if (info!= null && info.isOK()) {
            if (info.list == null || info.list.size() <= 0) {
                info.setNoDate(true);
            }
            return info;
        }
        return null;
    }
    //金币兑换
    public GoldCovertInfo convertGoldPoints(int oType, long cGold) {
        String result = ServerApi.convertGold(UserSession.getUid(), oType,cGold);
        GoldCovertInfo info = ApiClient.parseResult(GoldCovertInfo.class, result, true);
        if (info != null && info.isOK()) {
            // oType picks which meInfo balance gets the new point value: 0 gift, 1 invite (which
            // also updates invite_point), 2 reward. Any other value changes none of them, but
            // session gold is still updated.
            switch (oType) {
                case 0: //礼物收入
                    meInfo.gift_point = info.point;
                    break;
                case 1: //邀请收入
                    meInfo.invite_withdraw_point = info.point;
                    meInfo.invite_point = info.invite_point;
                    break;
                case 2:
                    meInfo.reward_point = info.point;
                    break;
            }
            UserSession.gold = info.gold;
            return info;
        }
        return null;
    }
    //同步提现产品列表
    public ApplyInfo fetchApplyInfo(int type) {
        String result = ServerApi.syncWithdrawProduct(UserSession.getUid(), type);
        ApplyInfo info = ApiClient.parseResult(ApplyInfo.class, result, false);
        if (info != null && info.isOK()) {
            return info;
        }
        return null;
    }

    public GoldCovertInfo applyWithdraw(int oType, long cGold) {
        String result = ServerApi.applyWithdraw(UserSession.getUid(), oType,cGold);
        GoldCovertInfo info = ApiClient.parseResult(GoldCovertInfo.class, result, true);
        if (info != null && info.isOK()) {
            // Same oType mapping as convertGoldPoints, except that invite_point and session gold
            // are not touched.
            switch (oType) {
                case 0: //礼物收入
                    meInfo.gift_point = info.point;
                    break;
                case 1: //邀请收入
                    meInfo.invite_withdraw_point = info.point;
                    break;
                case 2:
                    meInfo.reward_point = info.point;
                    break;
            }
            return info;
        }
        return null;
    }
    //验证手机
    public long verifyMobile(String number,String code) {
        String result = ServerApi.verifyMobile(number,code);
        MobileVerifyInfo info = ApiClient.parseResult(MobileVerifyInfo.class, result, true);
        if (info!= null && info.isOK()) {
          // Returns the verified uid. Any failed or unparsed reply gives -1.
          return info.uid;
        }
        return -1;
    }

    public boolean updatePassword(long uid, String pwd, String pwdNew) {
        String result = ServerApi.updatePassword(uid, pwd,pwdNew);
        BaseResponse response = ApiClient.parseResult(BaseResponse.class, result, true);
        if (response!= null && response.isOK()) {
            return true;
        }
        return false;
    }

    public boolean resetPassword(String pwd, String pwdNew,String code) {
        return ApiClient.checkRcText(ServerApi.resetPassword(pwd,pwdNew,code), true);
    }

    //拉取背包
    public BackPackInfo fetchBackPack() {
        String result = ServerApi.getBackpack(UserSession.getUid());
        BackPackInfo info = ApiClient.parseResult(BackPackInfo.class, result, true);
        if (info!= null && info.isOK()) {
            return info;
        }
         return null;
    }

    public boolean useEffect(long type, int index) {
        String result = ServerApi.useEffect(UserSession.getUid(),type,index);
        return ApiClient.checkRcText(result, true);
    }

    public boolean useSuid(long type, int index) {
        String result = ServerApi.useSuid(UserSession.getUid(),type, index);
        return ApiClient.checkRcText(result, true);
    }

    public boolean useOrnaments(long type, int index) {
        String result = ServerApi.useOrnaments(UserSession.getUid(),type, index);
        return ApiClient.checkRcText(result, true);
    }

    public boolean chooseBubble(long type, int index) {
        String result = ServerApi.chooseBubble(UserSession.getUid(),type,index);
        return ApiClient.checkRcText(result, true);
    }

    public boolean submitCardState(long type, String lin, String userName) {
        String result = ServerApi.submitCardState(UserSession.getUid(), type, lin,userName);
        return ApiClient.checkRcText(result, true);
    }

    public boolean fetchMall() {
        String result = ServerApi.getMall(UserSession.getUid());
        MyMallInfo info = ApiClient.parseResult(MyMallInfo.class, result, true);
        if (info != null && info.isOK()) {
            effectList = info.effect_list;
            ornamentsList = info.ornaments_list;
            ornaments = info.ornaments;
            bubbleList = info.bubble_list;
            diamond = info.diamond;
            return true;
        }
        return false;
    }

    public boolean buyMall(int priceId, long effectId, int type) {
        String result = ServerApi.buyMall(UserSession.getUid(), priceId, effectId, type);
        PayChargeListInfo info = ApiClient.parseResult(PayChargeListInfo.class, result, true);
        if (info != null && info.isOK()) {
              // A type 1 purchase updates diamond. Every other type updates session gold.
              if (type == 1 ){
                  diamond = info.diamond;
              }else {
                  UserSession.gold = info.gold;
              }
            return true;
        }
        return false;
    }

    //加载背景
    public UpdateBgInfo fetchBackground() {
        String result = ServerApi.getBackgroundList(UserSession.getUid());
        UpdateBgInfo response = ApiClient.parseResult(UpdateBgInfo.class, result, true);
        if (response != null && response.isOK()) {
            return response;
        }
         return null;
    }

    public boolean chooseBackground(int type) {
        String result = ServerApi.chooseBackground(UserSession.getUid(),type);
        // backUrl is taken from the reply data before checkRcText runs, so it is overwritten
        // whatever the result.
        backUrl = ApiClient.parseData(result).optString("back_url");
        return ApiClient.checkRcText(result, true);
    }

 //签到
    public SignInfo fetchSignInfo() {
        String result = ServerApi.getSignInfo(UserSession.getUid());
        SignInfo info = ApiClient.parseResult(SignInfo.class, result, false);
        if(info != null && info.isOK()) {
            return info;
        }
        return null;
    }
    //签到领取钻石
    public boolean userSign() {
        String result = ServerApi.userSign(UserSession.getUid());
        // diamond is overwritten before the result check, the same way as getTaskReward below.
        diamond = ApiClient.parseData(result).optLong("diamond");
        return ApiClient.checkRcText(result, true);
    }
   //任务领取钻石
    public boolean getTaskReward(long tId) {
        String result = ServerApi.getTaskReward(UserSession.getUid(),tId);
        diamond = ApiClient.parseData(result).optLong("diamond");
        return ApiClient.checkRcText(result, true);
    }
//声友任务
    public TaskListInfo fetchTaskList( ) {
        String result = ServerApi.getTaskList(UserSession.getUid());
        TaskListInfo info = ApiClient.parseResult(TaskListInfo.class, result, true);
        if(info != null && info.isOK()) {
            diamond = info.diamond;
            return info;
        }
        return null;
    }
    //声友抽奖
    public LotteryInfo doLottery( ) {
        String result = ServerApi.doLottery(UserSession.getUid());
        LotteryInfo info = ApiClient.parseResult(LotteryInfo.class, result, true);
        if(info != null && info.isOK()) {
            diamond = info.diamond;
            return info;
        }
        return null;
    }

//查询好友信息
    public boolean joinVoiceFriend( String yqm ) {
        String result = ServerApi.joinVoiceFriend(UserSession.getUid(),yqm);
        // The reply data is parsed once per field, and all three fields are set before the result
        // check, whatever it returns.
        friendName = ApiClient.parseData(result).optString("name");
        friendHead = ApiClient.parseData(result).optString("head");
        friendId = ApiClient.parseData(result).optLong("friend_id");
        return ApiClient.checkRcText(result, true);
    }
    //请求声友网络
    public VoiceFriendInfo fetchVoiceFriend( ) {
        String result = ServerApi.getVoiceFriendInfo(UserSession.getUid());
        VoiceFriendInfo info = ApiClient.parseResult(VoiceFriendInfo.class, result, true);
        if(info != null && info.isOK()) {
            return info;
        }
        return null;
    }

    /**
     * Uses the same VoiceFriendInfo type as fetchVoiceFriend but a different endpoint. Null means
     * the reply failed or was not OK.
     */
    public VoiceFriendInfo fetchVoiceFriendRank( ) {
        String result = ServerApi.getMyFriends(UserSession.getUid());
        VoiceFriendInfo info = ApiClient.parseResult(VoiceFriendInfo.class, result, true);
        if(info != null && info.isOK()) {
           return info;
        }
        return null;
    }

}
