package com.qk.durian.module.web;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TabHost;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.module.suspend.FloatLayout;
import com.qk.durian.module.suspend.FloatMonkService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiClient;
import unnamed.CodecUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs O1–O4: the in-app browser and its bridge, jumps, the floating reward window, share with its report. */
public class WebJobsTest extends AppTest {

    /** The H5 page the replacement serves at url, as the WebView would get it. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The argument the page passes to bf.method('...') when its button is tapped. */
    static String bridgeArg(String html, String method) {
        Matcher m = Pattern.compile("bf\\." + method + "\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(html);
        assertTrue("page calls bf." + method, m.find());
        return m.group(1).replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\\\(.)", "$1");
    }

    static String loadedUrl(Activity web) {
        return Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    static WebActivity.JsBridge bridge(Activity web) {
        return (WebActivity.JsBridge) Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("bf");
    }

    static Intent started(Activity from) {
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", i);
        return i;
    }

    static String sid() {
        return "sid=" + CodecUtils.encode(ApiClient.getSession().getBytes());
    }

    /** Start with a saved login: launcher, auto login, main tabs. */
    static Activity startMain(String phone) throws Exception {
        loginAs(phone, "abc123", "小网");
        return next(launch(LauncherActivity.class));
    }

    static void tab(Activity main, int index) {
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index), R.id.v_main_tab);
        idle(50);
    }

    /** The reward float the main screen starts (overlay permission granted), built as the system would. */
    static ServiceController<FloatMonkService> floatService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (FloatMonkService.class.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(FloatMonkService.class, i).create();
            }
        }
        throw new AssertionError("FloatMonkService not started");
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static FloatLayout floatView() {
        for (View v : overlays()) {
            if (v instanceof FloatLayout) {
                return (FloatLayout) v;
            }
        }
        throw new AssertionError("no float window");
    }

    /** Start → main tabs → the float's centre → the reward page. */
    static Activity openRewardPage(String phone) throws Exception {
        startMain(phone);
        floatService();
        click(floatView(), R.id.v_float_center);
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    @Test
    public void o1_inAppBrowserWithSidLinksAndBridge() throws Exception {
        Activity main = startMain("13900000001");
        tab(main, 3);
        click(main, R.id.v_me_grade);
        Activity web = next(main);
        String url = server.apiUrl() + "app/butterfly_h5/my_level.html";
        assertEquals(url + "?" + sid(), loadedUrl(web));
        String html = fetch(loadedUrl(web));
        assertTrue(html, html.contains("小网"));

        bridge(web).jumpToAppModule(bridgeArg(html, "jumpToAppModule"));
        assertEquals(ChargeActivity.class.getName(), started(web).getComponent().getClassName());

        bridge(web).clipToClipboard("kefu001");
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        WebView wv = (WebView) web.findViewById(R.id.web);
        assertTrue(Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "butterfly://jump?type=5&uid=100001&name=x"));
        Intent profile = started(web);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        bridge(web).pushToNextPageWithUrl(server.apiUrl() + "app/appv220/reward_record.html");
        Activity second = Robolectric.buildActivity(WebActivity.class, started(web)).setup().get();
        assertEquals(server.apiUrl() + "app/appv220/reward_record.html?" + sid(), loadedUrl(second));
    }

    @Test
    public void o2_jumpsFromPopupAndBanner() throws Exception {
        synchronized (server.store) {
            server.store.popups.add(new JSONObject().put("tms", 1).put("pic", server.apiUrl() + "files/banner1.png")
                    .put("jump", new JSONObject().put("type", 3).put("web", new JSONObject()
                            .put("url", server.apiUrl() + "app/butterfly_h5/treasure_box.html").put("title", "宝箱"))));
            server.store.banners.clear();
            server.store.banners.add(new JSONObject().put("pic", "files/banner2.png")
                    .put("jump", new JSONObject().put("type", 5).put("user", new JSONObject().put("uid", 100001).put("name", "甲"))));
        }
        Activity main = startMain("13900000002");
        waitUntil(() -> lastDialog() != null && lastDialog().findViewById(R.id.v_ok) != null);
        click(lastDialog().getWindow().getDecorView(), R.id.v_ok);      // privacy agreed → popup recommend
        waitUntil(() -> lastDialog().findViewById(R.id.iv_pic) != null);
        click(lastDialog().getWindow().getDecorView(), R.id.iv_pic);
        Activity web = Robolectric.buildActivity(WebActivity.class, started(main)).setup().get();
        assertEquals(server.apiUrl() + "app/butterfly_h5/treasure_box.html?" + sid(), loadedUrl(web));

        ViewGroup banner = (ViewGroup) main.findViewById(R.id.v_banner);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        Intent profile = started(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void o3_floatWindowOpensRewardPageAndCloses() throws Exception {
        startMain("13900000003");
        ServiceController<FloatMonkService> service = floatService();
        assertTrue(FloatMonkService.isRunning);
        FloatLayout window = floatView();
        click(window, R.id.v_float_center);
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        assertEquals(server.apiUrl() + "app/appv220/reward_detail.html?" + sid(), loadedUrl(web));

        click(window, R.id.v_float_close);
        Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FloatMonkService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        assertFalse(FloatMonkService.isRunning);
        assertFalse(overlays().contains(window));
    }

    @Test
    public void o4_shareFromPageReportsToServer() throws Exception {
        Activity web = openRewardPage("13900000004");
        String html = fetch(loadedUrl(web));
        bridge(web).shareToThirdPlatform(bridgeArg(html, "shareToThirdPlatform"));
        List<String> choices = shownTexts(lastDialog().getWindow().getDecorView());
        assertTrue(choices.toString(), choices.containsAll(java.util.Arrays.asList("微信好友", "朋友圈", "QQ好友", "微博")));
        click(lastDialog().getWindow().getDecorView(), R.id.v_wechat_friend);
        waitUntil(() -> {
            synchronized (server.store) {
                return server.store.shareReports.size() == 1;
            }
        });
        JSONObject report = server.store.shareReports.get(0);
        assertEquals("reward", report.getString("share_tag"));
        assertEquals(2, report.getInt("content_type"));
    }
}
