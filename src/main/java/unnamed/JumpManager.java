/*
 * Turns server-sent jump descriptions into screen launches, and caches an opening ad, through one
 * lazily created shared instance. loadOpenAd stores the ad's data object as a JSON string in
 * AppConfig2, or clears it when the server returns code -1001. getJumpCache later parses that
 * string, fills the seconds, timestamp and picUrl fields as a side effect, and returns the nested
 * jump object. Callers should read those fields only after getJumpCache has run.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qk.durian.gson.JumpGsonInfo;
import com.qk.durian.module.me.NoteActivity;
import com.qk.durian.view.activity.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpManager extends CleanableModule {
    private static JumpManager instance;

    /**
     * Synchronized, so two threads asking at the same moment still get one instance.
     */
    public static synchronized JumpManager getInstance() {
        if (instance == null)
            instance = new JumpManager();
        return instance;
    }

    /**
     * These three are written only by getJumpCache, from the keys "second", "tms" and "pic". When
     * the cache is empty they keep whatever values they held before.
     */
    public int seconds;
    public long timestamp;
    public String picUrl;

    @Override
    public void cleanUp() {

    }

    /**
     * Only types 5, 6, 7 and 3 do anything; any other type falls through the switch and opens
     * nothing. An exception, such as a null user, live or web object for the chosen type, is
     * caught and printed, so a malformed jump opens nothing and does not crash the caller.
     */
    public void handleJump(MyActivity activity, JumpGsonInfo jump) {
        try {
            switch (jump.type) {
                case 5:
                    Navigator.openProfile(activity, jump.user.uid, jump.user.name);
                    break;
                case 6:
                    Navigator.openLiveRoom(activity, jump.live.uid, 1);
                    break;
                case 7:
                    activity.startActivity(new Intent(activity, NoteActivity.class));
                    break;
                case 3:
                    // When is_browser is true, the URL goes to an external app through
                    // ACTION_VIEW; otherwise it opens in-app with the share title, description,
                    // picture and URL.
                    if (jump.web.is_browser) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jump.web.url)));
                    } else {
                        WebPageLauncher.getInstance().openShareUrl(activity, jump.web.url, jump.web.title, jump.web.share_title, jump.web.share_des, jump.web.share_pic, jump.web.share_url);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean loadOpenAd() {
        String url = ServerApi.getOpenAd();
        int rc = ApiClient.parseRc(url);
        // Code -1001 counts as "no ad": the cache is cleared so getJumpCache returns null. Any
        // other failure leaves the earlier cached ad in place.
        if (rc == -1001) {
            AppConfig2.setOpenAd("");
            return false;
        }
        if (ApiClient.checkRcText(url, false)) {
            JSONObject json = ApiClient.parseData(url);
            AppConfig2.setOpenAd(json.toString());
            return true;
        }
        return false;
    }

    public JumpGsonInfo getJumpCache() {
        String content = AppConfig2.getOpenAd();
        // Returns null before any parsing, so seconds, timestamp and picUrl are not reset.
        if (TextUtils.isEmpty(content)) return null;
        try {
            JSONObject json = new JSONObject(content);
            seconds = json.optInt("second");
            timestamp = json.optLong("tms");
            picUrl = json.optString("pic");
            // The three fields have already been updated even when there is no "jump" object and
            // the method returns null.
            json = json.optJSONObject("jump");
            if (json == null) return null;
            Gson gson = new Gson();
            JumpGsonInfo jump = gson.fromJson(json.toString(), JumpGsonInfo.class);
            return jump;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
