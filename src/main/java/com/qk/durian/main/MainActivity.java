/*
 * Main screen. It adds the TabHostActivity fragment into its frame and keeps a static stack of
 * overlay BaseFragments. It routes back presses and permission results to them. The tab host
 * reference is supplied from outside through setTabHostActivity, and overlay pages join and leave
 * the stack through the static register methods. The back key goes first to the newest registered
 * page, then to the tab host, then to the default handling. handleScheme turns a query string into
 * a JumpGsonInfo and passes it to JumpManager.
 */
package com.qk.durian.main;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.qk.durian.R;
import com.qk.durian.gson.JumpGsonInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.JumpManager;
import unnamed.TabHostActivity;

/**
 * 主页面：承载四个主 tab（TabHostActivity），其上的 container 放 BaseFragment.addFragment 加入的页面。
 */
public class MainActivity extends MyActivity {

    /**
     * Static, so it outlives this activity instance. It stays null until setTabHostActivity is
     * called, and both forwarding methods check for that.
     */
    private static TabHostActivity tabHostActivity;
    /** 叠加在 container 上、带框的页面，后加的在后；返回键先交给最上面的 */
    public static List<BaseFragment> fragmentStack = new ArrayList<>();

    public static void setTabHostActivity(TabHostActivity fragment) {
        tabHostActivity = fragment;
    }

    public static void registerFragment(BaseFragment fragment) {
        // A repeated registration is ignored, so a page sits in the stack at most once and a
        // single unregister removes it.
        if (!fragmentStack.contains(fragment)) {
            fragmentStack.add(fragment);
        }
    }

    public static void unregisterFragment(BaseFragment fragment) {
        fragmentStack.remove(fragment);
    }

    /**
     * 网页中 butterfly 链接的参数（? 之后），与跳转相同：type=5&uid=&name= 个人主页，type=6&uid= 直播间，
     * type=7 签到，type=3&url=&title= 网页。
     */
    public static void handleScheme(Context context, String query) throws Exception {
        // The fixed prefix only gives Uri something parseable; just the query parameters are read.
        // A parameter that is absent comes back as null.
        Uri uri = Uri.parse("butterfly://jump?" + query);
        // The same uid/name object goes under both "user" and "live", so one JSON shape serves
        // both the profile and the live-room jump. Which of them is used depends on type.
        JSONObject target = new JSONObject().put("uid", uri.getQueryParameter("uid")).put("name", uri.getQueryParameter("name"));
        JSONObject json = new JSONObject().put("type", uri.getQueryParameter("type")).put("user", target).put("live", target)
                .put("web", new JSONObject().put("url", uri.getQueryParameter("url")).put("title", uri.getQueryParameter("title")));
        // Gson maps the built JSON into JumpGsonInfo. The context must be a MyActivity, or the
        // cast throws ClassCastException out through the throws clause.
        JumpManager.getInstance().handleJump((MyActivity) context, new Gson().fromJson(json.toString(), JumpGsonInfo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_main_frame);
        // After a recreation the fragment manager has already restored the tabs.
        if (savedInstanceState == null) {
            // Only on a fresh start, because after recreation the restored tab host would
            // otherwise get a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main_tabhost, new TabHostActivity()).commit();
        }
        // TabHostActivity.onRequestPermissionsResult starts the location on request code 1.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches the tab host only through this forward. If no tab host has been set
        // yet, the result is dropped.
        if (tabHostActivity != null) {
            tabHostActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** 返回键先交给最上面的页面，没有时交给主 tab（两次返回回到桌面） */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentStack.size() > 0) {
                // While any page is registered, the key is consumed here. The tab host and the
                // default handling only see it once the stack is empty.
                fragmentStack.get(fragmentStack.size() - 1).onBackClick(true);
                return true;
            }
            // A false return from handleKeyDown lets the key fall through to the default handling.
            if (tabHostActivity != null && tabHostActivity.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
