/*
 * Wraps each server endpoint in a static method that turns its Java arguments into one JSON
 * request and returns the raw response text without parsing it. Nearly every method starts from
 * the object returned by ApiClient.buildVersionInfo(), adds its own keys, and passes that object
 * with a relative path to ApiClient.get or ApiClient.post; uploadFile goes through HttpHelper
 * instead. Most methods catch every exception, print it and return their starting value, which is
 * an empty string or, for a block of methods, null. The password calls share passwordSalt and
 * ClientSession's encryption. The register and login calls sign their fields with a server time
 * read from ClientSession.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /**
     * Public and not final, so any code can reassign it. Each salted hash below (login type 5,
     * resetPassword, updatePassword) reads the value current at call time, so changing it changes
     * every derived password string from then on.
     */
    public static String passwordSalt = "PASSWORD_SALT";
    /**
     * Log tag used by the debug output in reportUserActivity and shortenSinaUrl.
     */
    private static final String TAG = "adh";

    /**
     * Asks the server for a verification code for a phone number, passing type through unchanged,
     * and uses the get path rather than post. Like the methods after it, the response is assigned
     * only after both puts and the request succeed, so any exception leaves the empty string as
     * the result.
     */
    public static String requestVcode(String number, int type) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("phone", number);
            json.put("type", type);
            stream = ApiClient.get("system/get_vcode", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends the fields for a new account and signs them. unionid is added only when it is
     * non-empty. bind_phone, bind_pwd and vcode are added together only when bindphone is
     * non-empty, so without a bind phone bindpwd and vcode are dropped. pwd is placed in the
     * request exactly as passed in.
     */
    public static String register(int type, String phone, String pwd, String unionid, String bindphone,
                                  String bindpwd, String name, String srcHead,
                                  String head, String birthday, int gender, String vcode) {
        // ctime is read once, before the JSON is built, so the value sent as ctime and the value
        // mixed into encrypted_key are identical. Reading the clock a second time could make the
        // two fields disagree.
        final long ctime = ClientSession.getInstance().getServerTime();
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("type", type);
            json.put("phone", phone);
            json.put("pwd", pwd);
            if (!TextUtils.isEmpty(unionid))
                json.put("unionid", unionid);
            if (!TextUtils.isEmpty(bindphone)) {
                json.put("bind_phone", bindphone);
                json.put("bind_pwd", bindpwd);
                json.put("vcode", vcode);
            }
            json.put("name", name);
            json.put("src_head", srcHead);
            json.put("head", head);
            json.put("birthday", birthday);
            json.put("gender", gender);
            // The channel comes from AppConfig at call time, not from an argument.
            json.put("channel", AppConfig.getChannel());
            json.put("ctime", ctime);
            // The key is the hash of a plain string concatenation in this order: HTTP key, phone,
            // pwd, the literal "2", the app version name, and ctime written in decimal. For
            // example, phone "123", pwd "abc", version "1.0" and ctime 1700 give httpKey +
            // "123abc21.01700". Any of these fields changed after this line would no longer match
            // the key.
            json.put("encrypted_key",
                    HashUtil.hash(ApiClient.getHttpKey() + phone + pwd + "2" + DeviceInfo.versionName + ctime));
            stream = ApiClient.get("register/register", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Logs in with an account string act and a credential passEnc. Only when tp is 5 does this
     * method transform passEnc itself. For every other tp the string is sent and signed exactly as
     * supplied. unionid is optional and is added only when non-empty.
     */
    public static String login(int tp, String act, String passEnc, String unionid, boolean auto) {
        // As in register, a single server-time reading feeds both the ctime field and the
        // signature.
        final long ctime = ClientSession.getInstance().getServerTime();
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            // The replaced passEnc is what goes into pass_enc and into the encrypted_key hash
            // below, so the signature covers the transformed value, not the raw input. Order
            // matters: the salt is appended before hashing, and the hash, not the plain text, is
            // what gets encrypted.
            if (tp == 5) {
                passEnc = HashUtil.hash(passEnc + passwordSalt);
                passEnc = ClientSession.getInstance().encrypt(passEnc, true);
            }

            json.put("act", act);
            json.put("type", tp);
            json.put("pass_enc", passEnc);
            json.put("auto", auto);
            json.put("ctime", ctime);
            if (!TextUtils.isEmpty(unionid))
                json.put("unionid", unionid);
            // new_ver is fixed at 1 on every login request.
            json.put("new_ver", 1);
            // Same signing scheme as register, with act in place of phone and the possibly
            // transformed passEnc in place of pwd.
            json.put("encrypted_key",
                    HashUtil.hash(ApiClient.getHttpKey() + act + passEnc + "2" + DeviceInfo.versionName + ctime));
            stream = ApiClient.get("login/login", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Posts only the uid, on top of the version info.
     */
    public static String logout(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("login/logout", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Resets a password with a verification code. The new password goes through the same salt,
     * hash and encrypt steps as login type 5 and updatePassword, so all three paths send the same
     * form. These two steps run before the try block, so an exception from HashUtil or
     * ClientSession is not caught here and reaches the caller.
     */
    public static String resetPassword(String number, String vcode, String pwd) {
        String passEnc = HashUtil.hash(pwd + passwordSalt);
        passEnc = ClientSession.getInstance().encrypt(passEnc, true);
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("phone", number);
            json.put("vcode", vcode);
            json.put("pwd", passEnc);
            stream = ApiClient.post("login/fpwd_submit_newpwd", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String searchRecords(long uid, String keyWords, int page, int size) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("keyword", keyWords);
            json.put("type", page);
            json.put("page", size);
            stream = ApiClient.post("record/search", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * desUid is sent under the key tms, not under a uid key.
     */
    public static String getPopupRecommend(long desUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("tms", desUid);
            stream = ApiClient.post("live/popup_recommend", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * keyWord is sent as the value of uids as one string; it is not split or validated here.
     */
    public static String getLiveList(long uid, int type, String keyWord) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", type);
            json.put("uids", keyWord);
            stream = ApiClient.post("live/get_live_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }


    /**
     * Binds a payment account. payAccount and name fill the two account keys shown, next to uid.
     */
    public static String bindPaymentAccount(long uid, String payAccount, String name) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("alipay", payAccount);
            json.put("aliname", name);
            stream = ApiClient.post("me/bind_payment_account", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * type is fixed at 1, and the path carries its own v300 segment, so changing the version here
     * means changing the path string.
     */
    public static String getMyInfo(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", 1);
            stream = ApiClient.post("me/v300/get_my_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * The second argument is a long that is sent under tms, as in several other list calls in this
     * class (follow, black list, profile, kick list, live gifts).
     */
    public static String getFansList(long uid, long keyWords) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("tms", keyWords);
            stream = ApiClient.post("me/get_fans_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * type is passed through unchanged, and desUid is sent under tms, next to uid.
     */
    public static String getFollowList(long uid, int type, long desUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", type);
            json.put("tms", desUid);
            stream = ApiClient.post("record/get_follow_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Asks the v201 follow-list path with only the uid; getFansListV201 below does the same for
     * fans but keys the uid as src_uid.
     */
    public static String getFollowListV201(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("record/v201/get_follow_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }


    public static String getFansListV201(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            stream = ApiClient.post("me/v201/get_fans_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * The backpack, mall and background calls key the user as src_uid rather than uid.
     */
    public static String getBackpack(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            stream = ApiClient.post("me/get_backpack", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * The second long is sent as effect_id, not as a user id, and isAct goes out as is_act.
     * useSuid and useOrnaments below have the same three-field shape and differ only in the id key
     * and the path.
     */
    public static String useEffect(long srcUid, long desUid, int isAct) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("effect_id", desUid);
            json.put("is_act", isAct);
            stream = ApiClient.post("me/use_effect", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String useSuid(long srcUid, long desUid, int isAct) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("suid", desUid);
            json.put("is_act", isAct);
            stream = ApiClient.post("me/use_suid", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String useOrnaments(long srcUid, long desUid, int isAct) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("ornaments_id", desUid);
            json.put("is_act", isAct);
            stream = ApiClient.post("me/use_ornaments", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String getMall(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            stream = ApiClient.post("me/get_mall", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as type, goodsId as goods_id, and way is passed through unchanged.
     */
    public static String buyMall(long uid, int cat, long goodsId, int way) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("type", cat);
            json.put("goods_id", goodsId);
            json.put("way", way);
            stream = ApiClient.post("me/buy_mall", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String getBackgroundList(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            stream = ApiClient.post("me/get_background_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * id is sent as back_id.
     */
    public static String chooseBackground(long uid, int id) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("back_id", id);
            stream = ApiClient.post("me/choose_background", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //sign
    public static String getSignInfo(long uid) {
        // Reads sign-in state for uid; userSign below posts the same uid-only body to the path
        // that performs the sign-in.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/get_sign_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String userSign(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/user_sign", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //task
    public static String getTaskList(long uid) {
        // Lists tasks for uid; getTaskReward below claims one by sending taskId under id.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/get_task_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String getTaskReward(long uid, long taskId) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("id", taskId);
            stream = ApiClient.post("me/get_task_reward", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Posts only the uid.
     */
    public static String doLottery(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/do_lottery", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as type and pid as point, on the v220 path.
     */
    public static String convertGold(long uid, int cat, long pid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", cat);
            json.put("point", pid);
            stream = ApiClient.post("me/v220/convert_gold", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //real name auth
    public static String faceAuth(long uid, String id, String userName, String payAccount, String code) {
        // stream starts as null here and in every method from this one through submitCardState, so
        // a failed call returns null instead of an empty string and callers must handle both.
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("id_number", id);
            json.put("name", userName);
            // The payAccount argument fills the phone key.
            json.put("phone", payAccount);
            json.put("code", code);
            stream = ApiClient.post("me/face_auth", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //face auth
    public static String submitAuth(long uid, String image, String img1, String img2, boolean live) {
        // image is sent as delta, img1 as image_best, img2 as image_env, and live as a boolean.
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("delta", image);
            json.put("image_best", img1);
            json.put("image_env", img2);
            json.put("live", live);
            stream = ApiClient.post("me/submit_auth", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //withdraw
    public static String applyWithdraw(long uid, int account, long rmb) {
        // account is sent as type and rmb as product_id, on the v300 path.
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", account);
            json.put("product_id", rmb);
            stream = ApiClient.post("me/v300/apply_withdraw", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cardKey is sent under the key yqm, on the v300 path.
     */
    public static String joinVoiceFriend(long uid, String cardKey) {
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("yqm", cardKey);
            stream = ApiClient.post("me/v300/join_voice_friend", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String getVoiceFriendInfo(long uid) {
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/get_voice_friend_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Posts only the uid; note the path segment is get_my_friend.
     */
    public static String getMyFriends(long uid) {
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/get_my_friend", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * id is sent as bubble_id and act as is_act, with the user keyed as src_uid.
     */
    public static String chooseBubble(long srcUid, long id, int act) {
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("bubble_id", id);
            json.put("is_act", act);
            stream = ApiClient.post("me/choose_bubble", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * id is sent as card_id and the two image strings as pic1 and pic2.
     */
    public static String submitCardState(long uid, long id, String img1, String img2) {
        String stream = null;
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("card_id", id);
            json.put("pic1", img1);
            json.put("pic2", img2);
            stream = ApiClient.post("me/submit_card_state", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Targets either one user or a batch. When uidList is null only des_uid is sent; otherwise
     * only des_uid_list is sent and desUid is ignored. type is passed through.
     */
    public static String followOrLike(long srcUid, long desUid, JSONArray uidList, int type) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            if (uidList == null) {
                json.put("des_uid", desUid);
            } else {
                json.put("des_uid_list", uidList);
            }
            json.put("type", type);
            stream = ApiClient.post("useraction/follow_or_like", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * The boolean is mapped to a numeric type: true sends 1 and false sends 2.
     */
    public static String blackUser(long uid, long desUid, boolean isBlack) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", desUid);
            json.put("type", isBlack ? 1 : 2);
            stream = ApiClient.post("useraction/black", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as scene and backId is always put. The other optional fields each have their own
     * test below, so callers can leave any of them at their empty or zero value to omit it.
     */
    public static String superAction(long srcUid, long desUid, int cat, int type, String content, int hours, long commentId, String backId, String id) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("scene", cat);
            json.put("type", type);
            json.put("back_id", backId);
            if (!TextUtils.isEmpty(content))
                json.put("reason", content);
            // Any non-zero hours adds forbid_time, negative values included; only exactly 0 omits
            // it.
            if (hours != 0)
                json.put("forbid_time", hours);
            // commentId is added only when positive, so 0 and negatives are both treated as
            // absent.
            if (commentId > 0)
                json.put("comment_id", commentId);
            // id is added only when non-empty.
            if (!TextUtils.isEmpty(id))
                json.put("id", id);
            stream = ApiClient.post("useraction/super_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as type, type as src, and chatArrays as the nested chat_record array.
     */
    public static String reportChat(long srcUid, long desUid, int cat, int type, JSONArray chatArrays) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("type", cat);
            json.put("src", type);
            json.put("chat_record", chatArrays);
            stream = ApiClient.post("record/report", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * number goes out under number and vcode under code, next to uid.
     */
    public static String bindMobile(long uid, String number, String vcode) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("number", number);
            json.put("code", vcode);
            stream = ApiClient.post("me/bind_my_mobile", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String getMyMobile(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("me/get_my_mobile", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * keyWords is a long sent under tms.
     */
    public static String getBlackList(long uid, long keyWords) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("tms", keyWords);
            stream = ApiClient.post("setting/get_black_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Changes a password. Both passwords get the salt, hash and encrypt treatment, and type is
     * fixed at 1.
     */
    public static String updatePassword(long uid, String oldPwd, String newPwd) {
        String stream = "";
        try {
            // An empty or null oldPwd skips the transform and is put as given, so a flow without
            // an old password still sends new_pwd in the usual form.
            if (!TextUtils.isEmpty(oldPwd)) {
                oldPwd = HashUtil.hash(oldPwd + passwordSalt);
                oldPwd = ClientSession.getInstance().encrypt(oldPwd, true);
            }
            newPwd = HashUtil.hash(newPwd + passwordSalt);
            newPwd = ClientSession.getInstance().encrypt(newPwd, true);
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("old_pwd", oldPwd);
            json.put("new_pwd", newPwd);
            json.put("type", 1);
            stream = ApiClient.post("setting/update_pwd", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends phone and code with no uid.
     */
    public static String verifyMobile(String number, String vcode) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("phone", number);
            json.put("code", vcode);
            stream = ApiClient.post("setting/mobile_verify", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Posts only the uid.
     */
    public static String syncChargeList(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("pay/sync_charge_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Creates an order: uid is sent as src_uid and targetUid as des_uid, so the payer and the
     * recipient can differ; product_type, pid and pay_type are passed through unchanged.
     */
    public static String generateOrderId(long uid, int product_type, long pid, long targetUid, int payType) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            json.put("product_type", product_type);
            json.put("pid", pid);
            json.put("pay_type", payType);
            stream = ApiClient.post("pay/generate_order_id", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as type, on the v220 path.
     */
    public static String syncWithdrawProduct(long uid, int cat) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", cat);
            stream = ApiClient.post("pay/v220/syn_withdraw_product", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }


    /**
     * baseTimeUnix is sent under tms next to the two uids.
     */
    public static String getProfile(long uid, long targetUid, long baseTimeUnix) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            json.put("tms", baseTimeUnix);
            stream = ApiClient.post("profile/get_profile", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * data is nested as a JSON object under profile, and userNameCard as a boolean under
     * user_name_card.
     */
    public static String updateProfile(long uid, JSONObject data, boolean userNameCard) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("profile", data);
            json.put("user_name_card", userNameCard);
            stream = ApiClient.post("profile/update_profile", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends the room owner as anchor_uid next to the source and target uids.
     */
    public static String getLiveProfile(long anchorUid, long srcUid, long desUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("anchor_uid", anchorUid);
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            stream = ApiClient.post("profile/get_live_profile", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends the requesting and target users as src_uid and des_uid.
     */
    public static String getMobileInfo(long uid, long targetUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            stream = ApiClient.post("profile/get_mobile_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Posts only the uid.
     */
    public static String getSoundTip(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("profile/get_sound_tip", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends the requesting and target users as src_uid and des_uid.
     */
    public static String getVoiceCard(long uid, long targetUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            stream = ApiClient.post("profile/get_voice_card", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * duration is sent under time next to the url.
     */
    public static String updateVoice(long uid, String url, long duration) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("url", url);
            json.put("time", duration);
            stream = ApiClient.post("profile/update_voice", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * type is passed through with the two uids.
     */
    public static String getThawTip(long uid, long targetUid, int type) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            json.put("type", type);
            stream = ApiClient.post("profile/get_thaw_tip", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * targetUid is sent as room_uid; no requesting uid is included.
     */
    public static String getUserInRoom(long targetUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", targetUid);
            stream = ApiClient.post("profile/get_user_in_room", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //gift list
    public static String getGiftList(long uid) {
        // Posts only the uid.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("gift/get_gift_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    // give gift
    public static String giveGift(long uid, long targetUid, int giftId, int num, String desc) {
        // num is sent as gift_count and desc as content, on the v220 path.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("src_uid", uid);
            json.put("des_uid", targetUid);
            json.put("gift_id", giftId);
            json.put("gift_count", num);
            json.put("content", desc);
            stream = ApiClient.post("gift/v220/give_gift", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //rank list
    public static String getRankList(long uid, int isTomorrow, int giftId) {
        // The int named isTomorrow is sent as type and giftId as cat. getGiftRank below uses
        // gift_id for the same argument, and getSoundRank sends only type.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", isTomorrow);
            json.put("cat", giftId);
            stream = ApiClient.post("rank/get_rank_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //rank list
    public static String getGiftRank(long uid, int isTomorrow, int giftId) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", isTomorrow);
            json.put("gift_id", giftId);
            stream = ApiClient.post("rank/get_gift_rank", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //rank list
    public static String getSoundRank(long uid, int isTomorrow) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", isTomorrow);
            stream = ApiClient.post("rank/get_sound_rank", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //live
    public static String getLiveManager(long uid) {
        // Posts only the uid.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            stream = ApiClient.post("live/get_live_manager", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //live
    public static String willEnterLive(long targetUid, long uid) {
        // The room owner comes first in the arguments and goes out as room_uid, and the caller
        // goes out as uid. Several room calls below take the owner first too, so check argument
        // order when calling.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", targetUid);
            json.put("uid", uid);
            stream = ApiClient.post("live/v220/will_enter_live", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //live
    public static String livePassword(long targetUid, long uid, String pwd) {
        // Sends the room password given by the caller for the room keyed by room_uid.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", targetUid);
            json.put("uid", uid);
            json.put("pwd", pwd);
            stream = ApiClient.post("live/live_pwd", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //live
    public static String enterLive(long targetUid, long uid, String pwd, boolean reenter) {
        // Besides its arguments, this reads the shared static LiveStartState. The caller must set
        // isStarting and, when it is true, fromUid, title, cover and tagId before calling.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", targetUid);
            json.put("uid", uid);
            json.put("pwd", pwd);
            json.put("reenter", reenter);
            // if_start always mirrors the flag; the four start fields are added only when it is
            // true.
            json.put("if_start", LiveStartState.isStarting);
            if (LiveStartState.isStarting) {
                json.put("from_uid", LiveStartState.fromUid);
                json.put("title", LiveStartState.title);
                json.put("cover", LiveStartState.cover);
                json.put("tag_id", LiveStartState.tagId);
            }
            stream = ApiClient.post("live/v211/enter_live", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * desUid is sent as room_uid; exitLive below uses the same two keys.
     */
    public static String getSystemMsg(long desUid, long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", desUid);
            json.put("uid", uid);
            stream = ApiClient.post("live/get_system_msg", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String exitLive(long desUid, long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", desUid);
            json.put("uid", uid);
            stream = ApiClient.post("live/exit_live", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * desUid is sent as room_uid and nothing else is added.
     */
    public static String getLiveHistoryMsg(long desUid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", desUid);
            stream = ApiClient.post("live/live_history_msg", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //user action
    public static String userAction(long roomId, long srcUid, long desUid, int cat, int type, int id) {
        // cat is sent as type. report and id are added only when their values are positive, so 0
        // or a negative value omits them.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("type", cat);
            if (type > 0) {
                json.put("report", type);
            }
            if (id > 0) {
                json.put("id", id);
            }
            stream = ApiClient.post("live/v220/user_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Same body shape as managerAction below; only the path differs. msgId is sent as id only when
     * positive.
     */
    public static String anchorAction(long roomId, long srcUid, long desUid, int cat, long msgId) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("type", cat);
            if (msgId > 0) {
                json.put("id", msgId);
            }
            stream = ApiClient.post("live/v220/anchor_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    public static String managerAction(long roomId, long srcUid, long desUid, int cat, long msgId) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("type", cat);
            if (msgId > 0) {
                json.put("id", msgId);
            }
            stream = ApiClient.post("live/v220/manager_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as type. forbid_time is attached only when cat is 2, so time is ignored for
     * other values, and content is added only when non-empty.
     */
    public static String superLiveAction(long roomId, long srcUid, long desUid, int cat, String content, int time) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", srcUid);
            json.put("des_uid", desUid);
            json.put("type", cat);
            if (cat == 2) {
                json.put("forbid_time", time);
            }
            if (!TextUtils.isEmpty(content)) {
                json.put("content", content);
            }
            stream = ApiClient.post("live/super_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * cat is sent as id and stage is passed through, with the user keyed as uid.
     */
    public static String gameAction(long roomId, long srcUid, int cat, int stage) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", srcUid);
            json.put("id", cat);
            json.put("stage", stage);
            stream = ApiClient.post("live/v220/game_action", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Reports the hotline state as a boolean busy flag.
     */
    public static String updateHotlineState(long roomId, long srcUid, boolean busy) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", srcUid);
            json.put("busy", busy);
            stream = ApiClient.post("live/update_hotline_state", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * The single argument is sent as room_uid.
     */
    public static String getRichestInfo(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", uid);
            stream = ApiClient.post("live/get_richest_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Same argument mapping as getRankList, but the first argument is sent as room_uid and the
     * path is under live.
     */
    public static String getLiveRankList(long uid, int isTomorrow, int giftId) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", uid);
            json.put("type", isTomorrow);
            json.put("cat", giftId);
            stream = ApiClient.post("live/get_rank_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * type is passed through; the path string must match the server's spelling as written.
     */
    public static String getQuickNotice(long uid, int type) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("type", type);
            result = ApiClient.post("live/get_quict_notice", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * isBoxMachine is sent as type and num as tms.
     */
    public static String getLiveGiftList(long roomId, long uid, int isBoxMachine, long num) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("type", isBoxMachine);
            json.put("tms", num);
            result = ApiClient.post("live/get_gift_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * desUidStirng is sent under des_uids as one string and not parsed here. allMic is sent as
     * is_all, and giftCls as gift_id. gold, continuity and type are passed through, on the v300
     * path.
     */
    public static String liveGive(long roomId, long srcUid, String desUidStirng, int giftCls, int giftNum, boolean allMic, int type, long gold, boolean continuity) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", srcUid);
            json.put("des_uids", desUidStirng);
            json.put("gift_id", giftCls);
            json.put("gift_num", giftNum);
            json.put("is_all", allMic);
            json.put("type", type);
            json.put("gold", gold);
            json.put("continuity", continuity);
            result = ApiClient.post("live/v300/live_give", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * boxId is sent as id and num as the count.
     */
    public static String liveOpenBox(long roomId, long uid, long boxId, int num) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("id", boxId);
            json.put("num", num);
            result = ApiClient.post("live/live_open_box", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * soundLines is sent as sound_lines with the room and user.
     */
    public static String liveHeartbeat(long roomId, long uid, int soundLines) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("sound_lines", soundLines);
            result = ApiClient.post("live/live_heartbeat", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends room and user under room_uid and uid.
     */
    public static String getRoomInfo(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            result = ApiClient.post("live/get_room_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * password is sent as pwd and shielding as shield; title, tagId and mode are passed through,
     * on the v220 path.
     */
    public static String modifyRoomInfo(long roomId, long uid, String title, long tagId, String password, int shielding, int mode) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("title", title);
            json.put("tag_id", tagId);
            json.put("pwd", password);
            json.put("shield", shielding);
            json.put("mode", mode);
            result = ApiClient.post("live/v220/modify_room_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends both notice and title together in one call.
     */
    public static String modifyRoomNotice(long roomId, long uid, String notice, String title) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("notice", notice);
            json.put("title", title);
            result = ApiClient.post("live/modify_room_notice", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * tms is passed through with the room and user.
     */
    public static String getRoomKickList(long roomId, long uid, long tms) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("tms", tms);
            result = ApiClient.post("live/get_room_kick_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The argument is sent as des_uid, not as room_uid.
     */
    public static String getRoom(long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("des_uid", uid);
            result = ApiClient.post("live/get_room", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends room and user under room_uid and uid.
     */
    public static String getUserList(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            result = ApiClient.post("live/get_user_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts only the uid.
     */
    public static String getBoxList(long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            result = ApiClient.post("live/get_box_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The user is keyed as src_uid here, unlike the uid key in most room calls.
     */
    public static String getNotifyRecord(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", uid);
            result = ApiClient.post("live/get_notify_record", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts only the uid; submitSquareContent below adds the text under content.
     */
    public static String getSquareContent(long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            result = ApiClient.post("live/get_square_content", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String submitSquareContent(long uid, String desc) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("content", desc);
            result = ApiClient.post("live/submit_square_content", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cat is sent as state. step is added only when cat is 4, so answerAnswer is ignored
     * otherwise.
     */
    public static String blindOper(long uid, long roomId, int cat, int answerAnswer) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("state", cat);
            if (cat == 4)
                json.put("step", answerAnswer);
            result = ApiClient.post("live/blind_oper", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cat is sent as type with uid and room.
     */
    public static String blindJoin(long uid, long roomId, int cat) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("type", cat);
            result = ApiClient.post("live/blind_join", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cat is sent as state, id as subject_id, and answer as answer.
     */
    public static String answerSubject(long uid, long roomId, int cat, int id, int answer) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("state", cat);
            json.put("subject_id", id);
            json.put("answer", answer);
            result = ApiClient.post("live/answer_subject", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * targetUid is sent as des_uid.
     */
    public static String blindUpMike(long uid, long roomId, long targetUid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("des_uid", targetUid);
            result = ApiClient.post("live/blind_up_mike", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * labelId is sent as label, content as topic, and cat as custom.
     */
    public static String updateRoomTopic(long uid, long roomId, String labelId, String content, int cat) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("label", labelId);
            json.put("topic", content);
            json.put("custom", cat);
            result = ApiClient.post("live/update_room_topic", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * clickLemon and clickSmallLove send the same uid and room body to different paths.
     */
    public static String clickLemon(long uid, long roomId) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/click_lemon", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String clickSmallLove(long uid, long roomId) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/click_small_love", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts only the uid.
     */
    public static String getLiveInfo(long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            result = ApiClient.post("live/get_live_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This and the v220 room reads below take roomId first, then uid, and send them as room_uid
     * and uid.
     */
    public static String getActivityList(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/v220/get_activity_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSeatList(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/v220/get_seat_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getBlindInfo(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/v220/get_blind_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAccompanyInfo(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/v220/get_accompany_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * mode is passed through unchanged.
     */
    public static String changeRoomMode(long roomId, long uid, int mode) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("mode", mode);
            result = ApiClient.post("live/v220/change_room_mode", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getFinishLiveInfo(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/v220/get_finish_live_info", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The password is sent as pwd, on the v220 path.
     */
    public static String modifyRoomPass(long roomId, long uid, String pwd) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("pwd", pwd);
            result = ApiClient.post("live/v220/modify_room_pass", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * shieldType is sent as shield.
     */
    public static String doShieldOper(long roomId, long uid, int shieldType) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("room_uid", roomId);
            json.put("shield", shieldType);
            result = ApiClient.post("live/v220/do_shield_oper", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts only the uid; the path string must match the server's spelling as written.
     */
    public static String agreeProtocol(long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            result = ApiClient.post("live/agree_protocal", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The second argument is sent as des_uid, not uid.
     */
    public static String thanks(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("des_uid", uid);
            result = ApiClient.post("live/v220/thanks", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The id string is sent as room_uids as given, next to the current room.
     */
    public static String getRandomLive(String liveIdString, long roomId) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uids", liveIdString);
            json.put("room_uid", roomId);
            result = ApiClient.post("live/get_random_live", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists backgrounds for the room; useLiveBackground below selects one by id.
     */
    public static String getLiveBackgrounds(long roomId) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            result = ApiClient.post("live/get_live_backgrounds", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String useLiveBackground(long roomId, int id) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("id", id);
            result = ApiClient.post("live/use_live_background", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * type is sent as status, with the user keyed as src_uid.
     */
    public static String balloonSwitch(long roomId, long uid, int type) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", uid);
            json.put("status", type);
            result = ApiClient.post("live/balloon_switch", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists magic items for the room and user.
     */
    public static String getMagicList(long roomId, long uid) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            result = ApiClient.post("live/get_magic_list", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * giftId is sent as magic_id and num as gold; desId is one string under des_uids.
     */
    public static String giveMagic(long roomId, long uid, String desId, long giftId, long num) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("src_uid", uid);
            json.put("des_uids", desId);
            json.put("magic_id", giftId);
            json.put("gold", num);
            result = ApiClient.post("live/give_magic", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * cls is sent as id; desId is one string under des_uids.
     */
    public static String openShell(long roomId, long uid, String desId, long cls) {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("room_uid", roomId);
            json.put("uid", uid);
            json.put("des_uids", desId);
            json.put("id", cls);
            result = ApiClient.post("live/live_open_shell", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * shareCls is sent as content_type, rid as id, and the int named phone as type. share_tag is
     * added only when tip is non-empty.
     */
    public static String reportShare(int shareCls, long uid, long rid, int phone, String tip) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("content_type", shareCls);
            json.put("src_uid", uid);
            json.put("id", rid);
            json.put("type", phone);
            if(!TextUtils.isEmpty(tip)){
                json.put("share_tag", tip);
            }
            stream = ApiClient.post("infosubmit/report_share", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Reports user activity with device info under mobile. The location fields are attached only
     * when LocationInfo has a location.
     */
    public static String reportUserActivity(long uid) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            // The four location fields are added together or not at all, each read from the
            // LocationInfo instance at this moment.
            if (LocationInfo.getInstance().hasLocation()) {
                json.put("lng", LocationInfo.getInstance().lng);
                json.put("lat", LocationInfo.getInstance().lat);
                json.put("province", LocationInfo.getInstance().province);
                json.put("city", LocationInfo.getInstance().city);
            }
            json.put("mobile", ApiClient.buildDeviceInfo());
            // The whole request, location included, is logged only in debug builds.
            if (AppConfig.debug) {
                Logger.debug(TAG, "userActive : " + json.toString());
            }
            stream = ApiClient.post("infosubmit/report_user_activity", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends no uid; the device ids come from DeviceInfo's static fields, and the call uses the get
     * path.
     */
    public static String reportDeviceActive() {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("android_id", DeviceInfo.androidId);
            json.put("imei", DeviceInfo.imei);
            json.put("mobile", ApiClient.buildDeviceInfo());
            stream = ApiClient.get("infosubmit/report_device_active", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * uid is added only when positive, so 0 or a negative uid sends the report without one.
     */
    public static String reportDeviceAbnormal(long uid, String text) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            if (uid > 0) {
                json.put("uid", uid);
            }
            json.put("text", text);
            json.put("mobile", ApiClient.buildDeviceInfo());
            stream = ApiClient.get("infosubmit/report_device_abnormal", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * type is sent as action.
     */
    public static String submitPrivacyPolicy(long uid, int type) {
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            json.put("uid", uid);
            json.put("action", type);
            stream = ApiClient.post("infosubmit/submit_privacy_policy", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    //file upload
    public static String uploadFile(int type, File file, String filename, long uid) {
        // Uploads a file, sending the JSON fields as a string beside the file. Only JSONException
        // is caught here, so any other exception thrown by HttpHelper reaches the caller instead
        // of returning an empty string.
        String stream = "";
        try {
            JSONObject post = ApiClient.buildVersionInfo();
            post.put("type", type);
            post.put("name", filename);
            post.put("uid", uid);
            // The full URL is the base URL plus the fixed upload path, and the current session is
            // passed along with the file.
            stream = HttpHelper.uploadFile(ApiClient.getBaseUrl() + "file/httpupload", post.toString(), file, ApiClient.getSession());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stream;
    }

    //sync system time
    public static String syncSysTime() {
        // Sends only the version info, through the get path.
        String stream = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            stream = ApiClient.get("system/sync_sys_time", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Sends only the version info, through the get path.
     */
    public static String getOpenAd() {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            result = ApiClient.get("system/get_open_ad", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends only the version info, through the post path.
     */
    public static String updateLogin() {
        String result = "";
        try {
            JSONObject json = ApiClient.buildVersionInfo();
            result = ApiClient.post("login/update", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plain concatenation with no separator, so url must fit the base's ending: with a base ending
     * in a slash, "page" gives base + "page".
     */
    public static String buildWebUrl(String url) {
        return ApiClient.getLiveUrl() + url;
    }

    /**
     * Same concatenation as buildWebUrl but on the backup base URL.
     */
    public static String buildH5Url(String url) {
        return ApiClient.getLiveBackupUrl() + url;
    }

    // Shortens the url with Sina's short-url service; falls back to the original url.
    public static String shortenSinaUrl(String url) {
        try {
            // The long url is encoded as UTF-8 before being appended, so characters such as
            // ampersands in it stay inside the one parameter.
            String requestUrl = "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_SINA_APP_KEY&url_long=" + URLEncoder.encode(url, "UTF-8");
            // In dev mode everything before "short_url/" is replaced by the API base URL, keeping
            // the path and query, so the request goes to that server instead.
            if (ApiClient.devMode) requestUrl = ApiClient.getApiUrl() + requestUrl.substring(requestUrl.indexOf("short_url/"));
            String result = HttpHelper.getResult(requestUrl, "", 0);
            Logger.debug(TAG, "getSinaWebUrl:" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONArray array = null;
                try {
                    // The response must be a JSON array; only the first element's url_short is
                    // used. An empty array makes getJSONObject(0) throw, which is caught, and an
                    // empty url_short is ignored, so url keeps its original value in both cases.
                    array = new JSONArray(result);
                    String shortener = array.getJSONObject(0).getString("url_short");
                    if (!TextUtils.isEmpty(shortener)) {
                        url = shortener;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

}
