/*
 * Holds one gift as read from a server JSON object. parse fills the display fields with opt
 * getters, so a missing key becomes 0 or an empty string. parseDetail reads the same fields but
 * requires "id", and it also builds the quantity options from "gift_num_list". Parsing never
 * touches selected.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftItem {
    public int id;
    public int price;
    public String name;
    public String url;
    public int freeNum;
    public int originalPrice;
    public List<GiftNum> giftNumList;
    public boolean selected = false;

    public void parse(JSONObject gift) {
        this.id = gift.optInt("id");
        this.name = gift.optString("name");
        this.url = gift.optString("url");
        this.price = gift.optInt("price");
        // Read from "price_undiscount" and 0 when absent, which GiftAdapter treats as no discount.
        this.originalPrice = gift.optInt("price_undiscount");
        this.freeNum = gift.optInt("free_num");
    }

    public void parseDetail(JSONObject gift) throws JSONException {
        // getInt throws JSONException when "id" is missing or not numeric, so the detail parse
        // fails instead of leaving id at 0.
        id = gift.getInt("id");
        name = gift.optString("name");
        url = gift.optString("url");
        price = gift.optInt("price");
        originalPrice = gift.optInt("price_undiscount");
        freeNum = gift.optInt("free_num");

        JSONArray array = gift.optJSONArray("gift_num_list");
        if (array != null) {
            int length = array.length();
            // giftNumList is left untouched, null on a new object, when the array is absent or
            // empty, so readers must null-check it.
            if (length > 0) {
                giftNumList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    GiftNum giftNum = new GiftNum();
                    giftNum.num = obj.optInt("num");
                    giftNum.description = obj.optString("des");
                    giftNumList.add(giftNum);
                }
            }
        }
    }
}
