/*
 * Starts WebActivity with a URL, a title and either jump or share extras packed into the Intent.
 * openWebPage and openShare build the Intent; every other method fills in defaults and delegates
 * to one of them. A non-negative request code with an Activity context starts the page for a
 * result; otherwise it is a plain start.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qk.durian.module.web.WebActivity;

public class WebPageLauncher extends CleanableModule {
    private static WebPageLauncher instance;

    public static synchronized WebPageLauncher getInstance() {
        if (null == instance) {
            instance = new WebPageLauncher();
        }
        return instance;
    }

    /**
     * url: 要打开的网页
     * title: 标题
     * type: 类型
     * sub_type: 二级类型
     * uid: id
     * jump_icon_id: 图标的ID
     * jump_name: 名称
     * jump_url: 地址
     * jump_title: 标题
     * jump_type: 类型
     * jump_sub_type: 二级类型
     */

    public void openWebPage(final Context context, final int requestCode, final String url, final String title, final int type, final int subType, final long feedID,final int jumpIconID, final String jumpName, final String jumpUrl, final String jumpTitle, final int jumpType, final int jumpSubType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        // The feedID argument travels under the uid key.
        intent.putExtra("uid", feedID);
        intent.putExtra("jump_icon_id", jumpIconID);
        intent.putExtra("jump_name", jumpName);
        intent.putExtra("jump_url", jumpUrl);
        intent.putExtra("jump_title", jumpTitle);
        intent.putExtra("jump_type", jumpType);
        intent.putExtra("jump_sub_type", jumpSubType);
        // startActivityForResult exists only on Activity, and a negative code means no result is
        // wanted; for example 1001 with an Activity waits for a result, while -1 never does.
        if (0 <= requestCode && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same launch rule as openWebPage, but sends the four share extras instead of the jump extras.
     */
    public void openShare(final Context context, final int requestCode, final String url, final String title, final int type, final int subType, final long feedID,final String shareTitle, final String shareDes, final String sharePic, final String shareUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("sub_type", subType);
        intent.putExtra("uid", feedID);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_des", shareDes);
        intent.putExtra("share_pic", sharePic);
        intent.putExtra("share_url", shareUrl);
        if (0 <= requestCode && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public void openUrl(Context context, String url) {
        // Request code -1 forces a plain startActivity; numeric extras default to 0 and strings to
        // null.
        openWebPage(context, -1, url, null, 0, 0, 0, 0, null, null, null, 0, 0);
    }

    public void openUrlWithTitle(Context context, String url, String title) {
        openWebPage(context, -1, url, title, 0, 0, 0, 0, null, null, null, 0, 0);
    }

    public void openUrlForResult(Activity activity, String url, String title, int type, int subType, long feedID) {
        // Request code 1001: WebActivity passes a RESULT_OK from the page it opened on to its own caller.
        openWebPage(activity, 1001, url,title, type, subType, feedID, 0, null, null, null, 0, 0);
    }

    /**
     * Its three strings go into the jump extras; the share_ extras are set only through
     * openShareUrl.
     */
    public void openUrlWithShare(Context context, String url, String title, String jumpName, String jumpUrl, String jumpTitle) {
        openWebPage(context, -1, url, title, 0, 0, 0, 0, jumpName, jumpUrl, jumpTitle, 0, 0);
    }

    /**
     * Passes -1 to openShare, so it never waits for a result.
     */
    public void openShareUrl(Context context, String url, String title, String shareTitle, String shareDes, String sharePic, String shareUrl) {
        openShare(context, -1, url, title, 0, 0, 0, shareTitle, shareDes, sharePic, shareUrl);
    }


    /**
     * Nothing to release, since this class keeps no state besides the instance.
     */
    @Override
    public void cleanUp() {

    }
}
