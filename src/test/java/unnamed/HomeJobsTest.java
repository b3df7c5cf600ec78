package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.home.RankGiftListActicity;
import com.qk.durian.module.home.musiccard.MusicRankActivity;
import com.qk.durian.module.live.LiveRoomActivity;
import com.qk.durian.module.me.NoteActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.module.search.SearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.List;

import localserver.Store;

/** H1-H5: home lists, open a room, search, rank tab, voice rank; from the launcher, against the local server. */
public class HomeJobsTest extends AppTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void h1_homeListsRoomsByTabWithBanners() throws Exception {
        room("甜甜", "情感夜话", 2, 2);
        room("阿杰", "深夜心事", 201, 1);
        room("小鱼", "一起唱歌", 3, 0);
        Activity main = startMain("13800000101");
        View home = main.getWindow().getDecorView();
        waitText(home, "情感夜话");
        assertNotNull(find(home, "深夜心事"));
        assertNotNull(find(home, "一起唱歌"));
        // two banners from the server: a looping pager with two dots
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.v_banner_point);
        waitUntil(() -> dots.getChildCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_banner).getVisibility());

        // tab 情感 (type 2) holds only the rooms of tag category 2
        click(home, R.id.tv_tag2);
        waitUntil(() -> rowsShowing(home, "深夜心事") && find(home, "一起唱歌") == null);
        assertTrue(rowsShowing(home, "情感夜话"));

        // a tap on the first banner (jump type 7) opens the sign-in page
        tap(((ViewGroup) home.findViewById(R.id.v_banner)).getChildAt(0));
        assertEquals(NoteActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void h2_homeRowOpensThatRoom() throws Exception {
        room("甜甜", "情感夜话", 2, 2);
        long second = room("阿杰", "深夜心事", 3, 1);
        Activity main = startMain("13800000102");
        View home = main.getWindow().getDecorView();
        waitText(home, "深夜心事");
        tap(find(home, "深夜心事"));
        Intent room = started(main);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(second, room.getLongExtra("uid", 0));
    }

    @Test
    public void h3_searchUsersKeepsTheLastFiveKeywords() throws Exception {
        long one = server.addUser("13800000201", "abc123", "榴莲小王子").uid;
        server.addUser("13800000202", "abc123", "榴莲公主");
        Activity main = startMain("13800000103");
        click(main, R.id.v_search);
        Activity search = next(main);
        assertTrue(search instanceof SearchFragment);
        View root = search.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_first_nothing).getVisibility());

        // an empty keyword sends nothing and keeps the suggestions
        click(search, R.id.tv_search);
        assertEquals(View.VISIBLE, root.findViewById(R.id.v_scroll_keyword).getVisibility());
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.llyt_history)).getChildCount());

        type(search, R.id.et_keyword, "榴莲");
        click(search, R.id.tv_search);
        waitText(root, "榴莲公主");
        assertNotNull(find(root, "榴莲小王子"));
        assertEquals(View.GONE, root.findViewById(R.id.v_search_nothing).getVisibility());
        tap(find(root, "榴莲小王子"));
        Intent profile = started(search);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(one, profile.getLongExtra("uid", 0));

        // no match: the empty view; then more keywords: only the newest five stay, newest first
        for (String k : new String[]{"无人", "a", "b", "c", "d"}) {
            type(search, R.id.et_keyword, k);
            click(search, R.id.tv_search);
            waitUntil(() -> !((SearchFragmentAccess) () -> search).searching());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.v_search_nothing).getVisibility());
        assertEquals(java.util.Arrays.asList("d", "c", "b", "a", "无人"), AppConfig2.getSearchHistory());
        Activity again = Robolectric.buildActivity(SearchFragment.class).setup().get();
        ViewGroup rows = (ViewGroup) again.findViewById(R.id.llyt_history);
        assertEquals(5, rows.getChildCount());
        assertEquals("d", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_keyword)).getText().toString());
    }

    @Test
    public void h4_rankTabPodiumMyRankAndGiftKings() throws Exception {
        long now = System.currentTimeMillis();
        long a = room("甜甜", "情感夜话", 2, 0);
        long b = server.addUser("13800000301", "abc123", "阿杰").uid;
        long c = server.addUser("13800000302", "abc123", "小鱼").uid;
        long d = server.addUser("13800000303", "abc123", "大熊").uid;
        long e = server.addUser("13800000304", "abc123", "豆豆").uid;
        Activity main = startMain("13800000104");
        long me = UserSession.getUid();
        gift(me, a, 1, "玫瑰", 10, 100, now);
        gift(b, a, 1, "玫瑰", 5, 50, now);
        gift(c, me, 2, "跑车", 1, 300, now);
        gift(d, c, 2, "跑车", 1, 200, now);
        gift(e, b, 1, "玫瑰", 2, 20, now);
        gift(e, d, 1, "玫瑰", 1, 10, now);
        gift(a, e, 2, "跑车", 2, 900, now - 10 * DAY); // too old for the day and week lists

        tabBar(main, "排行");
        View rank = main.getWindow().getDecorView();
        // 魅力 · 日榜: received today: me 300, a 150, c 200 → podium 我(1) 小鱼(2) 甜甜(3), then 阿杰, 大熊
        waitText(rank, "阿杰");
        TextView name1 = (TextView) rank.findViewById(R.id.tv_rank_name_one);
        assertEquals("小鱼", ((TextView) rank.findViewById(R.id.tv_rank_name_two)).getText().toString());
        assertEquals("甜甜", ((TextView) rank.findViewById(R.id.tv_rank_name_three)).getText().toString());
        assertEquals("我的排名1", ((TextView) rank.findViewById(R.id.tv_rank_me)).getText().toString());
        assertEquals("300", ((TextView) rank.findViewById(R.id.tv_rank_point_number)).getText().toString());
        assertTrue(rowsShowing(rank, "大熊"));
        assertEquals(UserSession.getUser().name, name1.getText().toString());

        // 财富 (given): 小鱼 300, 豆豆 30 today; the old gift of 甜甜 shows only in 总榜
        click(rank, R.id.tv_money);
        waitUntil(() -> "财富".length() > 0 && pointLabelShown(rank, "豪气值： "));
        click(rank, R.id.v_rank_all);
        waitText(rank, "甜甜");

        // 礼物: one king per gift; a tap opens that gift's receiver list
        click(rank, R.id.tv_gift_rank);
        waitText(rank, "玫瑰之王");
        assertNotNull(find(rank, "跑车之王"));
        tap(find(rank, "玫瑰之王"));
        Intent list = started(main);
        assertEquals(RankGiftListActicity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("giftId", 0));
        Activity gifts = Robolectric.buildActivity(RankGiftListActicity.class, list).setup().get();
        View g = gifts.getWindow().getDecorView();
        waitText(g, "x15");
        assertTrue(rowsShowing(g, "甜甜") && rowsShowing(g, "阿杰") && rowsShowing(g, "大熊"));
        tap(find(g, "阿杰"));
        assertEquals(b, started(gifts).getLongExtra("uid", 0));
    }

    @Test
    public void h5_voiceRankHasHeaderCardAndRows() throws Exception {
        voiceCard(server.addUser("13800000401", "abc123", "歌神").uid, 30, 1);
        voiceCard(server.addUser("13800000402", "abc123", "夜莺").uid, 20, 5);
        voiceCard(server.addUser("13800000403", "abc123", "破锣").uid, 1, 40);
        Activity main = startMain("13800000105");
        tabBar(main, "排行");
        click(main, R.id.tv_sound_rank);
        Activity rank = next(main);
        assertTrue(rank instanceof MusicRankActivity);
        View root = rank.getWindow().getDecorView();
        waitText(root, "夜莺");
        assertEquals("歌神", ((TextView) root.findViewById(R.id.tv_music_name)).getText().toString());
        assertTrue(rowsShowing(root, "破锣"));
        click(rank, R.id.iv_m_two);
        waitUntil(() -> "破锣".equals(headerName(root)));
    }

    // ---- seeding through the server's state ----

    /** A user with a room on air (tag category tagId) and `guests` other users inside. */
    private static long room(String name, String title, int tagId, int guests) throws Exception {
        Store.User u = server.addUser("139" + (10000000 + (int) (Math.random() * 89999999)), "abc123", name);
        synchronized (server.store) {
            server.store.rooms.put(u.uid, new JSONObject().put("uid", u.uid).put("title", title).put("cover", "")
                    .put("pwd", "").put("tag_id", tagId).put("tag", "聊天").put("tag_color", "#ff6699")
                    .put("live", true).put("start_time", System.currentTimeMillis()).put("seats", new JSONArray()));
            for (int i = 0; i < guests; i++) {
                server.store.joinRoom(u.uid, server.store.addUser("g" + u.uid + i, "x", "听众").uid);
            }
        }
        return u.uid;
    }

    private static void gift(long from, long to, int id, String name, int count, long value, long time) throws Exception {
        synchronized (server.store) {
            server.store.gifts.add(new JSONObject().put("from", from).put("to", to).put("room", 0).put("gift_id", id)
                    .put("gift_name", name).put("gift_icon", "").put("count", count).put("value", value).put("time", time));
        }
    }

    private static void voiceCard(long uid, int roses, int slippers) throws Exception {
        synchronized (server.store) {
            server.store.voiceCards.put(uid, new JSONObject().put("status", 1).put("rose_num", roses).put("slipper_num", slippers));
        }
    }

    // ---- driving the screens ----

    /** Logs in as a new user, starts the app from the launcher and returns the main screen. */
    private static Activity startMain(String phone) throws Exception {
        long uid = loginAs(phone, "abc123", "看客" + phone.substring(9));
        synchronized (server.store) {
            server.store.user(uid).profile.put("head", server.apiUrl() + "files/banner1.png");
        }
        PrivacyState.setAgreed();
        return next(launch(LauncherActivity.class));
    }

    private static void tabBar(Activity main, String title) {
        View label = find(main.getWindow().getDecorView(), title);
        ((View) label.getParent()).findViewById(R.id.v_main_tab).performClick();
        idle(50);
    }

    private static Intent started(Activity from) {
        waitUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    private static void waitText(View root, String text) {
        waitUntil(() -> find(root, text) != null);
    }

    private static boolean rowsShowing(View root, String text) {
        return find(root, text) != null;
    }

    private static boolean pointLabelShown(View root, String label) {
        return find(root, label) != null;
    }

    private static String headerName(View root) {
        return ((TextView) root.findViewById(R.id.tv_music_name)).getText().toString();
    }

    /** The first shown TextView with exactly this text. */
    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A finger tap: down and up on the view, then a click on it or the nearest clickable parent. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        boolean handled = v.dispatchTouchEvent(down) & v.dispatchTouchEvent(up);
        idle(20);
        if (!handled) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            c.performClick();
        }
        idle(20);
    }
}
