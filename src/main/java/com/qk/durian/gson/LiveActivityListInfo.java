/*
 * Entry that copies seven keys from an org.json JSONObject into same-named fields.
 */
package com.qk.durian.gson;

import org.json.JSONObject;

public class LiveActivityListInfo {
    public int id;
    public String img_url;
    public String web_title;
    public String web_url;
    public String web_jump_name;
    public String web_jump_title;
    public String web_jump_url;

    /**
     * Reads each key with optInt or optString, so a missing key yields 0 or an empty string
     * instead of throwing; a null argument throws NullPointerException.
     */
    public void readJson(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        img_url = jsonObject.optString("img_url");
        web_title = jsonObject.optString("web_title");
        web_url = jsonObject.optString("web_url");
        web_jump_name = jsonObject.optString("web_jump_name");
        web_jump_title = jsonObject.optString("web_jump_title");
        web_jump_url = jsonObject.optString("web_jump_url");
    }


}
