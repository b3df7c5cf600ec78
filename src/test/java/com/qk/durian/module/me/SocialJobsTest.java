package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.live.room.LiveRoomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import localserver.Store;
import unnamed.PrivacyState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SocialJobsTest extends AppTest {

    /** From the launcher (saved login) to the main tabs, on tab i. */
    private static Activity mainTab(int i) {
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        tab(main, i);
        return main;
    }

    private static void tab(Activity main, int i) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(i).findViewById(R.id.v_main_tab).performClick();
        idle(100);
    }

    private static Store.User user(String phone, String name) throws Exception {
        return server.addUser(phone, "abc123", name);
    }

    private static void follow(long uid, long des) {
        synchronized (server.store) {
            server.store.follows.computeIfAbsent(uid, k -> new HashSet<>()).add(des);
            server.store.relationTms.put("follow/" + uid + "/" + des, System.nanoTime());
        }
    }

    /** The back key, as the main screen handles it (the page on top first). */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The page added last over the main tabs (BaseFragment.addFragment). */
    private static View top() {
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1).getView();
    }

    private static List<String> rows(View list) {
        List<String> texts = shownTexts(list);
        texts.remove("下拉刷新");
        return texts;
    }

    /** Taps the row (or button) showing text: the nearest clickable view holding it. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + shownTexts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(20);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        long me = loginAs("13600000011", "abc123", "阿明");
        Store.User f = user("13600000012", "小飞");
        Store.User g = user("13600000013", "阿光");
        follow(f.uid, me);
        follow(g.uid, me);
        Activity main = mainTab(3);
        click(main, R.id.v_me_fans);
        waitUntil(() -> rows(top().findViewById(R.id.xrecyclerview)).size() == 2);
        clickText(top(), "小飞");
        Activity profile = next(main);
        waitUntil(() -> "小飞".equals(text(profile, R.id.tv_name)) && shown(profile, R.id.v_is_follow));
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
        list.performItemClick(null, i, i);
        idle(20);
    }

    private static void block(long uid, long des) {
        synchronized (server.store) {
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
        click(main, R.id.v_me_follow);
        waitUntil(() -> find(top(), name) != null);
        clickText(top(), name);
        Activity profile = next(main);
        waitUntil(() -> name.equals(text(profile, R.id.tv_name)));
        return profile;
    }

    @Test
    public void s3_blacklist() throws Exception {
        long me = loginAs("13600000021", "abc123", "阿明");
        Store.User b = user("13600000022", "贝贝");
        Store.User c = user("13600000023", "Cindy");
        Store.User d = user("13600000024", "大卫");
        block(me, b.uid);
        block(me, c.uid);
        follow(me, d.uid);
        Activity main = mainTab(3);
        Activity profile = profileFromFollowList(main, "大卫");
        click(profile, R.id.iv_top_right);
        choose(1);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> "已添加至黑名单".equals(lastToast()));
        assertTrue(blocked(me, d.uid));
        profile.finish();
        back(main);
        click(main, R.id.v_me_setting);
        click(top(), R.id.v_set_blacklist);
        waitUntil(() -> rows(top()).containsAll(Arrays.asList("大卫", "Cindy", "贝贝")));
        screenshot(main, "s3_blacklist");
        clickText(top(), "Cindy");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> find(top(), "Cindy") == null);
        assertFalse(blocked(me, c.uid));
        assertTrue(blocked(me, b.uid));
    }

    @Test
    public void s6_viewProfile() throws Exception {
        long me = loginAs("13600000061", "abc123", "管理员");
        Store.User f = user("13600000062", "小飞");
        user("13600000063", "阿光");
        String clip = server.apiUrl() + "files/clip.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(9000, 0));
        synchronized (server.store) {
            server.store.user(me).isSuper = true;
            f.profile.put("note", "爱唱歌").put("voice", clip).put("voice_tms", 9).put("tone", "温柔少年音");
            for (int i = 0; i < 3; i++) {
                server.store.gifts.add(new JSONObject().put("from", me).put("to", f.uid).put("gift_id", i % 2 + 1)
                        .put("gift_icon", server.apiUrl() + "files/gift" + (i % 2 + 1) + ".png").put("count", 2).put("value", 10));
            }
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

        click(profile, R.id.v_is_me_living);
        waitUntil(() -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        Intent room = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(f.uid, room.getLongExtra("uid", 0));

        click(profile, R.id.iv_top_right);
        choose(0);
        choose(2);
        waitUntil(() -> "举报成功".equals(lastToast()));
        synchronized (server.store) {
            JSONObject report = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals(f.uid, report.getLong("des_uid"));
            assertEquals(3, report.getInt("type"));
        }

        profile.findViewById(R.id.tv_name).performLongClick();
        choose(0);
        View update = lastDialog().getWindow().getDecorView();
        click(update, R.id.cb_user3);
        click(update, R.id.tv_ok);
        waitUntil(() -> "TA还没有介绍一下自己呢".equals(text(profile, R.id.tv_me_note)));
    }

    @Test
    public void s2_followAndFanLists() throws Exception {
        long me = loginAs("13600000001", "abc123", "阿明");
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

        back(main);
        back(main);
        Activity msg = main;
        tab(main, 1);
        click(msg, R.id.tv_message2);
        waitUntil(() -> shownTexts(root(msg)).contains("共关注4位小伙伴"));
        View page = msg.findViewById(R.id.rcv_follow);
        assertEquals(Arrays.asList("Zoe"), rows(page.findViewById(R.id.rcv_follow_header)));
        assertEquals(Arrays.asList("Zoe", "贝贝", "Cindy", "大卫"), rows(page));
        screenshot(msg, "s2_v201_follow");
        click(msg, R.id.tv_message3);
        waitUntil(() -> shownTexts(root(msg)).contains("共有3位粉丝"));
    }
}
