/*
 * Parses a user profile from a JSON object through the readJson override, copying each key into a
 * public field. uid and name are required and throw JSONException when absent, while every other
 * key falls back to org.json defaults of 0, false or an empty string; SeatUser extends this class
 * and overrides readJson with its own subset.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUserInfo2 extends BaseResponse {
    public long uid;
    public long suid;
    public String name;
    public String head;
    public String honor;
    public int gender;
    public String birthday;
    public int charmLevel;
    public int wealthLevel;
    public int flwState;
    public int role;
    public boolean mute;
    public boolean busy;
    public boolean gag;
    /**
     * SeatUser's readJson puts the same gold key into its own gold2 field and never sets this one.
     */
    public int gold;
    public int passive;
    public long timestamp;
    public int status;

    public String decorationUrl;

    @Override
    public void readJson(JSONObject object) throws JSONException {
        uid = object.getLong("uid");
        suid = object.optLong("suid");
        name = object.getString("name");
        head = object.optString("head");
        honor = object.optString("honor");
        gender = object.optInt("gender");
        birthday = object.optString("birthday");
        charmLevel = object.optInt("charm_level");
        wealthLevel = object.optInt("wealth_level");
        flwState = object.optInt("flw_state");
        role = object.optInt("role");
        mute = object.optBoolean("mute");
        busy = object.optBoolean("busy");
        gag = object.optBoolean("gag");
        gold = object.optInt("gold");
        passive = object.optInt("passive");
        timestamp = object.optLong("tms");
        status = object.optInt("status");

        decorationUrl = object.optString("decoration_url");
    }
}
