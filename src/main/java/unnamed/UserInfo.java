/*
 * Parses a user where a positive uid marks a real user: only then are name, head and gold read,
 * while des is read in every case.
 */
package unnamed;

import org.json.JSONObject;

public class UserInfo extends BaseResponse {
    public long uid;
    public String name;
    public String head;
    public int gold;
    public String des;

    @Override
    public void readJson(JSONObject object) {
        uid = object.optLong("uid");
        if(uid > 0){
            name = object.optString("name");
            head = object.optString("head");
            gold = object.optInt("gold");
        }
        des = object.optString("des");
    }
    public boolean isValid(){
        return uid > 0;
    }
}
