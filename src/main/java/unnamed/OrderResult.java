/*
 * Holds an order, an id and a result parsed from JSON, plus view state (icon, selected, enabled)
 * that the JSON constructor leaves at defaults.
 */
package unnamed;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult {

  public int       order;
  public int       id;
  public int       result;

  public ImageView icon;
  public boolean   selected;
  public boolean   enabled;

  public OrderResult() {
  }

  /**
   * getInt throws JSONException if any of the three keys is missing or not numeric.
   */
  public OrderResult(JSONObject json) throws JSONException {
    this.order = json.getInt("order");
    this.id = json.getInt("id");
    this.result = json.getInt("result");
  }
}
