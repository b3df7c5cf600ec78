/*
 * Drives the app's social screens end to end against the local server's store: follow and fan
 * lists, the blacklist, another user's profile, invites, voice-friend groups, editing one's own
 * profile and choosing its background. Each test seeds users and relations straight into
 * server.store under its lock with user, follow and block. It logs in with login, which first logs
 * out any earlier user, reaches a main tab with mainTab, and walks screens with next, top,
 * clickText and choose. Outcomes are checked both on screen and in the store through follows and
 * blocked. Pages opened over the main tabs sit on MainActivity.fragmentStack, so top reads its
 * last entry and back removes pages from the top first.
 */
package com.qk.durian.module.me;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.live.room.LiveRoomActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.Store;
import unnamed.AccountApi;
import unnamed.PrivacyState;
import unnamed.ServerApi;
import unnamed.UserDataManager;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocialJobsTest extends AppTest {

    /** From the launcher (saved login) to the main tabs, on tab i. */
    private static Activity mainTab(int i) {
        // The privacy agreement and both location permissions are in place before launch, so the
        // main tabs are reached without being asked for them.
        PrivacyState.setAgreed();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // With the saved login from login, the launcher's next screen is the main screen.
        Activity main = next(launch(LauncherActivity.class));
        tab(main, i);
        return main;
    }

    private static void tab(Activity main, int i) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // The click goes to the v_main_tab view inside tab i, not to the tab view itself.
        tabs.getChildTabViewAt(i).findViewById(R.id.v_main_tab).performClick();
        idle(100);
    }

    /** Logs in as a new user that has an avatar (so no forced avatar upload, A5). */
    private static long login(String phone, String name) throws Exception {
        // A nonzero uid means an earlier test's session is still active; logging it out first
        // drops its caches.
        if (UserSession.getUid() != 0) {
            AccountApi.getInstance().logout(); // the previous test's user logs out (its caches go)
        }
        Store.User u = user(phone, name);
        // Login type 5 with phone and password; 1 is the success code asserted.
        int rc = AccountApi.getInstance().loginByType(5, phone, "abc123", null);
        assertEquals(1, rc);
        return u.uid;
    }

    private static Store.User user(String phone, String name) throws Exception {
        Store.User u = server.addUser(phone, "abc123", name);
        synchronized (server.store) {
            // The avatar url carries the uid, so each seeded user has a distinct one, and having
            // any avatar avoids the forced upload.
            u.profile.put("head", server.apiUrl() + "files/head" + u.uid + ".png");
        }
        return u;
    }

    private static void follow(long uid, long des) {
        synchronized (server.store) {
            // follows maps a follower to the set of uids they follow, so repeating a follow adds
            // nothing. The nanoTime under "follow/uid/des" orders the lists: s2 follows 贝贝, Cindy,
            // 大卫, Zoe in that order and expects the follow list as Zoe, 大卫, Cindy, 贝贝.
            server.store.follows.computeIfAbsent(uid, k -> new HashSet<>()).add(des);
            server.store.relationTms.put("follow/" + uid + "/" + des, System.nanoTime());
        }
    }

    /** The back key, as the main screen handles it (the page on top first). */
    private static void back(Activity a) {
        // Only the key-down event is sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The page added last over the main tabs (BaseFragment.addFragment). */
    private static View top() {
        // Requires at least one page to have been added over the main tabs.
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1).getView();
    }

    private static List<String> rows(View list) {
        List<String> texts = shownTexts(list);
        // Drops the pull-to-refresh header's label, so only row texts remain; list.remove drops
        // one occurrence.
        texts.remove("下拉刷新");
        return texts;
    }

    /** Taps the row (or button) showing text: the nearest clickable view holding it. */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + shownTexts(root));
        }
        // Climbs from the text view to the first ancestor with a click listener, which assumes
        // such an ancestor exists.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(20);
    }

    private static boolean follows(long uid, long des) {
        synchronized (server.store) {
            return server.store.follows(uid, des);
        }
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void s1_followFromProfile() throws Exception {
        long me = login("13600000011", "阿明");
        Store.User f = user("13600000012", "小飞");
        Store.User g = user("13600000013", "阿光");
        // Two users follow me, so the fans list is expected to hold exactly two rows.
        follow(f.uid, me);
        follow(g.uid, me);
        Activity main = mainTab(3);
        click(main, R.id.v_me_fans);
        waitUntil(() -> rows(top().findViewById(R.id.xrecyclerview)).size() == 2);
        clickText(top(), "小飞");
        Activity profile = next(main);
        waitUntil(() -> "小飞".equals(text(profile, R.id.tv_name)) && shown(profile, R.id.v_is_follow));
        // Following switches the button to v_has_follow and records the follow in the store;
        // tapping v_has_follow undoes both.
        click(profile, R.id.v_is_follow);
        waitUntil(() -> shown(profile, R.id.v_has_follow));
        assertTrue(follows(me, f.uid));
        screenshot(profile, "s1_followed");
        click(profile, R.id.v_has_follow);
        waitUntil(() -> shown(profile, R.id.v_is_follow));
        assertFalse(follows(me, f.uid));
    }

    /** Picks entry i of the list dialog showing now (DialogFactory.createSelectListDialog). */
    private static void choose(int i) {
        ListView list = lastDialog().findViewById(R.id.rcv_dialog);
        // Passes a null view with position i and id i, as a tap on row i would.
        list.performItemClick(null, i, i);
        idle(20);
    }

    private static void block(long uid, long des) {
        synchronized (server.store) {
            // Same shape as follow, with its time kept under "black/uid/des".
            server.store.blocks.computeIfAbsent(uid, k -> new HashSet<>()).add(des);
            server.store.relationTms.put("black/" + uid + "/" + des, System.nanoTime());
        }
    }

    private static boolean blocked(long uid, long des) {
        synchronized (server.store) {
            return server.store.blocked(uid, des);
        }
    }

    /** The profile of a user one follows, opened from the follow list on the Me tab. */
    private static Activity profileFromFollowList(Activity main, String name) {
        // The target must be someone me follows, since the profile is reached through the follow
        // list.
        click(main, R.id.v_me_follow);
        waitUntil(() -> findText(top(), name) != null);
        clickText(top(), name);
        Activity profile = next(main);
        waitUntil(() -> name.equals(text(profile, R.id.tv_name)));
        return profile;
    }

    @Test
    public void s3_blacklist() throws Exception {
        long me = login("13600000021", "阿明");
        Store.User b = user("13600000022", "贝贝");
        Store.User c = user("13600000023", "Cindy");
        Store.User d = user("13600000024", "大卫");
        // 贝贝 and Cindy are blocked in the store beforehand; 大卫 is blocked through the profile menu
        // below.
        block(me, b.uid);
        block(me, c.uid);
        follow(me, d.uid);
        Activity main = mainTab(3);
        Activity profile = profileFromFollowList(main, "大卫");
        click(profile, R.id.iv_top_right);
        // Entry 1 of the profile's top-right menu, then tv_ok confirms it before the blacklist
        // toast.
        choose(1);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> "已添加至黑名单".equals(lastToast()));
        assertTrue(blocked(me, d.uid));
        profile.finish();
        // Closing the profile and pressing back removes the follow page, leaving the Me tab for
        // the settings button.
        back(main);
        click(main, R.id.v_me_setting);
        click(top(), R.id.v_set_blacklist);
        // containsAll checks that all three names are present but not their order.
        waitUntil(() -> rows(top()).containsAll(Arrays.asList("大卫", "Cindy", "贝贝")));
        screenshot(main, "s3_blacklist");
        clickText(top(), "Cindy");
        // Confirming the dialog for the tapped row unblocks only Cindy; 贝贝 must stay blocked.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> findText(top(), "Cindy") == null);
        assertFalse(blocked(me, c.uid));
        assertTrue(blocked(me, b.uid));
    }

    @Test
    public void s6_viewProfile() throws Exception {
        long me = login("13600000061", "管理员");
        Store.User f = user("13600000062", "小飞");
        user("13600000063", "阿光");
        String clip = server.apiUrl() + "files/clip.amr";
        // Registers the clip with ShadowMediaPlayer as lasting 9000 ms, so playing it works and
        // its length is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(9000, 0));
        synchronized (server.store) {
            // me becomes a super user; the long-press menu on the name at the end is used as this
            // user.
            server.store.user(me).isSuper = true;
            f.profile.put("note", "爱唱歌").put("voice", clip).put("voice_tms", 9000).put("tone", "温柔少年音");
            for (int i = 0; i < 3; i++) {
                // Three gift records with gift ids 1, 2, 1 (i % 2 + 1), each of value 10. The wall
                // shows two cells, and the 30 in the charm text equals three records of value 10.
                server.store.gifts.add(new JSONObject().put("from", me).put("to", f.uid).put("gift_id", i % 2 + 1)
                        .put("gift_icon", server.apiUrl() + "files/gift" + (i % 2 + 1) + ".png").put("count", 2).put("value", 10));
            }
            // A room for 小飞 lets the living badge open LiveRoomActivity with his uid.
            server.store.rooms.put(f.uid, new JSONObject().put("uid", f.uid).put("title", "小飞的房间"));
        }
        follow(me, f.uid);
        Activity main = mainTab(3);
        Activity profile = profileFromFollowList(main, "小飞");
        waitUntil(() -> "温柔少年音".equals(text(profile, R.id.tv_user_sound)));
        assertEquals("收到的礼物（香气值：30）", text(profile, R.id.tv_charm_number));
        assertEquals(2, ((GridView) profile.findViewById(R.id.gv_gift_list)).getAdapter().getCount());
        click(profile, R.id.iv_me_play);
        waitUntil(() -> shown(profile, R.id.v_m_anim));
        screenshot(profile, "s6_profile");
        click(profile, R.id.iv_me_play);
        // After the pause, advancing one second lets the tick show 9″ from the 9000 ms length.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the paused tick shows the clip's length
        assertEquals("9″", text(profile, R.id.tv_m_time));

        click(profile, R.id.v_is_me_living);
        waitUntil(() -> started(profile) != null);
        Intent room = started(profile);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(f.uid, room.getLongExtra("uid", 0));

        click(profile, R.id.iv_top_right);
        choose(0);
        // Entry 0 opens a second list, and its entry 2 is stored in the report as type 3.
        choose(2);
        waitUntil(() -> "举报成功".equals(lastToast()));
        synchronized (server.store) {
            JSONObject report = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals(f.uid, report.getLong("des_uid"));
            assertEquals(3, report.getInt("type"));
        }

        // Long-pressing the name, choosing entry 0, ticking cb_user3 and confirming clears the
        // note, so the placeholder text shows.
        profile.findViewById(R.id.tv_name).performLongClick();
        choose(0);
        View update = lastDialog().getWindow().getDecorView();
        click(update, R.id.cb_user3);
        click(update, R.id.tv_ok);
        waitUntil(() -> "TA还没有介绍一下自己呢".equals(text(profile, R.id.tv_me_note)));
    }

    @Test
    public void s4_invite() throws Exception {
        long me = login("13600000041", "阿明");
        for (Store.User u : Arrays.asList(user("13600000042", "贝贝"), user("13600000043", "Cindy"))) {
            synchronized (server.store) {
                // voiceFriendOf maps a member to whose group they are in; two members give the 2
                // in tv_number.
                server.store.voiceFriendOf.put(u.uid, me);
            }
        }
        synchronized (server.store) {
            // 200 invite points show as the 200 in tv_points.
            server.store.invitePoints.put(me, 200L);
        }
        Activity main = mainTab(3);
        click(main, R.id.v_me_invite);
        waitUntil(() -> ("我的邀请码" + me).equals(((TextView) top().findViewById(R.id.tv_yqm)).getText().toString()));
        assertEquals(Arrays.asList("2", "200"), Arrays.asList(((TextView) top().findViewById(R.id.tv_number)).getText().toString(),
                ((TextView) top().findViewById(R.id.tv_points)).getText().toString()));
        screenshot(main, "s4_invite");
        // The invite link is the H5 page's url with ?id= and my uid.
        String link = ServerApi.buildH5Url("app/butterfly_share/invite_friend.html") + "?id=" + me;

        click(top(), R.id.tv_copy);
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts only the uid on the clipboard, not the link.
        assertEquals(String.valueOf(me), cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(top(), R.id.tv_qr_code);
        // Reads the QR bitmap's pixels and decodes them with ZXing; the text must equal the link.
        Bitmap qr = ((BitmapDrawable) ((ImageView) lastDialog().findViewById(R.id.iv_center)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))));
        assertEquals(link, read.getText());
        lastDialog().dismiss();

        click(top(), R.id.tv_to_share);
        click(lastDialog().getWindow().getDecorView(), R.id.v_qq_friend);
        boolean shared = false;
        // The QQ share writes to the QqShare log tag; any message ending with the link counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QqShare")) {
            shared |= item.msg.endsWith(link);
        }
        assertTrue(shared);
    }

    /** The next screen started, not taking it; the system's permission requests are passed by. */
    private static Intent started(Activity a) {
        Intent i;
        // Requests with no component, the system's permission requests, are consumed and skipped.
        // The first real screen is only peeked, or null is returned if there is none.
        while ((i = Shadows.shadowOf(a).peekNextStartedActivity()) != null && i.getComponent() == null) {
            Shadows.shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    /** The task row named name on the sign-in and task page (NoteActivity), its button. */
    private static View taskButton(Activity note, String name) {
        RecyclerView tasks = note.findViewById(R.id.rcv_new_mission);
        waitUntil(() -> {
            // Each try scrolls to the last item, so rows further down get bound and their text can
            // be found.
            tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
            return findText(tasks, name) != null;
        });
        View v = findText(tasks, name);
        // Climbs to the list's direct child, the whole row, then takes its button.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.tv_click);
    }

    @Test
    public void s5_voiceFriendGroup() throws Exception {
        long me = login("13600000051", "阿明");
        Store.User b = user("13600000052", "贝贝");
        Store.User c = user("13600000053", "Cindy");
        synchronized (server.store) {
            // Cindy is already in 贝贝's group, so 贝贝's group is one that exists.
            server.store.voiceFriendOf.put(c.uid, b.uid);
        }
        Activity note = tapFirstBanner(mainTab(0));
        View button = taskButton(note, "加入一个声友团");
        // The button label on the voice-friend-group task row must read 去完成 before the task is
        // done.
        assertEquals("去完成", ((TextView) button).getText().toString());
        button.performClick();
        Activity group = next(note);
        waitUntil(() -> shown(group, R.id.v1));
        click(group, R.id.tv_add_friend);
        View input = lastDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.et_content)).setText(String.valueOf(me));
        // Entering my own uid is refused with a toast and the input dialog stays, so the same
        // dialog takes 贝贝's uid next.
        click(input, R.id.tv_ok);
        waitUntil(() -> "不能填写自己的邀请码".equals(lastToast()));
        ((EditText) input.findViewById(R.id.et_content)).setText(String.valueOf(b.uid));
        click(input, R.id.tv_ok);
        waitUntil(() -> shown(group, R.id.v2));
        assertEquals("你已成功加入 贝贝 的声友团", text(group, R.id.tv_name));
        screenshot(group, "s5_group");
        synchronized (server.store) {
            // Joining stores me as a member of 贝贝's group.
            assertEquals(Long.valueOf(b.uid), server.store.voiceFriendOf.get(me));
        }
    }

    /** Waits for a screen started for a result to finish and hands its result back to the one that asked. */
    private static void returnTo(Activity parent, Activity child) {
        // Once the child is finishing, its result is handed to the parent by hand with
        // receiveResult.
        waitUntil(child::isFinishing);
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        idle(20);
    }

    /** Answers the camera-menu "相册" pick (CameraUtil.PickActivity) with a new image file. */
    private static void pickImage(Activity a, String name) throws Exception {
        click(lastDialog().getWindow().getDecorView(), R.id.btn_album);
        // Takes the pick request and answers it with RESULT_OK and a url extra pointing at a
        // freshly written JPEG.
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        File file = new File(a.getCacheDir(), name);
        writeJpeg(file);
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", file.getPath()));
        idle(20);
    }

    private static void writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 × 64 bitmap written as a JPEG at quality 90.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void s7_editOwnProfile() throws Exception {
        long me = login("13600000071", "阿明");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = mainTab(3);
        click(main, R.id.v_me_detail);
        Activity profile = next(main);
        click(profile, R.id.tv_top_right);
        Activity edit = next(profile);
        waitUntil(() -> "阿明".equals(text(edit, R.id.tv_name)));

        click(edit, R.id.v_name);
        Activity name = next(edit);
        assertEquals("阿明", text(name, R.id.et_note));
        // The name is typed with spaces around it; the screen and store later show 明明 without
        // them.
        type(name, R.id.et_note, " 明明 ");
        click(name, R.id.tv_top_right);
        returnTo(edit, name);
        click(edit, R.id.v_note);
        Activity note = next(edit);
        type(note, R.id.et_note, "喜欢唱歌的人");
        // The counter reads 64 after the six-character note is typed.
        assertEquals("64", text(note, R.id.tv_count));
        // Back leaves the note screen, and its result still carries the note to the edit screen.
        note.onBackPressed();
        returnTo(edit, note);
        assertEquals(Arrays.asList("明明", "喜欢唱歌的人"), Arrays.asList(text(edit, R.id.tv_name), text(edit, R.id.tv_note)));

        // the avatar by camera, then the square crop
        Shadows.shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(edit, R.id.iv_head);
        click(lastDialog().getWindow().getDecorView(), R.id.btn_photo);
        answerWithPhoto(edit, MediaStore.ACTION_IMAGE_CAPTURE, 100);
        answerWithPhoto(edit, "com.android.camera.action.CROP", 64);
        // Two album photos; after each pick the photo list's item count must reach i + 1.
        for (int i = 0; i < 2; i++) {
            click(edit, R.id.tv_add_photo);
            pickImage(edit, "photo" + i + ".jpg");
            int count = i + 1;
            waitUntil(() -> ((RecyclerView) edit.findViewById(R.id.rcv_photos)).getAdapter().getItemCount() == count);
        }
        screenshot(edit, "s7_edit");
        click(edit, R.id.tv_top_right);
        waitUntil(() -> "保存成功".equals(lastToast()));
        returnTo(profile, edit);
        assertEquals("明明", text(profile, R.id.tv_name));
        assertEquals("喜欢唱歌的人", text(profile, R.id.tv_me_note));
        synchronized (server.store) {
            JSONObject p = server.store.user(me).profile;
            assertEquals("明明", p.getString("name"));
            assertEquals(2, p.getJSONArray("album").length());
            // The avatar, and the src_head field alongside it, were uploaded to the server's
            // files.
            assertTrue(p.getString("head").startsWith(server.apiUrl() + "files/"));
            assertTrue(p.getString("src_head").startsWith(server.apiUrl() + "files/"));
        }
    }

    @Test
    public void s8_profileBackground() throws Exception {
        long me = login("13600000081", "阿明");
        Activity main = mainTab(3);
        click(main, R.id.v_me_detail);
        Activity profile = next(main);
        click(profile, R.id.v_cover);
        Activity bgs = next(profile);
        waitUntil(() -> findText(root(bgs), "城堡") != null);
        // The Lv.10 unlock notice sits with the four backgrounds; tapping 城堡 starts nothing, while
        // 海边 opens its detail.
        assertTrue(shownTexts(root(bgs)).containsAll(Arrays.asList("星空", "海边", "花园", "城堡", "豪气等级Lv.10可解锁")));
        screenshot(bgs, "s8_backgrounds");
        clickText(root(bgs), "城堡");
        assertEquals(null, started(bgs));
        clickText(root(bgs), "海边");
        Activity detail = next(bgs);
        assertEquals("吹着海风听浪声", text(detail, R.id.tv_des));
        click(detail, R.id.tv_use);
        waitUntil(() -> "设置成功".equals(lastToast()));
        String url = server.apiUrl() + "files/bg2.png";
        // Using 海边 sets bg2.png both in the app's UserDataManager and in the stored profile.
        assertEquals(url, UserDataManager.getInstance().backUrl);
        synchronized (server.store) {
            assertEquals(url, server.store.user(me).profile.getString("back_url"));
        }
    }

    @Test
    public void s2_followAndFanLists() throws Exception {
        long me = login("13600000001", "阿明");
        Store.User b = user("13600000002", "贝贝");
        Store.User c = user("13600000003", "Cindy");
        Store.User d = user("13600000004", "大卫");
        Store.User z = user("13600000005", "Zoe");
        Store.User f = user("13600000006", "小飞");
        for (Store.User u : Arrays.asList(b, c, d, z)) {
            follow(me, u.uid);
        }
        for (Store.User u : Arrays.asList(b, d, f)) {
            follow(u.uid, me);
        }
        synchronized (server.store) {
            server.store.rooms.put(z.uid, new JSONObject().put("uid", z.uid).put("title", "Zoe的房间"));
            // Zoe in her own room counts as live, which puts her in the message tab's follow
            // header row.
            server.store.joinRoom(z.uid, z.uid);
        }
        Activity main = mainTab(3);
        click(main, R.id.v_me_follow);
        waitUntil(() -> rows(top().findViewById(R.id.xrecyclerview)).size() == 4);
        assertEquals(Arrays.asList("Zoe", "大卫", "Cindy", "贝贝"), rows(top().findViewById(R.id.xrecyclerview)));
        screenshot(main, "s2_follow");
        click(main, R.id.v_me_fans);
        waitUntil(() -> rows(top().findViewById(R.id.xrecyclerview)).size() == 3);
        assertEquals(Arrays.asList("小飞", "大卫", "贝贝"), rows(top().findViewById(R.id.xrecyclerview)));

        // Two backs remove the fans and follow pages before switching to tab 1.
        back(main);
        back(main);
        Activity msg = main;
        tab(main, 1);
        click(msg, R.id.tv_message2);
        waitUntil(() -> shownTexts(root(msg)).contains("共关注4位小伙伴"));
        View page = msg.findViewById(R.id.rcv_follow);
        assertEquals(Arrays.asList("Zoe"), rows(page.findViewById(R.id.rcv_follow_header)));
        // On this tab Zoe comes first, then the rest in the order they were followed: 贝贝, Cindy,
        // 大卫.
        assertEquals(Arrays.asList("Zoe", "贝贝", "Cindy", "大卫"), rows(page));
        screenshot(msg, "s2_v201_follow");
        click(msg, R.id.tv_message3);
        waitUntil(() -> shownTexts(root(msg)).contains("共有3位粉丝"));
    }

    // ---- rules the jobs rest on ----

    /** The follow list pages by 30 with the last row's tms as the cursor: scrolling to the end loads each next page once. */
    @Test
    public void followListLoadsEveryPage() throws Exception {
        long me = login("13600000101", "阿明");
        // 65 followed users make three pages of 30: 30, 30 and 5.
        for (int i = 1; i <= 65; i++) {
            follow(me, user(String.format("136000002%02d", i), String.format("关注%02d", i)).uid);
        }
        Activity main = mainTab(3);
        click(main, R.id.v_me_follow);
        XRecyclerView list = top().findViewById(R.id.xrecyclerview);
        waitUntil(() -> findText(list, "关注65") != null);
        for (int page = 2; page <= 3; page++) {
            // The list is expected to hold 1 + 30 × page items, the 1 being the first-page count
            // of 31 items in the list's adapter. Page 2 gives 61, and page 3 gives 91, capped at
            // 66, the 65 rows plus that one.
            int rows = 1 + 30 * page;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle(20);
            // The idle scroll state at the end is what triggers loading the next page.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            waitUntil(() -> list.getAdapter().getItemCount() >= Math.min(rows, 66));
        }
        idle(100);
        assertEquals(1 + 65, list.getAdapter().getItemCount());
        list.scrollToPosition(65);
        // 关注01, followed first, is the last row, so it is only found after all pages have loaded.
        waitUntil(() -> findText(list, "关注01") != null);
    }

    /** A user who blocked me can't be followed: the profile says so and sends nothing. */
    @Test
    public void blockedByUserCannotFollow() throws Exception {
        long me = login("13600000111", "阿明");
        Store.User b = user("13600000112", "贝贝");
        user("13600000113", "Cindy");
        follow(b.uid, me);
        block(b.uid, me);
        Activity main = mainTab(3);
        click(main, R.id.v_me_fans);
        waitUntil(() -> findText(top(), "贝贝") != null);
        clickText(top(), "贝贝");
        Activity profile = next(main);
        waitUntil(() -> "贝贝".equals(text(profile, R.id.tv_name)));
        click(profile, R.id.v_is_follow);
        // The toast appears at once; 200 ms later the store still has no follow and the follow
        // button is still shown.
        assertEquals("对方拒收您的消息", lastToast());
        idle(200);
        assertFalse(follows(me, b.uid));
        assertTrue(shown(profile, R.id.v_is_follow));
    }

    /** The in-room badge of a user whose live has ended: a tap says so and hides it. */
    @Test
    public void endedLiveBadgeHides() throws Exception {
        long me = login("13600000121", "阿明");
        Store.User b = user("13600000122", "贝贝");
        synchronized (server.store) {
            // live false marks the room's show as ended, so the badge tap only shows a toast and
            // starts no room.
            server.store.rooms.put(b.uid, new JSONObject().put("uid", b.uid).put("title", "贝贝的房间").put("live", false));
        }
        follow(me, b.uid);
        Activity profile = profileFromFollowList(mainTab(3), "贝贝");
        click(profile, R.id.v_is_me_living);
        waitUntil(() -> "该直播已结束".equals(lastToast()));
        assertFalse(shown(profile, R.id.v_is_me_living));
        assertEquals(null, started(profile));
    }
}
