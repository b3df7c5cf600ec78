/*
 * Holds a URL and a count read from and written back to JSON under the keys url and num. A missing
 * key gives an empty string or 0.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接及数量
 */
public class LinkInfo implements Serializable {

    public String url;
    public int num;

    public void parseJson(JSONObject json) {
        url=json.optString("url");
        num=json.optInt("num");
    }

    /** The keys parseJson reads. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("num", num);
    }
}
