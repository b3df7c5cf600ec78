package unnamed;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicTag extends BaseResponse {
    public long id;
    public String tag;
    public int color;
    public boolean selected;

    @Override
    public void readJson(JSONObject object) throws JSONException {
        id = object.getLong("id");
        tag = object.getString("tag");
        // parseColor throws IllegalArgumentException for a missing or malformed tag_color, and
        // nothing here catches it.
        color = Color.parseColor(object.optString("tag_color"));
    }
}
