/*
 * Gets the gift list and sends gifts through ServerApi for the current user, as a lazily created
 * singleton. loadGiftList stores the returned gold balance in UserSession and parses each entry
 * into a GiftItem. It returns null if the response check fails or the JSON is malformed. sendGift
 * updates UserSession.gold from the reply and shows a toast on success.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftRepository extends CleanableModule {

    private static GiftRepository mInstance;

    @Override
    protected void cleanUp() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static GiftRepository getInstance() {
        if (mInstance == null) {
            mInstance = new GiftRepository();
        }
        return mInstance;
    }

    public List<GiftItem> loadGiftList() {
        String result = ServerApi.getGiftList(UserSession.getUid());
        ApiResultList<GiftItem> response = new ApiResultList<>();
        if (ApiClient.checkRc(response, result, true)) {
            JSONObject jsonObject = response.getData();
            try {
                // Gold is saved before the list is read. If "list" is missing, getJSONArray throws
                // and null is returned, but the balance has already been updated.
                UserSession.gold = jsonObject.optInt("gold");
                JSONArray giftArr = jsonObject.getJSONArray("list");
                int length = giftArr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = giftArr.getJSONObject(i);
                    GiftItem gift = new GiftItem();
                    gift.parse(jsonObj);
                    response.add(gift);
                }
                // The response object itself is the returned list, holding the parsed items added
                // above.
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean sendGift(long recUid, int giftId, int giftSum, String extInfo) {
        String result = ServerApi.giveGift(UserSession.getUid(), recUid, giftId, giftSum, extInfo);
        BaseResponse response = new BaseResponse();
        if (ApiClient.checkRc(response, result, true)) {
            try {
                // If "gold" is absent, getInt throws. The exception is caught, so the send still
                // reports success and the previous balance stays.
                UserSession.gold = response.getData().getInt("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtil.show("礼物已赠送");
            return true;
        }
        return false;
    }
}
