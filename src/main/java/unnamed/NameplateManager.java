/*
 * Apart from getUserInfo, bindUserInfoLongClick and cleanUp, each method sends one ServerApi
 * request and checks it with ApiClient.checkRcText or parseResult. It turns the data into a
 * UserInfo2, a typed result, a string or a primitive, with a fixed fallback (false, 0, null or
 * empty string) on failure. loadUserInfo is the main path: it starts from a passed or cached
 * UserInfo2 and sends its timestamp. It then copies relationship and room fields, parses the
 * "profile" object and writes it to the MessageCounter cache that getUserInfo reads.
 * bindUserInfoLongClick runs getDeviceInfo through ThreadPool and posts the text back to the UI
 * thread as a dialog.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.GoldCovertInfo;
import com.qk.durian.gson.SoundTipInfo;
import com.qk.durian.gson.ThawTipInfo;
import com.qk.durian.gson.VoiceCardInfo;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息管理和提交(建立用户信息缓存)
 */
public class NameplateManager extends CleanableModule {
    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
     * create only one.
     */
    private static NameplateManager instance;
    /**
     * Set by requestUpdate from the response's "update_sex"; separate from the static
     * UserInfo2.updateSex that loadUserInfo sets.
     */
    public boolean updateSex;
    public boolean flag;

    public static synchronized NameplateManager getInstance() {
        if (instance == null) {
            instance = new NameplateManager();
        }
        return instance;
    }

    /**
     * Reads only the MessageCounter cache with no network call, returning what saveToCache last
     * stored for this uid; the result may be null, as loadUserInfo allows.
     */
    public UserInfo2 getUserInfo(long uid) {
        UserInfo2 userInfo = MessageCounter.getCachedUserInfo(uid);
        return userInfo;
    }

    /**
     * 获取用户信息
     */
    public boolean loadUserInfo(long uid, UserInfo2 root) {
        // tms stays 0 when there is neither a passed nor a cached object, so the request carries
        // no prior timestamp. A passed root is filled in place; when null is passed, the filled
        // object reaches callers only through the cache written below.
        long tms = 0;
        if (root != null) {
            tms = root.timestamp;
        } else {
            root = MessageCounter.getCachedUserInfo(uid);
            if (root != null) {
                tms = root.timestamp;
            } else {
                root = new UserInfo2();
            }
        }

        String resp = ServerApi.getProfile(UserSession.getUid(), uid, tms);

        // On a failed check root is left untouched and false is returned.
        boolean result = ApiClient.checkRcText(resp, true);
        if (result) {
            JSONObject json = ApiClient.parseData(resp);
            try {
                // 如果不是请求自己的信息
                if (uid != UserSession.getUid()) {
                    root.followState = json.optInt("flw_state");
                    root.likeState = json.optInt("like_state");
                    root.onlineState = json.optInt("online_state");
                    root.blackState = json.optInt("black_state");
                    root.canChat = json.optBoolean("can_chat");
                    // Both flags come from the same "can_chat" key, so canChatAgain equals canChat
                    // after every successful parse.
                    root.canChatAgain = json.optBoolean("can_chat");
                }

                // chatGift is replaced only when the key exists; otherwise the previous gift
                // stays.
                if (json.has("chat_gift")) {
                    root.chatGift = new ShopItem(json.getJSONObject("chat_gift"));
                }

                root.online = json.optBoolean("is_online");
                root.liveUid = json.optInt("live_uid");
                root.inRoom = json.optBoolean("is_in_room");

                root.authState = json.optInt("auth_state");
                root.authInfo = json.optString("auth_info");
                root.isSole = json.optBoolean("is_sole");

                root.anchorType = json.optInt("anchor_type");
                root.fansName = json.optString("fans_name");
                root.fansNum = json.optInt("fans_num");
                root.openDhFan = json.optBoolean("open_dhfan");
                root.isDhFan = json.optBoolean("is_dhfan");
                root.roomId = json.optInt("room_id");
                root.inRoomUid = json.optInt("in_room_uid");
                // Writes the static UserInfo2.updateSex shared by all instances, not a field of
                // root.
                UserInfo2.updateSex = json.optBoolean("update_sex");
                root.role = json.optInt("role");


                // giftList is replaced only by a non-empty array; an empty or missing "gift_list"
                // keeps the previous list. getJSONArray and getJSONObject throw on wrong types,
                // which lands in the catch below.
                if (json.has("gift_list")) {
                    JSONArray giftArray = json.getJSONArray("gift_list");
                    int size = giftArray.length();
                    if (size > 0) {
                        root.giftList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = giftArray.getJSONObject(i);
                            LinkInfo item = new LinkInfo();
                            item.parseJson(object);
                            root.giftList.add(item);
                        }
                    }
                }

                // parseFromJson(false, …) also runs parseBaseInfo, and saveToCache runs only here,
                // so a response without "profile" updates root in memory but not the cache.
                if (json.has("profile")) {
                    JSONObject object = json.getJSONObject("profile");
                    root.parseFromJson(false, object);

                    root.saveToCache();
                }
            } catch (JSONException e) {
                // Fields set before the failing line stay set on root; only the return value
                // reports the failure.
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    /**
     * 更新用户信息
     */
    public long requestUpdate(JSONObject json, boolean check) {
        // Returns the server's new "tms" on success and 0 on any other failure. With check false,
        // rc -1001, -80205 and -80202 are returned as-is before the generic check, e.g. rc -80205
        // returns -80205 without calling checkRcText.
        long result = 0;
        String resp = ServerApi.updateProfile(UserSession.getUid(), json, check);
        if (!check) {
            int rc = ApiClient.parseRc(resp);
            if (rc == -1001) {
                return -1001;
            } else if (rc == -80205) {
                return -80205;
            } else if (rc == -80202) {
                return -80202;
            }
        }
        boolean status = ApiClient.checkRcText(resp, true);
        if (status) {
            JSONObject object = ApiClient.parseData(resp);
            // Kept on the singleton so it can be read after the update returns.
            this.updateSex = object.optBoolean("update_sex");

            result = object.optLong("tms");
        }

        return result;
    }

    /**
     * 获取他人资料
     */
    public BaseUserInfo2 getProfile(long uid, long targetUid) {
        // Returns null when the check fails or readJson throws, otherwise a BaseUserInfo2 filled
        // from the data object.
        BaseUserInfo2 profile = null;

        String resp = ServerApi.getLiveProfile(uid, UserSession.getUid(), targetUid);
        boolean status = ApiClient.checkRcText(resp, true);
        if (status) {
            try {
                JSONObject object = ApiClient.parseData(resp);
                profile = new BaseUserInfo2();
                profile.readJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
                profile = null;
            }
        }

        return profile;
    }

    /**
     * 获取用户手机上线信息
     */
    public String getDeviceInfo(long uid) {
        // Builds one labelled line per device field, or returns null when the check fails;
        // bindUserInfoLongClick then shows no dialog.
        String info = null;

        String resp = ServerApi.getMobileInfo(UserSession.getUid(), uid);

        boolean status = ApiClient.checkRcText(resp, true);
        if (status) {
            JSONObject object = ApiClient.parseData(resp);
            StringBuffer sb = new StringBuffer();
            sb.append("用户类型：" + object.optString("user") + "\n");

            sb.append("操作系统：");
            // ct 2 and 3 write a platform name, 1 writes nothing, and any other value is written
            // as its number; the "os" value follows after a space in every case.
            int ct = object.optInt("ct");
            switch (ct) {
                case 2:
                    sb.append("Android");
                    break;
                case 3:
                    sb.append("WinPhone");
                    break;
                case 1:

                    break;
                default:
                    sb.append(ct);
                    break;
            }
            sb.append(" " + object.opt("os") + "\n");

            sb.append("应用版本：" + object.optString("version") + "\n");
            sb.append("来源渠道：" + object.optString("channel") + "\n");
            sb.append("当前渠道：" + object.optString("cur_channel") + "\n");
            // live_ct 1 shows PC plus the "pccv" value; any other value, including a missing key
            // read as 0, shows phone.
            int liveCt = object.optInt("live_ct");
            if (liveCt == 1) {
                sb.append("直播设备：PC " + object.optString("pccv") + "\n");
            } else {
                sb.append("直播设备：手机\n");
            }
            sb.append("手机型号：" + object.optString("device") + "\n");
            sb.append("屏幕宽高：" + object.optString("screen") + "\n");
            sb.append("运营商名：" + object.optString("operator") + "\n");
            sb.append("网络模式：" + object.optString("net"));

            info = sb.toString();
        }

        return info;
    }

    /**
     * The listener is attached only if the user is logged in when this is called; logging in later
     * does not add it.
     */
    public void bindUserInfoLongClick(final MyActivity activity, View view, final long uid, final String title) {
        if (UserSession.isLogin()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows a progress text at once, then queries on a ThreadPool thread because
                    // getDeviceInfo waits for the server reply.
                    UiUtils.sendText((MyActivity) activity, null, "正在查询...");
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String info = getDeviceInfo(uid);
                                UiUtils.triggerAltAction(activity);
                                // The dialog is built on the UI thread, so the result is posted
                                // back through runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (info != null) {
                                                String formatTitle = TextUtils.isEmpty(title) ?
                                                        "用户详情" : title;

                                                // Inside ProfileActivity the button gets no click
                                                // listener; elsewhere it is labelled to view the
                                                // profile and opens the user's live room through
                                                // Navigator.openLiveRoom.
                                                ConfirmDialog dialog = new ConfirmDialog(activity,
                                                        true,
                                                        formatTitle,
                                                        info,
                                                        activity instanceof ProfileActivity ?
                                                                "知道了" : "查看资料",
                                                        activity instanceof ProfileActivity ?
                                                                null : new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Navigator.openLiveRoom(activity, uid, 1);
                                                            }
                                                        }, true);
                                                // The title copies itself on tap only when a
                                                // non-empty title was passed; the fallback title
                                                // gets no listener.
                                                if (!TextUtils.isEmpty(title)) {
                                                    dialog.findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            KeyboardUtils.copyText(activity, title, true);
                                                        }
                                                    });
                                                }
                                                dialog.setStyle(3);
                                                dialog.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returning false leaves the long press unconsumed, so the view's other touch
                    // handling still runs.
                    return false;
                }
            });
        }
    }


    /**
     * null covers both an unparseable response and one whose isOK is false; the sound-tip,
     * voice-card and thaw-tip getters follow the same pattern.
     */
    public GoldCovertInfo getRoom(long uid) {
        GoldCovertInfo info = ApiClient.parseResult(GoldCovertInfo.class,
                ServerApi.getRoom(uid), false);
        return info != null && info.isOK() ? info : null;
    }

    /**
     * 上传相册图片
     */
    public String uploadAlbumImage(File file) {
        // Returns an empty string on failure and shows a toast asking to resubmit, so callers test
        // with TextUtils.isEmpty rather than null.
        String url = "";

        String response = ServerApi.uploadFile(3, file, "album.jpg", 0);
        if (ApiClient.checkRcText(response, false)) {
            JSONObject jsonObject = ApiClient.parseData(response);
            url = jsonObject.optString("url");
        }

        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("图片上传失败，请重新提交");
        }
        return url;
    }

    public SoundTipInfo getSoundTipInfo(long uid) {
        SoundTipInfo info = ApiClient.parseResult(SoundTipInfo.class, ServerApi.getSoundTip(uid), false);
        return info != null && info.isOK() ? info : null;
    }

    public VoiceCardInfo getVoiceCardInfo(long uid) {
        VoiceCardInfo info = ApiClient.parseResult(VoiceCardInfo.class,
                ServerApi.getVoiceCard(UserSession.getUid(), uid),
                false);
        return info != null && info.isOK() ? info : null;
    }

    public boolean updateVoice(String voiceUrl, long voiceDuration) {
        String resp = ServerApi.updateVoice(UserSession.getUid(), voiceUrl, voiceDuration);
        return ApiClient.checkRcText(resp, true);
    }

    public ThawTipInfo getThawTipInfo(long uid, int gender) {
        ThawTipInfo info = ApiClient.parseResult(ThawTipInfo.class,
                ServerApi.getThawTip(UserSession.getUid(), uid, gender),
                true);
        return info != null && info.isOK() ? info : null;
    }

    /**
     * 获取正在玩的房间
     */
    public int getInRoomId() {
        // 0 stands for both "not in a room" and "request failed".
        int roomId = 0;

        String resp = ServerApi.getUserInRoom(UserSession.getUid());
        if (ApiClient.checkRcText(resp, false)) {
            JSONObject object = ApiClient.parseData(resp);
            roomId = object.optInt("in_room_id");
        }

        return roomId;
    }

    /**
     * 判断用户是否在线
     */
    public boolean isOnline(long uid) {
        // Same getUserInRoom request as getInRoomId but for any uid, reading "is_online"; false
        // also covers a failed request.
        boolean online = false;

        String resp = ServerApi.getUserInRoom(uid);
        if (ApiClient.checkRcText(resp, false)) {
            JSONObject object = ApiClient.parseData(resp);
            online = object.optBoolean("is_online");
        }

        return online;
    }

    /**
     * Nothing is released here; the flags on the singleton persist.
     */
    @Override
    public void cleanUp() {
    }
}
