/*
 * Reads reward_url and reward_name with optString, so a missing key does not throw.
 */
package unnamed;

import org.json.JSONObject;

public class RewardInfo extends BaseResponse {

  public String rewardUrl;

  public String rewardName;

  public RewardInfo(JSONObject response) {
    this.rewardUrl = response.optString("reward_url");
    this.rewardName = response.optString("reward_name");
  }
}
