/*
 * Parses room settings from JSON, where title is required and the remaining scalar keys default
 * when absent. Each tag_list entry becomes a TopicTag, and the one whose id equals tag_id is also
 * kept as selectedTag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo extends BaseResponse {
    public String title;
    public String notice;
    public String pwd;
    public long tagId;
    public String tagName;
    public TopicTag selectedTag;
    public List<TopicTag> tags;
    public int shield;
    @Override
    public void readJson(JSONObject object) throws JSONException {
        title = object.getString("title");
        notice = object.optString("notice");
        pwd = object.optString("pwd");
        tagId = object.optLong("tag_id");
        tagName = object.optString("tag_name");
        shield = object.optInt("shield");
        JSONArray array = object.optJSONArray("tag_list");
        // tags stays null rather than empty when tag_list is missing, not an array, or has no
        // entries.
        if(array != null){
            int length = array.length();
            if (length > 0){
                tags = new ArrayList<>();
                for(int i=0; i<length; i++){
                    TopicTag tag = new TopicTag();
                    tag.readJson(array.getJSONObject(i));
                    tags.add(tag);
                    // A tag_id of 0 or less selects nothing; if several tags share the id, the
                    // last one wins.
                    if(tagId > 0 && tagId == tag.id){
                        selectedTag = tag;
                    }
                }
            }
        }
    }
}
