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
        // A missing or malformed tag_color leaves color at 0 instead of failing the whole tag list.
        try {
            color = Color.parseColor(object.optString("tag_color"));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
