/*
 * Holds one PK result read from JSON in the constructor: the names, uids and head values of two
 * users plus a single score, where every missing key yields an empty string or 0.
 */
package unnamed;

import org.json.JSONObject;

public class PkResult {

    public String userName1;
    public String userName2;
    public long uid1;
    public long uid2;
    public String head1;
    public String head2;
    public int score;

    public PkResult(JSONObject jsonObject) {
        userName1 = jsonObject.optString("user_name1");
        userName2 = jsonObject.optString("user_name2");
        uid1 = jsonObject.optLong("uid1");
        uid2 = jsonObject.optLong("uid2");
        head1 = jsonObject.optString("head1");
        head2 = jsonObject.optString("head2");
        score = jsonObject.optInt("score");
    }
}
