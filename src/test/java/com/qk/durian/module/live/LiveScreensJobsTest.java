/*
 * Drives the live-room side screens end to end under Robolectric against the in-process server
 * from AppTest. Each test seeds users and rooms in server.store, starts the app as one of them,
 * taps through the real activities, then checks both the screens and the server state. The helpers
 * build on one another: anchor() makes the user, startMain() logs in and reaches the main tabs,
 * and tapStartLiveOnWebPage() or ownRoom() open the room. hostMenu() then reaches each owner
 * screen. Every read or write of server.store holds its monitor, and call() sends signed requests
 * for users who act outside the app.
 */
package com.qk.durian.module.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.module.live.room.LiveRoomActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import localserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs R1–R10: the side screens of a live room, reached from the web page, the start screen and the room's host menu. */
public class LiveScreensJobsTest extends AppTest {
    /**
     * Counter behind phone(); static, so numbers keep rising across every test in the same JVM and
     * never collide.
     */
    private static int phones = 13600000;

    /**
     * Pre-increments the counter, then appends "000": the first call gives 13600001 + "000" =
     * "13600001000", an 11-digit number unique per call.
     */
    static String phone() {
        return String.valueOf(++phones) + "000";
    }

    /**
     * Runs before every test so the screens under test find these runtime permissions already
     * granted instead of asking for them.
     */
    @Before
    public void grant() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** A user on the server: an anchor (profile type 1) with real name checked, agreed to the protocol or not. */
    private static Store.User anchor(String phone, String name, boolean agreed) throws Exception {
        // Every user in these tests shares the password "abc123", which startMain() uses again
        // when logging in.
        Store.User u = server.addUser(phone, "abc123", name);
        // Held while editing so the writes do not interleave with other code that locks
        // server.store, as every test here does.
        synchronized (server.store) {
            u.profile.put("type", 1).put("head", server.apiUrl() + "files/head.png");
            // computeIfAbsent creates the user's me record on first use; auth_state and if_agree
            // are then overwritten whether the record existed or not.
            server.store.me.computeIfAbsent(u.uid, k -> new JSONObject()).put("auth_state", 1).put("if_agree", agreed);
        }
        return u;
    }

    /** Logs the user in and starts the app: launcher, auto login, main tabs. */
    private Activity startMain(Store.User u) throws Exception {
        // Logs in through the app's own account API first, so the launcher started below finds a
        // session and goes on to the main tabs.
        unnamed.AccountApi.getInstance().loginByType(5, u.account, "abc123", null);
        unnamed.PrivacyState.setAgreed();               // agreed on an earlier start
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Recorded in the inherited opened list together with the other controllers the tests
        // start.
        opened.add(launcher);
        // Returns whatever screen follow() reaches from the launcher, which callers treat as the
        // main tabs activity.
        return follow(launcher.get());
    }

    /** Me tab → 我的等级 (the web page) → its "立即开播" button. */
    private Activity tapStartLiveOnWebPage(Activity main) throws Exception {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab index 3 is the Me tab; its tab view is tapped through the inherited two-argument
        // click.
        click(tabs.getTabWidget().getChildTabViewAt(3), R.id.v_main_tab);
        // Lets the tab switch settle before the grade entry on the Me page is tapped.
        idle(50);
        click(main, R.id.v_me_grade);
        Activity web = follow(main);
        // Robolectric's WebView shadow hands back the object the app registered under the
        // JavaScript name "bf", so the page's button can be simulated without running any
        // JavaScript.
        Object bf = Shadows.shadowOf((WebView) web.findViewById(R.id.web)).getJavascriptInterface("bf");
        java.lang.reflect.Method m = bf.getClass().getMethod("jumpToAppModule", String.class);
        // setAccessible lets the reflective call go through even if the interface's class is not
        // public.
        m.setAccessible(true);
        // Sends the same JSON payload the page's start-live button sends through the bridge.
        m.invoke(bf, "{\"type\":7}");
        return follow(web);
    }

    /** An image file of the given side with random pixels (big enough for the cover rules). */
    private static File picture(int side) throws Exception {
        // ARGB_8888 bitmap, side by side pixels: picture(400) sets 160000 pixels one at a time.
        Bitmap bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // Seeded with the side, so the same size always yields the same pixel data, and a 300
        // picture differs from a 400 one.
        Random random = new Random(side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                bmp.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        File f = File.createTempFile("cover", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Compressed at quality 95 into a temp .jpg that the picker and crop results below
            // point at.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Taps the visible view that shows this text (or its nearest clickable parent). */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            // Fails with every text on screen, so a mislabelled or missing entry is easy to see in
            // the test report.
            throw new AssertionError("no view shows " + text + " in " + shownTexts(root));
        }
        // Text views inside list rows are often not clickable themselves, so the walk climbs to
        // the first clickable ancestor. If none is clickable, it stops at the topmost View and
        // clicks that.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Drains the main looper so handlers, dialogs and activity starts posted by the click have
        // run before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the server's room record for this owner uid, or null when the store holds none;
     * startLiveNeedsTitleTagAndCover relies on that null.
     */
    private static JSONObject room(long uid) {
        synchronized (server.store) {
            return server.store.rooms.get(uid);
        }
    }

    @Test
    public void r1_startLive() throws Exception {
        Store.User u = anchor(phone(), "主播甲", true);
        WillToLiveActivity will = (WillToLiveActivity) tapStartLiveOnWebPage(startMain(u));
        // Waits for the tag list to load; the tags dialog and the start checks depend on it.
        waitUntil(() -> will.tags != null);

        // cover: the first tap shows the cover rules, the next opens the picker; then the crop
        click(will, R.id.iv_cover);
        // The first cover tap opens the rules dialog; cancelling it leaves the screen ready for
        // the second tap to start the picker.
        lastDialog().cancel();
        click(will, R.id.iv_cover);
        Intent pick = startedIntent(will);
        // Answers the picker with the "url" extra the screen reads, pointing at a 400-pixel
        // picture.
        Shadows.shadowOf(will).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", picture(400).getPath()));
        Intent crop = startedIntent(will);
        // The screen then starts a crop intent naming its output file in EXTRA_OUTPUT; the test
        // writes a 300-pixel picture there itself, as the cropper would.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            java.nio.file.Files.copy(picture(300).toPath(), o);
        }
        Shadows.shadowOf(will).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The private coverUrl is read reflectively until it holds a server "/files/" URL, which
        // shows that the cropped file was uploaded before the live is started.
        waitUntil(() -> {
            java.lang.reflect.Field f = WillToLiveActivity.class.getDeclaredField("coverUrl");
            f.setAccessible(true);
            String url = (String) f.get(will);
            return url != null && url.contains("/files/");
        });

        click(will, R.id.v_tags);
        Dialog tags = lastDialog();
        clickText(tags.getWindow().getDecorView(), "K歌");
        click(tags.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("K歌", text(will, R.id.tv_tags));
        type(will, R.id.ed_title, "甲的K歌房");
        screenshot(will, "r1_will_to_live");
        click(will, R.id.tv_to_live);

        // Starting the live leads straight into the room screen, whose title proves the room was
        // created with the typed name.
        LiveRoomActivity live = (LiveRoomActivity) follow(will);
        waitUntil(() -> "甲的K歌房".equals(text(live, R.id.tv_title)));
        JSONObject room = room(u.uid);
        assertTrue(room.getBoolean("live"));
        // The room stores the server's id for the chosen K歌 tag along with its name.
        assertEquals(301, room.getInt("tag_id"));
        assertEquals("K歌", room.getString("tag"));
        assertTrue(room.getString("cover").contains("/files/"));
        // A fresh user queries the home list for type 3, which should now carry the new room.
        Store.User other = server.addUser(phone(), "abc123", "路人");          // another user's home tab 唱歌 (type 3)
        JSONObject list = call(server.newSession(other.uid), "live/get_live_list", new JSONObject().put("type", 3));
        assertTrue(list.toString(), list.getJSONObject("data").getJSONArray("live_list").toString().contains("甲的K歌房"));
    }

    @Test
    public void r2_anchorAttestation() throws Exception {
        Store.User u = anchor(phone(), "主播乙", false);
        // Unlike the default anchor, this user is neither an anchor by profile type nor real-name
        // checked, so the web button leads to AuthActivity first.
        synchronized (server.store) {                     // not yet an anchor, nor checked by real name
            u.profile.put("type", 0);
            server.store.me.get(u.uid).put("auth_state", 0);
        }
        Activity auth = tapStartLiveOnWebPage(startMain(u));
        assertEquals(AuthActivity.class, auth.getClass());
        passRealNameCheck(auth);
        Activity first = follow(auth);                    // the check passed: on to the start-live screen
        assertEquals(WillToLiveActivity.class, first.getClass());
        // The start-live screen hands over to the attestation screen right away and finishes
        // itself, which the next asserts check.
        Activity attest = follow(first);
        assertEquals(AnchorAttestActivity.class, attest.getClass());
        assertTrue(first.isFinishing());
        click(attest, R.id.tv_to_live);
        // The protocol checkbox is still unticked, so starting is refused with this toast.
        assertEquals("同意用户协议后才能开播哦", lastToast());
        // Ticking cb_change records agreement; the second start tap then returns to the start-live
        // screen and if_agree is stored on the server.
        click(attest, R.id.cb_change);
        click(attest, R.id.tv_to_live);
        WillToLiveActivity will = (WillToLiveActivity) follow(attest);
        waitUntil(() -> will.tags != null);
        assertTrue(attest.isFinishing());
        synchronized (server.store) {
            assertTrue(server.store.me.get(u.uid).getBoolean("if_agree"));
        }
    }

    /** The anchor starts the app and opens the own room (as the home mini-player does). */
    private LiveRoomActivity ownRoom(Store.User u, String title) throws Exception {
        Activity main = startMain(u);
        // Opens the owner's own room the way the home mini-player does, with 1 as the last
        // argument.
        unnamed.Navigator.openLiveRoom(main, u.uid, 1);
        LiveRoomActivity live = (LiveRoomActivity) follow(main);
        // Ready only when the static modeView belongs to this activity, the default title
        // "<name>的直播间" is shown and the hub sees the owner online. Callers must pass that title.
        waitUntil(() -> LiveRoomActivity.modeView != null && LiveRoomActivity.modeView.activity == live
                && title.equals(text(live, R.id.tv_title)) && server.hub.isOnline(u.uid));
        View setting = live.findViewById(R.id.v_setting);
        // The host menu button must be visible and wired up before hostMenu() can tap it.
        waitUntil(() -> setting.isShown() && setting.hasOnClickListeners());   // the room view is set up
        return live;
    }

    @Test
    public void r3_roomSettings() throws Exception {
        Store.User u = anchor(phone(), "主播丙", true);
        LiveRoomActivity live = ownRoom(u, "主播丙的直播间");
        click(live, R.id.v_st_more);
        LiveRoomSettingActivity set = (LiveRoomSettingActivity) follow(live);
        // Waits for the settings screen to fill the title field from the server before editing, or
        // the load could overwrite the typed text.
        waitUntil(() -> "主播丙的直播间".equals(text(set, R.id.et_room_title)));
        type(set, R.id.et_room_title, "丙的新房间");
        type(set, R.id.et_room_pwd, "1234");
        clickText(set.findViewById(R.id.rcv_room_tag), "讲故事");
        // Turning the message switch on is saved as shield = 1.
        click(set, R.id.iv_message_check);
        screenshot(set, "r3_settings");
        // The top-right save finishes the screen once the server has taken the changes, so
        // isFinishing marks the write as done.
        click(set, R.id.tv_top_right);
        waitUntil(set::isFinishing);
        JSONObject room = room(u.uid);
        assertEquals("丙的新房间", room.getString("title"));
        assertEquals("1234", room.getString("pwd"));
        // 602 is the server's id for the 讲故事 tag picked in the list.
        assertEquals(602, room.getInt("tag_id"));
        assertEquals(1, room.getInt("shield"));
    }

    /** The owner's room menu (v_setting) and its entry with this label. */
    private Activity hostMenu(LiveRoomActivity live, String label) {
        // Opens the owner's menu dialog; the entry whose text equals label is then tapped and the
        // screen it starts is returned.
        click(live, R.id.v_setting);
        clickText(lastDialog().getWindow().getDecorView(), label);
        return follow(live);
    }

    @Test
    public void r4_roomNotice() throws Exception {
        Store.User u = anchor(phone(), "主播丁", true);
        LiveRoomActivity live = ownRoom(u, "主播丁的直播间");
        Activity notice = hostMenu(live, "直播公告");
        assertEquals("主播丁的直播间", text(notice, R.id.et_room_title));
        type(notice, R.id.et_room_notice, "每晚八点开播");
        // The counter shows what is left: six characters typed and 294 left, and 294 + 6 = 300.
        assertEquals("294", text(notice, R.id.tv_notice_number));
        clickText(notice.getWindow().getDecorView(), "提交");
        waitUntil(notice::isFinishing);
        assertEquals("每晚八点开播", room(u.uid).getString("notice"));
    }

    @Test
    public void r5_roomTopic() throws Exception {
        Store.User u = anchor(phone(), "主播戊", true);
        LiveRoomActivity live = ownRoom(u, "主播戊的直播间");
        // The topic bar only exists in 8麦 mode, so the room is switched into it before
        // tv_bear_title can be tapped.
        click(live, R.id.v_setting);                    // the owner's menu: 娱乐模式 → 8麦模式 (mode 1, with the topic bar)
        clickText(lastDialog().getWindow().getDecorView(), "娱乐模式");
        clickText(lastDialog().getWindow().getDecorView(), "8麦模式");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> live.findViewById(R.id.tv_bear_title) != null && live.findViewById(R.id.tv_bear_title).isShown());
        click(live, R.id.tv_bear_title);
        Activity topic = follow(live);
        clickText(topic.findViewById(R.id.rcv_fixed_tag), "游戏开黑");
        type(topic, R.id.et_topic_content, "今晚一起上分");
        click(topic, R.id.tv_top_right);
        waitUntil(topic::isFinishing);
        JSONObject room = room(u.uid);
        assertEquals("今晚一起上分", room.getString("topic"));
        assertEquals("游戏开黑", room.getString("label"));
        // The room's topic bar picks up the saved topic and tag without being reopened.
        waitUntil(() -> "今晚一起上分".equals(text(live, R.id.tv_bear_title)));
        assertEquals("游戏开黑", text(live, R.id.tv_bear_tag));
    }

    @Test
    public void r6_roomManagers() throws Exception {
        Store.User u = anchor(phone(), "主播己", true);
        Store.User m = server.addUser(phone(), "abc123", "房管小张");
        LiveRoomActivity live = ownRoom(u, "主播己的直播间");
        Activity manage = hostMenu(live, "管理员");
        // The new manager is entered by uid, not by name.
        type(manage, R.id.et_web, String.valueOf(m.uid));
        click(manage, R.id.tv_commit);
        waitUntil(() -> shownTexts(manage.findViewById(R.id.rcv_room_manage)).contains("房管小张"));
        assertTrue(room(u.uid).getJSONArray("managers").toString().contains(String.valueOf(m.uid)));
        clickText(manage.findViewById(R.id.rcv_room_manage), "房管小张");
        // Tapping a listed manager asks for confirmation; tv_ok removes them both from the list
        // and from the room's managers array.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> !shownTexts(manage.findViewById(R.id.rcv_room_manage)).contains("房管小张"));
        assertEquals(0, room(u.uid).getJSONArray("managers").length());
    }

    @Test
    public void r7_kickedUsers() throws Exception {
        Store.User u = anchor(phone(), "主播庚", true);
        Store.User k = server.addUser(phone(), "abc123", "捣乱的人");
        LiveRoomActivity live = ownRoom(u, "主播庚的直播间");
        // The room exists only once ownRoom() has returned, so the kick is seeded now. Nested
        // locking is fine because room() takes the same reentrant monitor.
        synchronized (server.store) {
            room(u.uid).getJSONArray("kicked").put(k.uid);
            // kick_tms maps each kicked uid, as a string key, to its kick time.
            room(u.uid).put("kick_tms", new JSONObject().put(String.valueOf(k.uid), System.currentTimeMillis()));
        }
        Activity kick = hostMenu(live, "踢出房间");
        waitUntil(() -> shownTexts(kick.findViewById(R.id.rcv_kick_room)).contains("捣乱的人"));
        clickText(kick.findViewById(R.id.rcv_kick_room), "捣乱的人");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> !shownTexts(kick.findViewById(R.id.rcv_kick_room)).contains("捣乱的人"));
        assertEquals(0, room(u.uid).getJSONArray("kicked").length());
    }

    @Test
    public void r8_roomSkins() throws Exception {
        Store.User u = anchor(phone(), "主播辛", true);
        LiveRoomActivity live = ownRoom(u, "主播辛的直播间");
        LiveRoomBagActivity bag = (LiveRoomBagActivity) hostMenu(live, "换肤");
        // bagImages is filled once the skins have loaded; before that the banner has no pages.
        waitUntil(() -> bag.bagImages != null);
        // none in use: it opens on the first skin, named, with its button
        assertEquals("星空", text(bag, R.id.tv_status));
        assertEquals("使用皮肤", text(bag, R.id.tv_commit));
        ((com.qk.durian.view.livebanner.XBanner) bag.findViewById(R.id.v_bg_banner)).setBannerCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("海洋", text(bag, R.id.tv_status));
        assertEquals("有效期: 永久", text(bag, R.id.tv_bg_time));
        click(bag, R.id.tv_commit);
        waitUntil(bag::isFinishing);
        assertEquals("更换成功", lastToast());
        // Choosing banner index 1 stores bg_id 2 on the room.
        assertEquals(2, room(u.uid).getInt("bg_id"));
    }

    @Test
    public void r9_notifyFans() throws Exception {
        Store.User u = anchor(phone(), "主播壬", true);
        Store.User fan = server.addUser(phone(), "abc123", "粉丝");
        synchronized (server.store) {
            // follows maps a follower's uid to the set of uids they follow; the fan must be in it
            // to receive the notice.
            server.store.follows.computeIfAbsent(fan.uid, k -> new java.util.HashSet<>()).add(u.uid);
        }
        LiveRoomActivity live = ownRoom(u, "主播壬的直播间");
        Activity fans = hostMenu(live, "通知粉丝");
        loaded(fans);
        click(fans, R.id.tv_commit);
        // A disabled commit button means the notice went out and the 30-minute lock has begun.
        waitUntil(() -> !fans.findViewById(R.id.tv_commit).isEnabled());
        assertEquals("30:00", text(fans, R.id.tv_dao_time));
        // Advances the main looper's clock by ten seconds, so the countdown goes from 30:00 to
        // about 29:50.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(text(fans, R.id.tv_dao_time), text(fans, R.id.tv_dao_time).startsWith("29:5"));
        synchronized (server.store) {
            assertTrue(server.store.unread.get(fan.uid).toString().contains("主播壬正在直播"));
        }
    }

    /** A signed call as the replacement's client makes it, for a user outside the app (staff, another anchor). */
    private static JSONObject call(String sid, String path, JSONObject body) throws Exception {
        // The signature is computed over the body before "sign" is added to it; the caller's
        // JSONObject is changed in place.
        body.put("sign", localserver.Crypto.sign(body));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.apiUrl() + "doc/" + path + ".json").openConnection();
        c.setDoOutput(true);
        // The session id from server.newSession() goes in the Authorization header and chooses
        // which user the server acts for.
        c.setRequestProperty("Authorization", sid);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one string.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void r10_endOfLiveHost() throws Exception {
        Store.User u = anchor(phone(), "主播癸", true);
        Store.User giver = server.addUser(phone(), "abc123", "土豪");
        Store.User staff = server.addUser(phone(), "abc123", "巡管");
        staff.isSuper = true;
        LiveRoomActivity live = ownRoom(u, "主播癸的直播间");
        synchronized (server.store) {
            // The gift is seeded directly with value 520, so the end screen has one giver to list
            // and thank.
            server.store.gifts.add(new JSONObject().put("from", giver.uid).put("to", u.uid).put("room", u.uid)
                    .put("gift_id", 1).put("count", 1).put("value", 520).put("time", System.currentTimeMillis()));
        }
        // The giver follows the anchor during the live, which the end screen counts as one new
        // fan.
        call(server.newSession(giver.uid), "useraction/follow_or_like", new JSONObject().put("des_uid", u.uid).put("type", 1));
        // official staff close the live: the room gets type 10 and the owner sees the summary
        assertEquals(1, call(server.newSession(staff.uid), "live/super_action", new JSONObject().put("room_uid", u.uid)
                .put("src_uid", staff.uid).put("des_uid", u.uid).put("type", 3)).getInt("rc"));
        // Closing the live from outside moves the open room screen on to LiveEndActivity.
        Activity end = follow(live);
        assertEquals(LiveEndActivity.class, end.getClass());
        waitUntil(() -> shownTexts(end.findViewById(R.id.rcv_give)).contains("土豪"));
        // The live lasted under a minute, so the duration reads 00:00 and two seconds digits.
        assertTrue(text(end, R.id.tv_live_time), text(end, R.id.tv_live_time).matches("00:00:\\d\\d"));
        assertEquals("1", text(end, R.id.tv_fans));                           // the giver followed during the live
        // v_other is the viewer's panel and must be gone on the host's summary.
        assertEquals(1, end.findViewById(R.id.v_other).getVisibility() == View.GONE ? 1 : 0);
        screenshot(end, "r10_end_host");
        // Tapping 感谢 turns the row's button into 已感谢; tapping that again only gives a toast and
        // sends nothing more.
        clickText(end.findViewById(R.id.rcv_give), "感谢");
        waitUntil(() -> shownTexts(end.findViewById(R.id.rcv_give)).contains("已感谢"));
        clickText(end.findViewById(R.id.rcv_give), "已感谢");
        waitUntil(() -> "已经感谢过了".equals(lastToast()));
        synchronized (server.store) {
            assertTrue(server.store.unread.get(giver.uid).toString().contains("感谢你的支持"));
        }
    }

    @Test
    public void r10_endOfLiveViewer() throws Exception {
        Store.User a = anchor(phone(), "主播子", true);
        String sid = server.newSession(a.uid);
        // The anchor goes live through the API alone (if_start true with a title), so only the
        // viewer runs the app.
        assertEquals(1, call(sid, "live/v211/enter_live", new JSONObject().put("room_uid", a.uid).put("uid", a.uid)
                .put("if_start", true).put("title", "子的电台")).getInt("rc"));
        Store.User v = anchor(phone(), "听众丑", true);
        Activity main = startMain(v);
        unnamed.Navigator.openLiveRoom(main, a.uid, 1);
        LiveRoomActivity live = (LiveRoomActivity) follow(main);
        waitUntil(() -> "子的电台".equals(text(live, R.id.tv_title)) && server.hub.isOnline(v.uid)
                && live.findViewById(R.id.v_platoon).hasOnClickListeners());    // the room view is set up
        // The anchor's exit sends the viewer from the room to the end screen with the room's
        // details.
        call(sid, "live/exit_live", new JSONObject().put("room_uid", a.uid).put("uid", a.uid));
        Activity end = follow(live);
        assertEquals(LiveEndActivity.class, end.getClass());
        waitUntil(() -> "子的电台".equals(text(end, R.id.tv_other_title)));
        // The start time is shown as a full date, so its text begins with the year's first digits.
        assertTrue(text(end, R.id.tv_other_time).startsWith("开播时间: 20"));
        click(end, R.id.tv_other_follow);
        waitUntil(() -> end.findViewById(R.id.tv_other_follow).getVisibility() == View.GONE);
        synchronized (server.store) {
            assertTrue(server.store.follows(v.uid, a.uid));
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void startLiveNeedsTitleTagAndCover() throws Exception {
        WillToLiveActivity will = (WillToLiveActivity) tapStartLiveOnWebPage(startMain(anchor(phone(), "新主播", true)));
        waitUntil(() -> will.tags != null);
        // The checks run in a fixed order, title then tag then cover, and each tap shows only the
        // first missing field.
        click(will, R.id.tv_to_live);
        assertEquals("标题不能为空", lastToast());
        // Two characters are enough to pass the title check.
        type(will, R.id.ed_title, "两字");
        click(will, R.id.tv_to_live);
        assertEquals("标签不能为空", lastToast());
        click(will, R.id.v_tags);
        clickText(lastDialog().getWindow().getDecorView(), "讲故事");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        click(will, R.id.tv_to_live);
        assertEquals("直播封面不能为空", lastToast());
        // No room exists on the server for the logged-in uid after the refused starts.
        assertTrue(room(unnamed.UserSession.getUid()) == null);                // nothing started
    }

    @Test
    public void startLiveWithoutRealNameGoesToAuth() throws Exception {
        Store.User u = anchor(phone(), "未认证", true);
        synchronized (server.store) {
            // Profile type stays 1 here, unlike r2, so the web button opens the start-live screen,
            // which sends the user to AuthActivity and finishes itself.
            server.store.me.get(u.uid).put("auth_state", 0);
        }
        Activity will = tapStartLiveOnWebPage(startMain(u));
        assertEquals("com.qk.durian.module.me.AuthActivity", startedIntent(will).getComponent().getClassName());
        assertTrue(will.isFinishing());
    }

    @Test
    public void noticeWithBannedTitleKeepsTheTitle() throws Exception {
        Store.User u = anchor(phone(), "主播寅", true);
        LiveRoomActivity live = ownRoom(u, "主播寅的直播间");
        Activity notice = hostMenu(live, "直播公告");
        type(notice, R.id.et_room_notice, "新公告");
        // Typed after the notice, so the form sends both fields while the title holds banned text.
        type(notice, R.id.et_room_title, "加我微信");
        clickText(notice.getWindow().getDecorView(), "提交");
        waitUntil(() -> "标题违规，请重新输入".equals(lastToast()));
        // The field is cleared and the screen stays open, while the notice alone is saved on the
        // server.
        assertEquals("", text(notice, R.id.et_room_title));
        assertTrue(!notice.isFinishing());
        assertEquals("主播寅的直播间", room(u.uid).getString("title"));
        assertEquals("新公告", room(u.uid).getString("notice"));
    }

    @Test
    public void fansAreNotifiedOncePerHalfHour() throws Exception {
        Store.User u = anchor(phone(), "主播卯", true);
        LiveRoomActivity live = ownRoom(u, "主播卯的直播间");
        Activity fans = hostMenu(live, "通知粉丝");
        loaded(fans);
        click(fans, R.id.tv_commit);
        waitUntil(() -> !fans.findViewById(R.id.tv_commit).isEnabled());
        // Finishing and reopening shows that the countdown is restored from the server's rest_time
        // and not from the closed screen.
        fans.finish();
        Activity again = hostMenu(live, "通知粉丝");         // reopened: the countdown goes on from rest_time
        waitUntil(() -> text(again, R.id.tv_dao_time).startsWith("29:5"));
        assertTrue(!again.findViewById(R.id.tv_commit).isEnabled());
        // The server enforces the same limit: a direct type 13 action within the window returns
        // this msg.
        JSONObject r = call(server.newSession(u.uid), "live/v220/anchor_action", new JSONObject().put("room_uid", u.uid)
                .put("src_uid", u.uid).put("des_uid", 0).put("type", 13));
        assertEquals("30分钟内只能通知一次", r.getString("msg"));
    }

    @Test
    public void managerMustBeAUser() throws Exception {
        Store.User u = anchor(phone(), "主播辰", true);
        LiveRoomActivity live = ownRoom(u, "主播辰的直播间");
        Activity manage = hostMenu(live, "管理员");
        // A uid that no user has makes the server refuse, and nothing is added.
        type(manage, R.id.et_web, "99999999");
        click(manage, R.id.tv_commit);
        waitUntil(() -> "用户不存在".equals(lastToast()));
        assertEquals(0, room(u.uid).getJSONArray("managers").length());
    }

    @Test
    public void settingsShowTheSavedTextSwitch() throws Exception {
        Store.User u = anchor(phone(), "主播巳", true);
        LiveRoomActivity live = ownRoom(u, "主播巳的直播间");
        synchronized (server.store) {
            // Preset directly on the room so the settings screen has to load them rather than keep
            // its own defaults.
            room(u.uid).put("shield", 1).put("tag_id", 101).put("tag", "聊天交友").put("tag_color", "#FF7AA6");
        }
        click(live, R.id.v_st_more);
        LiveRoomSettingActivity set = (LiveRoomSettingActivity) follow(live);
        waitUntil(() -> "主播巳的直播间".equals(text(set, R.id.et_room_title)));
        assertTrue(set.findViewById(R.id.iv_message_check).isSelected());
        // Saving without changes must send back the loaded switch and tag, not reset them.
        click(set, R.id.tv_top_right);                      // saved untouched: the switch and the tag stay
        waitUntil(set::isFinishing);
        assertEquals(1, room(u.uid).getInt("shield"));
        assertEquals(101, room(u.uid).getInt("tag_id"));
    }

    @Test
    public void kickedListPagesByKickTime() throws Exception {
        Store.User u = anchor(phone(), "主播午", true);
        LiveRoomActivity live = ownRoom(u, "主播午的直播间");
        synchronized (server.store) {
            JSONObject times = new JSONObject();
            for (int i = 0; i < 25; i++) {
                Store.User k = server.addUser(phone(), "abc123", "踢" + i);
                room(u.uid).getJSONArray("kicked").put(k.uid);
                // Kick times rise with i, so 踢24 (time 1024) is the newest and comes first.
                times.put(String.valueOf(k.uid), 1000L + i);
            }
            room(u.uid).put("kick_tms", times);
        }
        LiveKickRoomActivity kick = (LiveKickRoomActivity) hostMenu(live, "踢出房间");
        com.qk.durian.main.adapter.recyclerview.XRecyclerView list = kick.findViewById(R.id.rcv_kick_room);
        // The first page holds at least 20 entries, not all 25.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        int first = list.getAdapter().getItemCount();
        assertTrue(shownTexts(list).contains("踢24"));        // newest kick first
        list.scrollToPosition(first - 1);                     // the user scrolls to the end
        ShadowLooper.idleMainLooper();
        // Scroll state 0 is the idle state, which lets the list ask for its next page once the end
        // is reached.
        list.onScrollStateChanged(0);
        // With a 20-entry first page the second page brings the remaining 5, which makes 25.
        waitUntil(() -> list.getAdapter().getItemCount() == first + 5);
        list.scrollToPosition(first + 4);
        ShadowLooper.idleMainLooper();
        list.onScrollStateChanged(0);
        // A further load at the end finds nothing and shows this toast.
        waitUntil(() -> "无更多内容".equals(lastToast()));
    }

    @Test
    public void roomRankTabsShowCharmAndDevote() throws Exception {
        Store.User u = anchor(phone(), "主播未", true);
        Store.User giver = server.addUser(phone(), "abc123", "大方的人");
        synchronized (server.store) {
            server.store.gifts.add(new JSONObject().put("from", giver.uid).put("to", u.uid).put("room", u.uid)
                    .put("gift_id", 1).put("count", 1).put("value", 520).put("time", System.currentTimeMillis()));
        }
        LiveRoomActivity live = ownRoom(u, "主播未的直播间");
        ((android.support.v4.view.ViewPager) live.findViewById(R.id.vp_live_room)).setCurrentItem(0);
        // Charm lists receivers, so the anchor shows with 香气值: 520 and the giver does not.
        waitUntil(() -> live.findViewById(R.id.vp_live_rank2) != null
                && shownTexts(rankPage(live)).containsAll(java.util.Arrays.asList("主播未", "香气值: 520")));
        assertTrue(!shownTexts(rankPage(live)).contains("大方的人"));          // the charm tab lists who received
        // The devote tab flips the same pager to givers: 贡献值: 520 for the giver, not the anchor.
        click(live, R.id.tv_live_devote);
        waitUntil(() -> shownTexts(rankPage(live)).containsAll(java.util.Arrays.asList("大方的人", "贡献值: 520")));
        assertTrue(!shownTexts(rankPage(live)).contains("主播未"));            // the devote tab lists who gave
    }

    @Test
    public void staffEditsTheNoticeOfAnyRoom() throws Exception {
        Store.User a = anchor(phone(), "主播申", true);
        assertEquals(1, call(server.newSession(a.uid), "live/v211/enter_live", new JSONObject().put("room_uid", a.uid)
                .put("uid", a.uid).put("if_start", true).put("title", "申的电台")).getInt("rc"));
        Store.User staff = anchor(phone(), "巡管乙", true);
        // isSuper makes this user staff, who may edit another owner's notice from inside the room.
        staff.isSuper = true;
        Activity main = startMain(staff);
        unnamed.Navigator.openLiveRoom(main, a.uid, 1);
        LiveRoomActivity live = (LiveRoomActivity) follow(main);
        waitUntil(() -> "申的电台".equals(text(live, R.id.tv_title)) && live.findViewById(R.id.v_platoon).hasOnClickListeners());
        click(live, R.id.v_notice);
        // Runs a second of looper time so the notice panel opened by v_notice can show v_edit
        // before it is tapped.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        click(live, R.id.v_edit);
        Activity notice = follow(live);
        // staff edit the notice only: the room title's row goes, the title bar and its back button stay
        assertFalse(notice.findViewById(R.id.et_room_title).isShown());
        assertEquals("编辑房间公告", text(notice, R.id.tv_title));
        assertTrue(notice.findViewById(R.id.v_back).isShown());
        type(notice, R.id.et_room_notice, "请文明发言");
        clickText(notice.getWindow().getDecorView(), "提交");
        waitUntil(notice::isFinishing);
        assertEquals("请文明发言", room(a.uid).getString("notice"));
        // Only the notice changes; the title is left as the owner set it.
        assertEquals("申的电台", room(a.uid).getString("title"));
    }

    @Test
    public void topicWithOwnTag() throws Exception {
        Store.User u = anchor(phone(), "主播酉", true);
        LiveRoomActivity live = ownRoom(u, "主播酉的直播间");
        click(live, R.id.v_setting);
        clickText(lastDialog().getWindow().getDecorView(), "娱乐模式");
        clickText(lastDialog().getWindow().getDecorView(), "8麦模式");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> live.findViewById(R.id.tv_bear_title) != null && live.findViewById(R.id.tv_bear_title).isShown());
        click(live, R.id.tv_bear_title);
        Activity topic = follow(live);
        // 添加标签 opens a dialog whose et_content holds the new tag; after tv_ok the tag appears in
        // the list and is picked.
        clickText(topic.findViewById(R.id.rcv_trends_tag), "添加标签");
        type(lastDialog().getWindow().getDecorView().findViewById(R.id.et_content), "夜猫子");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        clickText(topic.findViewById(R.id.rcv_trends_tag), "夜猫子");
        type(topic, R.id.et_topic_content, "熬夜聊天");
        click(topic, R.id.tv_top_right);
        waitUntil(topic::isFinishing);
        assertEquals("夜猫子", room(u.uid).getString("label"));
        // An own tag is saved with custom = 1.
        assertEquals(1, room(u.uid).getInt("custom"));                     // an own tag: the yellow bar
        waitUntil(() -> "夜猫子".equals(text(live, R.id.tv_bear_tag)));
    }

    /**
     * Two-argument variant for fields outside an activity, such as a dialog's; the view must be an
     * EditText or the cast fails.
     */
    private static void type(View field, String text) {
        ((android.widget.EditText) field).setText(text);
    }

    /** The page of the room's rank pager (charm | devote) on screen. */
    private static View rankPage(Activity live) {
        // ViewPager children are not kept in page order, so the page is found by where it is laid
        // out.
        android.support.v4.view.ViewPager pager = live.findViewById(R.id.vp_live_rank2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Picks the child whose left edge equals the current item times the pager width: with
            // width 480 and item 1, the child at left 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Falls back to the whole pager when no child matches, so callers then search every page's
        // texts.
        return pager;
    }
}
