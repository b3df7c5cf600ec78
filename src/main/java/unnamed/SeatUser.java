/*
 * Represents one seat and its occupant: the seat index is set at construction, readJson fills the
 * occupant fields only when state is 2, and reset empties the seat for reuse.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatUser extends BaseUserInfo2 {
    public int state;
    public int gold2;
    public int game;
    public int dicePoints;
    public boolean reserved;
    public boolean ready;
    public boolean vague;
    public int seat;
    public boolean highlighted;

    public SeatUser(int seat) {
        this.seat = seat;
    }

    @Override
    public void readJson(JSONObject object) throws JSONException {
        state = object.getInt("state");
        // For any other state the occupant fields keep their previous values; the inherited gold
        // key lands in gold2.
        if (state == 2) {


            gold2 = object.optInt("gold");
            uid = object.getLong("uid");
            name = object.getString("name");
            head = object.getString("head");
            gender = object.optInt("gender");
            mute = object.optBoolean("mute");
            busy = object.optBoolean("busy");
            passive = object.optInt("passive");
            game = object.optInt("game");
            dicePoints = object.optInt("gid");
            decorationUrl = object.optString("decoration_url");
            vague = object.optBoolean("vague");
        }
    }

    public boolean isSelf() {
        return uid == UserSession.getUid();
    }

    public void reset() {
        // Other state values are kept, and name, head and the remaining fields are not cleared.
        if (state == 2) {
            state = 0;
        }
        gold2 = 0;
        uid = 0;
        mute = false;
        busy = false;
    }

    /**
     * seat is zero-based, so seat 0 reports 1.
     */
    public int getSeatNumber() {
        return seat + 1;
    }
}
