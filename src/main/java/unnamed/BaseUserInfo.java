package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户基础信息
 */
public class BaseUserInfo implements Serializable {
    public long uid;
    public String name;
    public String head; // 头像
    public int gender;
    public String birthday; // yyyy-MM-dd
    public String city;
    public int type;
    public long timestamp;

    public int memberType;
    public int memberLevel;
    public long memberExpire;

    private static final String[] STAR_SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    // Day of month on which the next sign starts, per month
    private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Reads the keys toJson writes: uid, name, head, gender, birthday, city, type and member.
     */
    public void parseBaseInfo(JSONObject json) {
        uid = json.optLong("uid");
        name = json.optString("name");
        head = json.optString("head");
        gender = json.optInt("gender");
        birthday = json.optString("birthday");
        city = json.optString("city");
        type = json.optInt("type");
        JSONObject member = json.optJSONObject("member");
        if (member != null) {
            memberType = member.optInt("mem_type");
            memberLevel = member.optInt("mem_level");
            memberExpire = member.optLong("mem_expire");
        }
    }

    /** The star sign of the birthday, or "" when it has no month and day. */
    public String getStarSign() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        String[] parts = birthday.split("-");
        if (parts.length < 3) {
            return "";
        }
        try {
            int month = Integer.parseInt(parts[1].trim());
            int day = Integer.parseInt(parts[2].trim());
            return day < SIGN_START_DAYS[month - 1] ? STAR_SIGNS[month - 1] : STAR_SIGNS[month];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
