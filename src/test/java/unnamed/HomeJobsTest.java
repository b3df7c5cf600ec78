/*
 * Runs the home-tab jobs end to end against the local server. Each test seeds users, rooms, gifts
 * or voice cards straight into server.store, logs in through startMain, then drives the real
 * screens by clicks, taps and pulls and waits for the expected texts. The seeding helpers lock
 * server.store while they write. The screen helpers resolve the page a ViewPager currently shows
 * through its FragmentListAdapter, so assertions look only at the visible page; list() applies
 * this twice for the rank tab. Data must be in the store before the screen that loads it opens, or
 * that screen must be reloaded, as h1 does with a pull.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.module.home.RankGiftListActicity;
import com.qk.durian.module.home.musiccard.MusicRankActivity;
import com.qk.durian.module.live.room.LiveRoomActivity;
import com.qk.durian.module.me.NoteActivity;
import com.qk.durian.module.search.SearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import localserver.Store;

/** H1-H5: home lists, open a room, search, rank tab, voice rank; from the launcher, against the local server. */
public class HomeJobsTest extends AppTest {
    /**
     * Milliseconds in a day, 86,400,000; h4 subtracts 10 * DAY to date one gift ten days back.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void h1_homeListsRoomsByTabWithBanners() throws Exception {
        // Three rooms with tag ids 2, 201 and 3 and 2, 1 and 0 guests; all three are expected on
        // the first tab, and the tab check below uses these tag ids.
        room("甜甜", "情感夜话", 2, 2);
        room("阿杰", "深夜心事", 201, 1);
        room("小鱼", "一起唱歌", 3, 0);
        Activity main = startMain("13800000101");
        View home = main.getWindow().getDecorView();
        // page() runs again on every poll, so the check follows whatever page the pager shows once
        // its data arrives.
        waitUntil(() -> findText(page(home, R.id.vp_home), "情感夜话") != null);
        assertNotNull(findText(page(home, R.id.vp_home), "深夜心事"));
        assertNotNull(findText(page(home, R.id.vp_home), "一起唱歌"));
        // two banners from the server: a looping pager with two dots
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.v_banner_point);
        waitUntil(() -> dots.getChildCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_banner).getVisibility());

        // tab 情感 (type 2) holds only the rooms of tag category 2
        click(home, R.id.tv_tag2);
        // The assertions expect the tag-201 room here next to the tag-2 one, while the tag-3 room
        // is absent.
        waitUntil(() -> findText(page(home, R.id.vp_home), "深夜心事") != null);
        assertNotNull(findText(page(home, R.id.vp_home), "情感夜话"));
        assertNull(findText(page(home, R.id.vp_home), "一起唱歌"));
        // a room opened since then: pulling the list reloads the page the user sees
        room("新人", "刚刚开播", 2, 0);
        pull(home.findViewById(R.id.rcv_home));
        waitUntil(() -> findText(page(home, R.id.vp_home), "刚刚开播") != null);

        // a tap on the first banner (jump type 7) opens the sign-in page
        assertEquals(NoteActivity.class, tapFirstBanner(main).getClass());
    }

    @Test
    public void h2_homeRowOpensThatRoom() throws Exception {
        room("甜甜", "午夜电台", 6, 2);
        // The uid of the second room's owner, which the started intent must carry as "uid"; this
        // proves the tapped row was opened, not the first one.
        long second = room("阿杰", "周末派对", 1, 1);
        Activity main = startMain("13800000102");
        View home = main.getWindow().getDecorView();
        waitUntil(() -> findText(page(home, R.id.vp_home), "周末派对") != null);
        assertNotNull(findText(page(home, R.id.vp_home), "午夜电台"));
        tap(findText(page(home, R.id.vp_home), "周末派对"));
        Intent room = startedIntent(main);
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(second, room.getLongExtra("uid", 0));
    }

    @Test
    public void h3_searchUsersKeepsTheLastFiveKeywords() throws Exception {
        // Both names contain 榴莲, so the search for 榴莲 must list both; only 榴莲小王子's uid is kept, to
        // check which room the tap opens.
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
        assertNotNull(findText(root, "榴莲小王子"));
        assertEquals(View.GONE, root.findViewById(R.id.v_search_nothing).getVisibility());
        tap(findText(root, "榴莲小王子"));
        Intent room = startedIntent(search);                  // that user's live room
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(one, room.getLongExtra("uid", 0));

        // no match: the empty view; then more keywords: only the newest five stay, newest first
        for (String k : new String[]{"无人", "a", "b", "c", "d"}) {
            type(search, R.id.et_keyword, k);
            click(search, R.id.tv_search);
            // Waits for each request to end before the next keyword is typed, so no search is
            // still running when the history is read.
            waitUntil(() -> !searching(search));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.v_search_nothing).getVisibility());
        assertEquals(java.util.Arrays.asList("d", "c", "b", "a", "无人"), AppConfig2.getSearchHistory());
        // Finishing and reopening search checks that the history outlives the activity: five rows,
        // with the newest, d, on top.
        search.finish();
        click(main, R.id.v_search);
        Activity again = next(main);
        ViewGroup rows = (ViewGroup) again.findViewById(R.id.llyt_history);
        assertEquals(5, rows.getChildCount());
        assertEquals("d", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_keyword)).getText().toString());
    }

    @Test
    public void h4_rankTabPodiumMyRankAndGiftKings() throws Exception {
        // One timestamp for all of today's gifts, so each of them counts in the day list and the
        // total alike.
        long now = System.currentTimeMillis();
        long a = room("甜甜", "甜甜的房间", 4, 0);
        long b = server.addUser("13800000301", "abc123", "阿杰").uid;
        long c = server.addUser("13800000302", "abc123", "小鱼").uid;
        long d = server.addUser("13800000303", "abc123", "大熊").uid;
        long e = server.addUser("13800000304", "abc123", "豆豆").uid;
        Activity main = startMain("13800000104");
        // The logged-in user's uid is known only after startMain, so gifts involving me are seeded
        // after login and before the rank tab opens.
        long me = UserSession.getUid();
        gift(me, a, 1, "玫瑰", 10, 100, now);
        gift(b, a, 1, "玫瑰", 5, 50, now);
        gift(c, me, 2, "跑车", 1, 300, now);
        gift(d, c, 2, "跑车", 1, 200, now);
        gift(e, b, 1, "玫瑰", 2, 20, now);
        gift(e, d, 1, "玫瑰", 1, 10, now);
        gift(a, e, 2, "跑车", 2, 900, now - 10 * DAY); // too old for the day and week lists

        tabBar(main, "排行");
        View root = main.getWindow().getDecorView();
        // 魅力 · 日榜, received today: me 300, 小鱼 200, 甜甜 150 on the podium, then 阿杰 20, 大熊 10
        waitUntil(() -> findText(list(root), "大熊") != null);
        View day = list(root);
        assertEquals(UserSession.getUser().name, text(day, R.id.tv_rank_name_one));
        assertEquals("小鱼", text(day, R.id.tv_rank_name_two));
        assertEquals("甜甜", text(day, R.id.tv_rank_name_three));
        assertNotNull(findText(day, "阿杰"));
        assertEquals("香气值： ", text(day, R.id.tv_rank_point_name));
        assertEquals("300", text(day, R.id.tv_rank_point_number));
        assertEquals("我的排名1", text(day, R.id.tv_rank_me));
        tap(findText(day, "阿杰"));
        assertEquals(b, startedIntent(main).getLongExtra("uid", 0));

        // 财富 (given) 总榜: 甜甜's old 900 comes first; in 日榜 小鱼 300 leads and I am third
        click(root, R.id.tv_money);
        // Given today: 小鱼 300, 大熊 200, me 100, 阿杰 50, 豆豆 30, which puts me third; 甜甜's 900 from
        // ten days ago counts only in 总榜.
        waitUntil(() -> "小鱼".equals(text(list(root), R.id.tv_rank_name_one)));
        assertEquals("豪气值： ", text(list(root), R.id.tv_rank_point_name));
        assertEquals("我的排名3", text(list(root), R.id.tv_rank_me));
        // The day/week/all switch sits inside the rank tab's current page, so the click goes
        // through page() and not through the root.
        click(page(root, R.id.vp_rank_change), R.id.v_rank_all);
        waitUntil(() -> "甜甜".equals(text(list(root), R.id.tv_rank_name_one)));

        // 礼物: one king per gift; a tap opens that gift's receiver list
        click(root, R.id.tv_gift_rank);
        waitUntil(() -> findText(list(root), "玫瑰之王") != null);
        assertNotNull(findText(list(root), "跑车之王"));
        assertEquals(View.GONE, list(root).findViewById(R.id.v_rank_me).getVisibility());
        tap(findText(list(root), "玫瑰之王"));
        Intent list = startedIntent(main);
        assertEquals(RankGiftListActicity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("giftId", 0));
        // The started intent is replayed into a real RankGiftListActicity, so its list is built
        // from exactly the extras the tap sent.
        Activity gifts = Robolectric.buildActivity(RankGiftListActicity.class, list).setup().get();
        View g = gifts.getWindow().getDecorView();
        // x15 is 甜甜's count of gift 1, 10 from me plus 5 from 阿杰; 阿杰 with 2 and 大熊 with 1 are the
        // other receivers.
        waitText(g, "x15");
        assertNotNull(findText(g, "甜甜"));
        assertNotNull(findText(g, "阿杰"));
        assertNotNull(findText(g, "大熊"));
        tap(findText(g, "阿杰"));
        assertEquals(b, startedIntent(gifts).getLongExtra("uid", 0));
    }

    @Test
    public void h5_voiceRankHasHeaderCardAndRows() throws Exception {
        // The counts make a different user lead each measure: 歌神 with 30 roses, 破锣 with 40
        // slippers, and 夜莺 between them on both.
        voiceCard(server.addUser("13800000401", "abc123", "歌神").uid, 30, 1);
        voiceCard(server.addUser("13800000402", "abc123", "夜莺").uid, 20, 5);
        voiceCard(server.addUser("13800000403", "abc123", "破锣").uid, 1, 40);
        Activity main = startMain("13800000105");
        tabBar(main, "排行");
        click(main, R.id.tv_sound_rank);
        Activity rank = next(main);
        assertTrue(rank instanceof MusicRankActivity);
        View root = rank.getWindow().getDecorView();
        waitUntil(() -> findText(page(root, R.id.vp_music), "夜莺") != null);
        // tv_music_name is the header card; the first page is expected to show the most-roses user
        // there, and after iv_m_two the most-slippers one.
        assertEquals("歌神", text(page(root, R.id.vp_music), R.id.tv_music_name));
        assertNotNull(findText(page(root, R.id.vp_music), "破锣"));
        click(rank, R.id.iv_m_two);
        waitUntil(() -> "破锣".equals(text(page(root, R.id.vp_music), R.id.tv_music_name)));
        assertNotNull(findText(page(root, R.id.vp_music), "歌神"));
    }

    // ---- seeding through the server's state ----

    /** A user with a room on air (tag category tagId) and `guests` other users inside. */
    private static long room(String name, String title, int tagId, int guests) throws Exception {
        // The phone is "139" plus 10000000 + (int)(random * 89999999), which always has eight
        // digits; for example, 0.5 gives 10000000 + 44999999 = 54999999, so the phone is
        // 13954999999.
        Store.User u = server.addUser("139" + (10000000 + (int) (Math.random() * 89999999)), "abc123", name);
        synchronized (server.store) {
            // The room entry is keyed by the owner's uid, marked live from now, with an empty
            // seats array.
            server.store.rooms.put(u.uid, new JSONObject().put("uid", u.uid).put("title", title).put("cover", "")
                    .put("pwd", "").put("tag_id", tagId).put("tag", "聊天").put("tag_color", "#ff6699")
                    .put("live", true).put("start_time", System.currentTimeMillis()).put("seats", new JSONArray()));
            for (int i = 0; i < guests; i++) {
                // Each guest is a new store user, with a phone built from the owner's uid and the
                // loop index, joined to the owner's room.
                server.store.joinRoom(u.uid, server.store.addUser("g" + u.uid + i, "x", "听众").uid);
            }
        }
        return u.uid;
    }

    private static void gift(long from, long to, int id, String name, int count, long value, long time) throws Exception {
        synchronized (server.store) {
            // The time field decides which rank periods count the gift, as h4's ten-day-old gift
            // shows.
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
        CleanableModule.cleanAll(); // a fresh process: no home data cached by an earlier test
        // The display name ends with the phone's last two digits: 13800000101 gives 看客01.
        long uid = loginAs(phone, "abc123", "看客" + phone.substring(9));
        synchronized (server.store) {
            // The avatar points at a file the local server serves, so loading it also goes through
            // that server.
            server.store.user(uid).profile.put("head", server.apiUrl() + "files/banner1.png");
        }
        // Login, avatar and agreement are all in place before the launcher starts; next() then
        // returns the activity the launcher moves on to, the main screen.
        PrivacyState.setAgreed();
        return next(launch(LauncherActivity.class));
    }

    private static void tabBar(Activity main, String title) {
        View tab = findText(main.getWindow().getDecorView(), title);
        // Climbs from the tab's label to the first ancestor that contains v_main_tab and clicks
        // that view, so a tab can be picked by its label text alone.
        while (tab.findViewById(R.id.v_main_tab) == null) {
            tab = (View) tab.getParent();
        }
        tab.findViewById(R.id.v_main_tab).performClick();
        idle(50);
    }

    private static void waitText(View root, String text) {
        waitUntil(() -> findText(root, text) != null);
    }

    /** The page the user sees in the pager with this id under root. */
    private static View page(View root, int pagerId) {
        ViewPager pager = (ViewPager) root.findViewById(pagerId);
        // getItem returns the fragment at the current index, and that fragment's view is the
        // visible page.
        return ((FragmentListAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The rank list the user sees: rank tab page, then its day/week/all page. */
    private static View list(View root) {
        return page(page(root, R.id.vp_rank_change), R.id.viewpager);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean searching(Activity search) throws Exception {
        // SearchFragment is an Activity here; its private searching flag is read by reflection to
        // tell when a request has ended.
        java.lang.reflect.Field f = SearchFragment.class.getDeclaredField("searching");
        f.setAccessible(true);
        return f.getBoolean(search);
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 300 and then 700, up at 700, all at x 100: a 690 px downward drag
        // fed straight into the list's onTouchEvent.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_UP, 700}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        idle(20);
    }

    /** A finger tap: down and up on the view, then a click on it or the nearest clickable parent. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        // The non-short-circuit & dispatches the up event even when the down event was not
        // handled.
        boolean handled = v.dispatchTouchEvent(down) & v.dispatchTouchEvent(up);
        idle(20);
        // If either event went unhandled, the click goes to v or its nearest clickable ancestor;
        // the climb stops at the view root, which is clicked even when it is not clickable.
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
