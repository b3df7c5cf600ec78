/*
 * Holds one shop item's id, name, url and price, optionally filled from a JSON object in which
 * missing keys become 0 or an empty string.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopItem extends BaseResponse implements Serializable{
	public int itemId;
	public String itemName;
	public String itemUrl;
	public int itemPrice;

	public ShopItem() {
	}

	public ShopItem(JSONObject obj) {
		this.itemId = obj.optInt("id");
		this.itemName = obj.optString("name");
		this.itemUrl = obj.optString("url");
		this.itemPrice = obj.optInt("price");
	}

}
