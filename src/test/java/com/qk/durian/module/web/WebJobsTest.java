/*
 * Robolectric tests that drive the in-app WebView screen against a local test server and check the
 * screen, loaded URL, clipboard, toast or stored record each path should produce. Helpers fetch
 * the served H5 page and pull out the argument the page hands to a bridge method. They then call
 * the registered "bf" JavaScript interface or the WebViewClient's link handler directly, as a tap
 * on the page would. Every read or write of server.store locks on it because the server thread
 * shares it. The float service controller sits in a static field so that the @After hook can
 * destroy it. startMain must run before floatService(), which takes the service intent from the
 * application's queue of started services.
 */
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

import com.google.gson.Gson;
import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.gson.JumpGsonInfo;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.module.suspend.FloatLayout;
import com.qk.durian.module.suspend.FloatMonkService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiClient;
import unnamed.CodecUtils;
import unnamed.JumpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs O1–O4: the in-app browser and its bridge, jumps, the floating reward window, share with its report. */
public class WebJobsTest extends AppTest {

    /** The H5 page the replacement serves at url, as the WebView would get it. */
    static String fetch(String url) throws Exception {
        // Reads the whole response in 4096-byte chunks until read returns -1, then decodes it as
        // UTF-8 so that text such as the user's name survives for contains checks;
        // try-with-resources closes the stream even if reading fails.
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
        // Group 1 is the single-quoted argument, which may hold backslash escapes but no bare
        // quote; the method name goes into the regex unquoted, so it must be a plain identifier.
        // For bf.jumpToAppModule('{&quot;type&quot;:2}') group 1 is {&quot;type&quot;:2}.
        Matcher m = Pattern.compile("bf\\." + method + "\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(html);
        assertTrue("page calls bf." + method, m.find());
        // Undoes HTML escaping, &quot; before &amp; so that a literal "&amp;quot;" ends as
        // "&quot;" and not a quote, then drops the backslash of each JS escape; the example above
        // becomes {"type":2}.
        return m.group(1).replace("&quot;", "\"").replace("&amp;", "&").replaceAll("\\\\(.)", "$1");
    }

    static String loadedUrl(Activity web) {
        // The last URL passed to loadUrl, so it includes any sid the activity appended.
        return Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
    }

    static WebActivity.JsBridge bridge(Activity web) {
        // The cast fails if the activity registered anything other than its JsBridge under the
        // name the pages call.
        return (WebActivity.JsBridge) Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("bf");
    }

    static boolean followLink(Activity web, String url) {
        WebView wv = (WebView) web.findViewById(R.id.web);
        // Calls the activity's WebViewClient as a tapped link would; true means the client took
        // the URL itself (a jump or its own load), and the WebView does not load it.
        return Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    static Intent started(Activity from) {
        // Pops one intent from the activity's queue of started screens, so each call consumes the
        // next screen started.
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", i);
        return i;
    }

    static String sid() {
        // Recomputed on each call, so it matches whichever session the current login set.
        return "sid=" + CodecUtils.encode(ApiClient.getSession().getBytes());
    }

    static int reports() {
        // The server thread writes shareReports, so the count is read under the same lock.
        synchronized (server.store) {
            return server.store.shareReports.size();
        }
    }

    /** Start with a saved login: launcher, auto login, main tabs. */
    static Activity startMain(String phone) throws Exception {
        // loginAs returns the new user's uid, which keys the profile written next.
        long uid = loginAs(phone, "abc123", "小网");
        synchronized (server.store) {   // with an avatar the main screen asks for none first
            server.store.user(uid).profile.put("head", server.apiUrl() + "files/banner1.png");
        }
        // Launches the launcher and returns the screen it leads to after auto login.
        return next(launch(LauncherActivity.class));
    }

    static void tab(Activity main, int index) {
        // Clicks the v_main_tab view inside the tab at index, then idles so the tab's content
        // exists before callers look up its views.
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index), R.id.v_main_tab);
        idle(50);
    }

    /**
     * Set by floatService() and read by endFloat; static because FloatMonkService.isRunning is
     * static and outlives a single test.
     */
    private static ServiceController<FloatMonkService> floatService;

    /** The reward float the main screen starts (overlay permission granted), built as the system would. */
    static ServiceController<FloatMonkService> floatService() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the application's started-service queue until the float service's intent; intents
        // for other services are consumed and skipped.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (FloatMonkService.class.getName().equals(i.getComponent().getClassName())) {
                // Builds the service with the intent the app actually sent and runs create, after
                // which its FloatLayout appears among the window manager's views.
                return floatService = Robolectric.buildService(FloatMonkService.class, i).create();
            }
        }
        throw new AssertionError("FloatMonkService not started");
    }

    /** The system ends the service with the app (its running flag is static). */
    @After
    public void endFloat() {
        // Skipped when the float was never started or a test already destroyed it, as o3 does.
        if (FloatMonkService.isRunning) {
            floatService.destroy();
        }
    }

    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The float is an overlay added through the application's WindowManager, not an activity
        // view, so it is looked up in the shadow's list of added views.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static FloatLayout floatView() {
        // The first FloatLayout found is returned.
        for (View v : overlays()) {
            if (v instanceof FloatLayout) {
                return (FloatLayout) v;
            }
        }
        throw new AssertionError("no float window");
    }

    static WebActivity openWeb(Intent i) {
        // setup runs create, start and resume, so the WebView has already loaded the intent's url.
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    static WebActivity openWeb(String url) {
        // Only the url extra is set: no jump_name or jump_url, so no top-right link.
        return openWeb(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
    }

    /** Start → main tabs → the float's centre → the reward page. */
    static WebActivity openRewardPage(String phone) throws Exception {
        startMain(phone);
        floatService();
        click(floatView(), R.id.v_float_center);
        // The float starts the reward screen from the application, so its intent is taken from the
        // application's queue, not from an activity's.
        return openWeb(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void o1_inAppBrowserWithSidLinksAndBridge() throws Exception {
        Activity main = startMain("13900000001");
        // Tab 3 is the one holding v_me_grade.
        tab(main, 3);
        click(main, R.id.v_me_grade);
        Activity web = next(main);
        // The page URL has no query, so the sid follows a "?".
        assertEquals(server.apiUrl() + "app/butterfly_h5/my_level.html?" + sid(), loadedUrl(web));
        String html = fetch(loadedUrl(web));
        assertTrue(html, html.contains("小网"));      // the page knows the user by the sid

        // Uses the argument the page's own button passes, so a change to the served page is caught
        // here.
        bridge(web).jumpToAppModule(bridgeArg(html, "jumpToAppModule"));
        assertEquals(ChargeActivity.class.getName(), started(web).getComponent().getClassName());

        bridge(web).clipToClipboard("kefu001");
        ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kefu001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A link to a page on the same host is taken by the client (true) rather than left to the
        // WebView.
        assertTrue(followLink(web, server.apiUrl() + "app/appv220/reward_record.html"));
        Shadows.shadowOf((WebView) web.findViewById(R.id.web)).setCanGoBack(true);   // the first page is in its history
        web.onBackPressed();
        assertFalse(web.isFinishing());   // back returns to the first page

        // The butterfly scheme with type=5 opens the profile; the uid in the query arrives as a
        // long extra, so the 100001 in the link must equal the extra.
        assertTrue(followLink(web, "butterfly://jump?type=5&uid=100001&name=x"));
        Intent profile = started(web);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100001, profile.getLongExtra("uid", 0));

        bridge(web).pushToNextPageWithUrl(server.apiUrl() + "app/appv220/reward_record.html");
        // pushToNextPageWithUrl starts a new WebActivity, and that screen appends the sid itself.
        assertEquals(server.apiUrl() + "app/appv220/reward_record.html?" + sid(), loadedUrl(openWeb(started(web))));
    }

    @Test
    public void o2_jumpsFromPopupAndBanner() throws Exception {
        // One popup whose jump is type 3 (web page with url and title) and one banner whose jump
        // is type 5 (user); clearing banners first makes this the only configured banner.
        synchronized (server.store) {
            server.store.popups.add(new JSONObject().put("tms", 1).put("pic", server.apiUrl() + "files/banner1.png")
                    .put("jump", new JSONObject().put("type", 3).put("web", new JSONObject()
                            .put("url", server.apiUrl() + "app/butterfly_h5/treasure_box.html").put("title", "宝箱"))));
            server.store.banners.clear();
            server.store.banners.add(new JSONObject().put("pic", "files/banner2.png")
                    .put("jump", new JSONObject().put("type", 5).put("user", new JSONObject().put("uid", 100001).put("name", "甲"))));
        }
        Activity main = startMain("13900000002");
        click(dialogWith(R.id.v_ok).getWindow().getDecorView(), R.id.v_ok);      // privacy agreed → popup recommend
        click(dialogWith(R.id.iv_pic).getWindow().getDecorView(), R.id.iv_pic);
        // The type 3 jump opens the web screen on that url with the sid appended.
        assertEquals(server.apiUrl() + "app/butterfly_h5/treasure_box.html?" + sid(), loadedUrl(openWeb(started(main))));

        // The banner shows asynchronously, so the test waits until the view exists and is visible.
        waitUntil(() -> main.findViewById(R.id.v_banner) != null && main.findViewById(R.id.v_banner).getVisibility() == View.VISIBLE);
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.v_banner);
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        Intent profile = started(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(100001, profile.getLongExtra("uid", 0));
    }

    @Test
    public void o3_floatWindowOpensRewardPageAndCloses() throws Exception {
        startMain("13900000003");
        ServiceController<FloatMonkService> service = floatService();
        assertTrue(FloatMonkService.isRunning);
        FloatLayout window = floatView();
        click(window, R.id.v_float_center);
        Activity web = openWeb(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The float's centre leads to reward_detail, with the sid appended.
        assertEquals(server.apiUrl() + "app/appv220/reward_detail.html?" + sid(), loadedUrl(web));

        click(window, R.id.v_float_close);
        // The close button asks to stop the service; the stop is recorded, but the test destroys
        // the service itself, as the system would.
        Intent stop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FloatMonkService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        assertFalse(FloatMonkService.isRunning);
        // Destroying the service clears the static running flag and removes the overlay window.
        assertFalse(overlays().contains(window));
    }

    @Test
    public void o4_shareFromPageReportsToServer() throws Exception {
        Activity web = openRewardPage("13900000004");
        String html = fetch(loadedUrl(web));
        // Counted before sharing, so the new report is the entry at index before.
        int before = reports();
        bridge(web).shareToThirdPlatform(bridgeArg(html, "shareToThirdPlatform"));
        View share = dialogWith(R.id.v_wechat_friend).getWindow().getDecorView();   // (the privacy dialog may show too)
        List<String> choices = shownTexts(share);
        assertTrue(choices.toString(), choices.containsAll(Arrays.asList("微信好友", "朋友圈", "QQ好友", "微博")));
        click(share, R.id.v_wechat_friend);
        // The report reaches the server asynchronously; the wait ends once exactly one more is
        // stored.
        waitUntil(() -> reports() == before + 1);
        JSONObject report = server.store.shareReports.get(before);
        assertEquals("reward", report.getString("share_tag"));
        // The reward page's share is reported under tag "reward" with content_type 2.
        assertEquals(2, report.getInt("content_type"));
    }

    // ---- rules ----

    @Test
    public void sidOnlyGoesToThePageHost() throws Exception {
        loginAs("13900000011", "abc123", "甲");
        WebActivity web = openWeb(server.apiUrl() + "app/appv220/help_feedback.html");
        // A link to another host is loaded unchanged, with no sid.
        followLink(web, "http://other.example/page.html?a=1");
        assertEquals("http://other.example/page.html?a=1", loadedUrl(web));
        followLink(web, server.apiUrl() + "app/appv220/reward_record.html?a=1");
        // Back on the page host, the URL already has a query, so the sid is joined with "&".
        assertEquals(server.apiUrl() + "app/appv220/reward_record.html?a=1&" + sid(), loadedUrl(web));
    }

    @Test
    public void bridgeModulesAndClose() throws Exception {
        long uid = loginAs("13900000012", "abc123", "乙");
        WebActivity web = openWeb(server.apiUrl() + "app/butterfly_h5/my_level.html");
        // Type 10 opens the live room of the given uid.
        bridge(web).jumpToAppModule("{\"type\":10,\"uid\":" + uid + "}");
        Intent room = started(web);
        assertEquals("com.qk.durian.module.live.room.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals(uid, room.getLongExtra("uid", 0));
        // An unknown type only shows a toast; is_close does not finish the screen when nothing is
        // opened.
        bridge(web).jumpToAppModule("{\"type\":99,\"is_close\":true}");
        idle(10);
        assertEquals("当前版本不支持", lastToast());
        assertFalse(web.isFinishing());
        // For type 7 with is_close, the screen finishes once the next screen has been started.
        bridge(web).jumpToAppModule("{\"type\":7,\"is_close\":true}");   // not an anchor yet: real-name check first
        assertEquals("com.qk.durian.module.me.AuthActivity", started(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void buyResultAndEnterLive() throws Exception {
        loginAs("13900000013", "abc123", "丙");
        WebActivity web = openWeb(server.apiUrl() + "app/butterfly_h5/treasure_box.html");
        String html = fetch(loadedUrl(web));
        // The page's own buy-result argument leads to the charge screen.
        bridge(web).buyThingsResult(bridgeArg(html, "buyThingsResult"));
        assertEquals(ChargeActivity.class.getName(), started(web).getComponent().getClassName());
        // rc 1 sets RESULT_OK for the caller and shows the msg as a toast.
        bridge(web).buyThingsResult("{\"rc\":1,\"msg\":\"购买成功\"}");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(web).getResultCode());
        idle(10);
        assertEquals("购买成功", lastToast());
        String share = fetch(server.apiUrl() + "app/butterfly_share/share.html?id=4321");
        // The share page for id 4321 passes that id, which arrives as the uid extra of the started
        // screen.
        bridge(web).userWillEnterLive(bridgeArg(share, "userWillEnterLive"));
        assertEquals(4321, started(web).getLongExtra("uid", 0));

        // A buy on the page behind a page's top-right link comes back to that page's caller too.
        WebActivity outer = openWeb(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", server.apiUrl() + "app/appv220/reward_detail.html").putExtra("jump_name", "宝箱")
                .putExtra("jump_url", server.apiUrl() + "app/butterfly_h5/treasure_box.html"));
        // jump_name and jump_url give the page a top-right link; clicking it starts the inner page
        // for a result.
        outer.onClickTopRight(null);
        Intent inner = Shadows.shadowOf(outer).getNextStartedActivityForResult().intent;
        // Feeding RESULT_OK back to the outer page makes it pass RESULT_OK on to its own caller.
        Shadows.shadowOf(outer).receiveResult(inner, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(outer).getResultCode());
    }

    @Test
    public void linksJumpToRoomSignInAndBrowser() throws Exception {
        loginAs("13900000014", "abc123", "丁");
        WebActivity web = openWeb(server.apiUrl() + "app/butterfly_share/share.html?id=77");
        // Takes the first butterfly-scheme href from the served share page for id 77.
        Matcher link = Pattern.compile("href=\"(butterfly:[^\"]*)\"").matcher(fetch(loadedUrl(web)));
        assertTrue(link.find());
        assertTrue(followLink(web, link.group(1)));
        assertEquals(77, started(web).getLongExtra("uid", 0));
        // Type 7 as a link opens NoteActivity, unlike type 7 through the bridge, which goes to
        // AuthActivity for this user.
        followLink(web, "butterfly://jump?type=7");
        assertEquals("com.qk.durian.module.me.NoteActivity", started(web).getComponent().getClassName());
        // A type 3 web jump with is_browser set is handed to an outside browser as an ACTION_VIEW
        // intent, not opened in WebActivity.
        JumpManager.getInstance().handleJump(web, new Gson().fromJson(
                "{\"type\":3,\"web\":{\"url\":\"http://other.example/a\",\"is_browser\":true}}", JumpGsonInfo.class));
        Intent view = started(web);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://other.example/a", view.getDataString());
    }

    @Test
    public void shareToQqAndWeiboAlsoReports() throws Exception {
        loginAs("13900000015", "abc123", "戊");
        WebActivity web = openWeb(server.apiUrl() + "app/appv220/reward_detail.html");
        String arg = bridgeArg(fetch(loadedUrl(web)), "shareToThirdPlatform");
        int before = reports();
        bridge(web).shareToThirdPlatform(arg);
        // First share: the platform dialog shows, and QQ is picked.
        click(lastDialog().getWindow().getDecorView(), R.id.v_qq_friend);
        // one platform only: no dialog, straight to Weibo (its short link asked of the local server)
        bridge(web).shareToThirdPlatform(new JSONObject(arg).put("type_list", new JSONArray().put(4)).toString());
        // Both shares, QQ and then Weibo, are reported; the wait ends at two new reports.
        waitUntil(() -> reports() == before + 2);
    }

    @Test
    public void homeKeyStopsTheFloatOtherReasonsDoNot() throws Exception {
        startMain("13900000016");
        floatService();
        Application app = RuntimeEnvironment.getApplication();
        // Closing system dialogs for the recent-apps reason leaves the float running.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(20);
        assertNull(Shadows.shadowOf(app).getNextStoppedService());
        // The homekey reason stops the float service.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(20);
        assertEquals(FloatMonkService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
