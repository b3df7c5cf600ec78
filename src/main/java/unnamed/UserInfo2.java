/*
 * Holds a user's full profile on top of BaseUserInfo and converts it to and from JSON.
 * parseFromJson fills it from the server's profile object. toJson writes either the full field set
 * or only the name-to-album subset, and saveToCache writes a separate set to MessageCounter, which
 * NameplateManager reads back through getCachedUserInfo. Relationship, room and fan fields are set
 * by NameplateManager.loadUserInfo, not by parseFromJson.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo2 extends BaseUserInfo implements Serializable{
    public int signType; // 签名类型
    public String voice; // 声音
    public int emoState; // 心情状态
    public String qq;
    public String wechat;
    public String note; // 签名

    public long charm; // 魅力值
    public long wealth; // 财富值
    public int charmLevel; // 魅力等级
    public int wealthLevel; // 财富等级
    public int fansCount; // 用户粉丝数
    public int followNum; // 用户关注数
    public String decorationUrl; // 装饰图标
    public String backUrl; // 背景图

    /**
     * These five fan fields are filled by NameplateManager.loadUserInfo, not by parseFromJson, and
     * neither toJson nor saveToCache writes them.
     */
    public boolean openDhFan;
    public int anchorType;
    public String fansName;
    public int fansNum;
    public boolean isDhFan;

    /**
     * 房间号
     */
    public int roomId;
    /**
     * 在那个房间
     */
    public int inRoomUid;
    /**
     * 是否更新过性别
     */
    public static boolean updateSex;
    /**
     * 聊天礼物
     */
    public ShopItem chatGift;
    /**
     * 是否在线
     */
    public boolean online;
    /**
     * 直播uid
     */
    public long liveUid;
    /**
     * 是否在房间内
     */
    public boolean inRoom;
    /**
     * 认证状态
     */
    public int authState;
    /**
     * 认证文案
     */
    public String authInfo;
    /**
     * 专属账号
     */
    public boolean isSole;


    public long suid; // 展示用ID
    public List<String> album; // 用户个人相册
    public int callCost; // 通话价格

    public int height; // 用户身高
    public String tone;
    /**
     * Written by toJson as "love_uid" but not read by parseFromJson.
     */
    public long loveUid;
    public int role; // 角色
    public List<LinkInfo> giftList;// 礼物栏


    /**
     * Set only when another user's profile is loaded; loading the logged-in user's own profile
     * leaves them unchanged.
     */
    public int followState;
    public int likeState;
    public int onlineState;
    public int blackState;
    /**
     * 可聊
     */
    public boolean canChat;
    /**
     * 可续聊
     */
    public boolean canChatAgain;
    /**
     * 等级
     */
    public int level;
    /**
     * 黑卡状态
     */
    public int blackCardState;
    /**
     * 声音时长
     */
    public int voiceDuration;

    /**
     * 音频地址
     */
    public String voiceUrl;
    /**
     * 主播等级
     */
    public int anchorLevel;
    /**
     * 封面
     */
    public int cover;


    /**
     * With showAll false, parseBaseInfo first fills the BaseUserInfo fields; true skips it.
     * Missing keys reset fields to the opt defaults (0, false, empty string) rather than keeping
     * old values.
     */
    public void parseFromJson(boolean showAll, JSONObject json) {
        if (!showAll) {
            parseBaseInfo(json);
        }

        suid = json.optLong("suid");
        cover = json.optInt("cover");
        // album is replaced only when the key holds an array; otherwise the previous list stays.
        JSONArray array = json.optJSONArray("album");
        if (array != null) {
            album = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                album.add(array.optString(i));
            }
        }
        voice = json.optString("voice");
        note = json.optString("note");
        height = json.optInt("height");
        emoState = json.optInt("emo_state");
        qq = json.optString("qq");
        wechat = json.optString("wechat");

        callCost = json.optInt("call_cost");
        blackCardState = json.optInt("blackcard_state");
        anchorLevel = json.optInt("anchor_level");
        decorationUrl = json.optString("decoration_url");
        backUrl = json.optString("back_url");

        // voiceUrl and voice both come from "voice", so they hold the same value after parsing.
        voiceUrl = json.optString("voice");
        tone = json.optString("tone");
        voiceDuration = json.optInt("voice_tms");
        // giftList is replaced only by a non-empty array; a non-object entry reaches
        // LinkInfo.parseJson as null through optJSONObject.
        JSONArray giftArray = json.optJSONArray("gift_list");
        if (giftArray != null) {
            int size = giftArray.length();
            if (size > 0) {
                giftList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject object = giftArray.optJSONObject(i);
                    LinkInfo item = new LinkInfo();
                    item.parseJson(object);
                    giftList.add(item);
                }
            }
        }

        signType = json.optInt("sign_type");
        level = json.optInt("level");
        // This timestamp is what NameplateManager.loadUserInfo sends as tms on the next request.
        timestamp = json.optLong("tms");

        charmLevel = json.optInt("charm_level");
        wealthLevel = json.optInt("wealth_level");
        fansCount = json.optInt("fans_num");
        followNum = json.optInt("flw_num");

        charm = json.optLong("charm");
        wealth = json.optLong("wealth");
    }

    /**
     * showAll false writes identity, member, timestamp and account fields plus the shared ones;
     * showAll true writes only name, birthday, gender, cover, note and album. Returns null if any
     * put throws.
     */
    public JSONObject toJson(boolean showAll) {
        try {
            JSONObject json = new JSONObject();
            if (!showAll) {
                json.put("uid", uid);
                json.put("head", head);

                JSONObject member = new JSONObject();
                // The three member fields are nested under one "member" object.
                member.put("mem_type", memberType);
                member.put("mem_level", memberLevel);
                member.put("mem_expire", memberExpire);
                json.put("member", member);

                json.put("type", type);
                json.put("tms", timestamp);

                json.put("suid", suid);
                json.put("love_uid", loveUid);
                json.put("call_cost", callCost);
                json.put("blackcard_state", blackCardState);
                json.put("anchor_level", anchorLevel);
                json.put("sign_type", signType);
                json.put("level", level);
                json.put("gift_list", giftArray());
            }
            json.put("name", name);
            json.put("birthday", birthday);
            json.put("gender", gender);
            json.put("cover", cover);
            json.put("note", note);

            // Empty or null URLs are dropped, so the written album can be shorter than the list;
            // with no album an empty array is written.
            JSONArray array = new JSONArray();
            if (album != null && album.size() > 0) {
                for (String url : album) {
                    if (!TextUtils.isEmpty(url)) {
                        array.put(url);
                    }
                }
            }
            json.put("album", array);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** giftList as the "gift_list" array that parseFromJson reads; empty when there are no gifts. */
    private JSONArray giftArray() throws JSONException {
        JSONArray array = new JSONArray();
        if (giftList != null) {
            for (LinkInfo gift : giftList) {
                array.put(gift.toJson());
            }
        }
        return array;
    }

    /**
     * Writes the key names parseFromJson reads, plus city, but no tms, tone, voice_tms,
     * decoration_url or back_url, so those are absent from the cached text.
     */
    public void saveToCache() {
        JSONObject json = new JSONObject();
        try {
            json.put("suid", suid);
            json.put("cover", cover);
            JSONArray array = new JSONArray();
            if (album != null && album.size() > 0) {
                for (String url : album) {
                    if (!TextUtils.isEmpty(url)) {
                        array.put(url);
                    }
                }
            }
            json.put("album", array);
            json.put("voice", voice);
            json.put("note", note);
            json.put("height", height);
            json.put("emo_state", emoState);
            json.put("qq", qq);
            json.put("wechat", wechat);

            json.put("call_cost", callCost);
            json.put("blackcard_state", blackCardState);
            json.put("anchor_level", anchorLevel);
            json.put("sign_type", signType);
            json.put("city", city);
            json.put("level", level);

            json.put("charm_level", charmLevel);
            json.put("wealth_level", wealthLevel);
            json.put("fans_num", fansCount);
            json.put("flw_num", followNum);
            json.put("charm", charm);
            json.put("wealth", wealth);
            json.put("gift_list", giftArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSONException, so the cache may hold only the keys put before the
        // failure.
        MessageCounter.save(this, json.toString());
    }
}
