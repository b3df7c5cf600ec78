package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.face.card.IDCardDetectActivity;
import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.module.web.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.List;

import localserver.MeEndpoints;
import localserver.Store;
import unnamed.AccountApi;
import unnamed.AlipayHelper;
import unnamed.AppConfig2;
import unnamed.BaseFragment;
import unnamed.LivenessActivity;
import unnamed.PayProvider;
import unnamed.UserDataManager;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs E1-E14: the me tab and the economy, from the launcher through the real screens. */
public class MeJobsTest extends AppTest {
    static final String PWD = "abc123";
    static int phones;

    /** What a payment app does once the user pays: it tells the backend the order (out_trade_no) is paid. */
    static final PayProvider PAYING_ALIPAY = order -> {
        try {
            return MeEndpoints.payNotify(server, order.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    };

    /** A fresh app process: the one static the app keeps between screens starts empty. */
    @Before
    public void freshProcess() {
        UserDataManager.getInstance().diamond = 0;
    }

    @After
    public void noPaymentApp() {
        AlipayHelper.provider = PayProvider.UNPAID;
    }

    /** A user with an avatar (so no forced upload), logged in as the app does it. */
    static Store.User user(String name) throws Exception {
        String phone = "1350000" + String.format("%04d", ++phones);
        Store.User u = server.addUser(phone, PWD, name);
        synchronized (server.store) {
            u.profile.put("head", server.apiUrl() + "files/head.png");
        }
        assertEquals(1, AccountApi.getInstance().loginByType(5, phone, PWD, null));
        return u;
    }

    /** From the launcher (saved login) to the main tabs, on 我的, with its info loaded. */
    static Activity meTab() {
        Activity main = next(launch(LauncherActivity.class));
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_uid) != null && text(main, R.id.tv_uid).equals(String.valueOf(UserSession.getUid())));
        return main;
    }

    /** The view of the page added on top of the main tabs, once it is of the class. */
    static View top(Class<? extends BaseFragment> cls) {
        waitUntil(() -> {
            List<BaseFragment> s = MainActivity.fragmentStack;
            return !s.isEmpty() && cls.isInstance(s.get(s.size() - 1)) && s.get(s.size() - 1).getView() != null;
        });
        idle(20);
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1).getView();
    }

    static Activity settings(Activity main) {
        click(main, R.id.v_me_setting);
        top(unnamed.SettingFragment.class);
        return main;
    }

    static <T> T store(java.util.concurrent.Callable<T> read) throws Exception {
        synchronized (server.store) {
            return read.call();
        }
    }

    static long amount(java.util.Map<Long, Long> m, long uid) throws Exception {
        return store(() -> m.getOrDefault(uid, 0L));
    }

    /** Lays a list out (as a screen of 480 x 2000 would) so its rows exist. */
    static ViewGroup layOut(View root, int listId) {
        ViewGroup list = (ViewGroup) root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** Item row `index` of a list on screen (RecyclerView rows without XRecyclerView's header/footer rows (types 100000+), or GridView). */
    static View row(View root, int listId, int index) {
        View[] found = new View[1];
        waitUntil(() -> {
            ViewGroup list = layOut(root, listId);
            int n = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                int type = list instanceof RecyclerView ? ((RecyclerView) list).getChildViewHolder(child).getItemViewType() : 0;
                if (type < 100000 || type >= 200000) {
                    if (n++ == index) {
                        found[0] = child;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The view of page `position` of the screen's pager. */
    static View page(Activity activity, int pagerId, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        waitUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(position);
        idle(20);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Recharge 60 diamonds in the app, with a payment app that pays (the only way diamonds arrive). */
    static void recharge(Activity main) {
        AlipayHelper.provider = PAYING_ALIPAY;
        click(main, R.id.v_me_gold);
        Activity charge = next(main);
        int before = UserSession.gold;
        row(charge.findViewById(android.R.id.content), R.id.rcv_charge, 0).performClick();
        waitUntil(() -> "充值成功".equals(lastToast()) && text(charge, R.id.tv_gold).equals(String.valueOf(before + 60)));
        AlipayHelper.provider = PayProvider.UNPAID;
        charge.finish();
    }

    @Test
    public void e1_meTab() throws Exception {
        Store.User u = user("小美");
        Store.User a = server.addUser("13600000001", PWD, "甲"), b = server.addUser("13600000002", PWD, "乙");
        synchronized (server.store) {
            server.store.follows.computeIfAbsent(u.uid, k -> new HashSet<>()).add(a.uid);
            server.store.follows.computeIfAbsent(a.uid, k -> new HashSet<>()).add(u.uid);
            server.store.follows.computeIfAbsent(b.uid, k -> new HashSet<>()).add(u.uid);
            MeEndpoints.give(server.store, u.uid, 2, 301, "粉色气泡", "", "", 7);
        }
        Activity main = meTab();
        assertEquals(String.valueOf(u.uid), text(main, R.id.tv_uid));
        assertEquals("小美", text(main, R.id.tv_name));
        assertEquals("1", text(main, R.id.tv_me_follow));
        assertEquals("2", text(main, R.id.tv_me_fans));
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_point_bag).getVisibility());
        screenshot(main, "e1_me");
        click(main, R.id.v_me_bag);
        assertEquals(BackPackActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void e2_settings() throws Exception {
        user("设置");
        Activity main = settings(meTab());
        View page = top(unnamed.SettingFragment.class);
        waitUntil(() -> "更绑手机".equals(((TextView) page.findViewById(R.id.tv_bind_phone)).getText().toString()));
        boolean closeAnim = AppConfig2.isChangeCloseEnabled();
        click(page, R.id.v_close_anim);
        assertEquals(!closeAnim, AppConfig2.isChangeCloseEnabled());
        assertEquals(!closeAnim, page.findViewById(R.id.iv_change_close).isSelected());
        screenshot(main, "e2_settings");
        click(page, R.id.v_me_online);
        Activity help = next(main);
        assertEquals(WebActivity.class, help.getClass());
    }

    @Test
    public void e3_about() throws Exception {
        user("关于");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_set_about_me);
        View about = top(unnamed.AboutFragment.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_verson)).getText().toString().startsWith("V"));
        click(about, R.id.v_copyright);
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(web.toUri(0), web.toUri(0).contains("copyright_state.html"));
    }

    @Test
    public void e4_bindPhone() throws Exception {
        Store.User u = user("绑定");
        synchronized (server.store) {
            u.phone = null;
        }
        Activity main = settings(meTab());
        View page = top(unnamed.SettingFragment.class);
        waitUntil(() -> "绑定手机号".equals(((TextView) page.findViewById(R.id.tv_bind_phone)).getText().toString()));
        click(page, R.id.v_set_bind_phone);
        View bind = top(unnamed.BindPhoneFragment.class);
        ((TextView) bind.findViewById(R.id.et_login_phone)).setText("13911112222");
        click(bind, R.id.tv_get_code);
        waitUntil(() -> server.lastVcode("13911112222") != null);
        ((TextView) bind.findViewById(R.id.et_login_code)).setText(server.lastVcode("13911112222"));
        click(bind, R.id.tv_to_login);
        waitUntil(() -> "13911112222".equals(store(() -> u.phone)));
        View old = top(unnamed.SettingFragment.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> old.getParent() == null);
        settings(main);
        View again = top(unnamed.SettingFragment.class);
        assertFalse(again == old);
        waitUntil(() -> "更绑手机".equals(((TextView) again.findViewById(R.id.tv_bind_phone)).getText().toString()));
        click(again, R.id.v_set_bind_phone);
        assertEquals("绑定手机号：13911112222", ((TextView) top(unnamed.BindMobileFragment.class).findViewById(R.id.tv_bind)).getText().toString());
    }

    @Test
    public void e5_changePassword() throws Exception {
        Store.User u = user("改密");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_update_pwd);
        View page = top(unnamed.UpdatePasswordFragment.class);
        ((TextView) page.findViewById(R.id.et_update_pwd1)).setText(PWD);
        ((TextView) page.findViewById(R.id.et_update_pwd2)).setText("xyz789");
        ((TextView) page.findViewById(R.id.et_update_pwd3)).setText("xyz789");
        click(page, R.id.tv_to_update);
        Activity login = next(main);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_login_phone, u.account);
        type(login, R.id.et_login_pwd, PWD);
        click(login, R.id.tv_login);
        waitUntil(() -> lastToast() != null && lastToast().contains("密码"));
        type(login, R.id.et_login_pwd, "xyz789");
        click(login, R.id.tv_login);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void e6_incomeAndConvert() throws Exception {
        Store.User u = user("收入");
        synchronized (server.store) {
            server.store.points.put(u.uid, 1000L);
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        assertEquals("1000", text(income, R.id.tv_number));
        click(income, R.id.tv_convert);
        Activity convert = next(income);
        assertEquals("1000", text(convert, R.id.tv_point_number));
        type(convert, R.id.et_gold, "500");
        click(convert, R.id.tv_commit);
        waitUntil(() -> "兑换成功".equals(lastToast()));
        assertEquals("500", text(convert, R.id.tv_point_number));
        assertEquals("50", text(convert, R.id.tv_gold_number));
        assertEquals(500, amount(server.store.points, u.uid));
        assertEquals(50, amount(server.store.balances, u.uid));
    }

    @Test
    public void e7_withdrawAndAlipay() throws Exception {
        Store.User u = user("提现");
        synchronized (server.store) {
            server.store.points.put(u.uid, 1500L);
            MeEndpoints.me(server.store, u.uid).put("auth_state", 1);
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        click(income, R.id.tv_xian);
        Activity apply = next(income);
        waitUntil(() -> shownTexts(apply.getWindow().getDecorView()).contains("1500"));
        View head = layOut(apply.findViewById(android.R.id.content), R.id.rcv_apply);
        click(head, R.id.v_agree_money);
        click(head, R.id.tv_commit);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        Activity alipay = next(apply);
        type(alipay, R.id.et_account, "pay@example.com");
        type(alipay, R.id.et_name, "张三");
        click(alipay, R.id.tv_bind);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(alipay::isFinishing);
        Shadows.shadowOf(apply).receiveResult(Shadows.shadowOf(apply).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, Shadows.shadowOf(alipay).getResultIntent());
        assertEquals("真实姓名：张三", text(apply, R.id.tv_name));
        click(head, R.id.tv_commit);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> amount(server.store.points, u.uid) == 1400);
        waitUntil(() -> lastDialog() != null && shownTexts(lastDialog().getWindow().getDecorView()).contains("提现成功"));
        assertEquals("pay@example.com", store(() -> MeEndpoints.me(server.store, u.uid).getString("alipay")));
    }

    @Test
    public void e8_recharge() throws Exception {
        Store.User u = user("充值");
        Activity main = meTab();
        recharge(main);
        assertEquals(60, amount(server.store.balances, u.uid));
        assertEquals(60, UserSession.gold);
    }

    @Test
    public void e9_shop() throws Exception {
        Store.User u = user("商城");
        Activity main = meTab();
        recharge(main);
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        View item = row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 0);
        assertEquals("猫耳头饰", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        click(item, R.id.tv_buy);
        screenshot(shop, "e9_dialog");
        click(lastDialog().getWindow().getDecorView(), R.id.tv_left);
        waitUntil(() -> "购买成功,已放入背包".equals(lastToast()));
        assertEquals(10, amount(server.store.balances, u.uid));
        assertEquals(10, UserSession.gold);
        assertEquals(201L, store(() -> MeEndpoints.inUse(server.store, u.uid, 1).getLong("id")).longValue());
    }

    @Test
    public void e10_backpack() throws Exception {
        Store.User u = user("背包");
        synchronized (server.store) {
            MeEndpoints.give(server.store, u.uid, 2, 301, "粉色气泡", "", "", 7);
            MeEndpoints.give(server.store, u.uid, 0, 101, "流星入场", "", "", 3);
        }
        Activity main = meTab();
        click(main, R.id.v_me_bag);
        Activity bag = next(main);
        click(bag, R.id.tv_tab4);
        View bubble = row(page(bag, R.id.vp_back_pack, 3), R.id.gv_gear, 0);
        assertEquals("粉色气泡", ((TextView) bubble.findViewById(R.id.tv_name)).getText().toString());
        click(bubble, R.id.tv_user);
        waitUntil(() -> store(() -> MeEndpoints.inUse(server.store, u.uid, 2)) != null);
        click(bag, R.id.tv_tab2);
        View effect = row(page(bag, R.id.vp_back_pack, 1), R.id.rcv_liang, 0);
        click(effect, R.id.tv_user);
        waitUntil(() -> store(() -> MeEndpoints.inUse(server.store, u.uid, 0)) != null);
        waitUntil(() -> "不使用".equals(((TextView) row(page(bag, R.id.vp_back_pack, 1), R.id.rcv_liang, 0)
                .findViewById(R.id.tv_user)).getText().toString()));
    }

    @Test
    public void e11_signInAndTasks() throws Exception {
        Store.User u = user("签到");
        synchronized (server.store) {
            MeEndpoints.me(server.store, u.uid).put("auth_state", 1);
        }
        Activity main = meTab();
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        click(row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 0), R.id.tv_buy);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_right);
        Activity note = next(shop);
        assertEquals(NoteActivity.class, note.getClass());
        waitUntil(() -> "0".equals(text(note, R.id.tv_note_num)));
        click(note, R.id.tv_sign_in);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing()
                && shownTexts(lastDialog().getWindow().getDecorView()).contains("连续签到1天"));
        click(lastDialog().getWindow().getDecorView(), R.id.tv_sign);
        waitUntil(() -> "已签到".equals(text(note, R.id.tv_sign_in)) && "10".equals(text(note, R.id.tv_note_num)));
        View task = row(note.findViewById(android.R.id.content), R.id.rcv_new_mission, 0);
        assertEquals("领奖励", ((TextView) task.findViewById(R.id.tv_click)).getText().toString());
        click(task, R.id.tv_click);
        idle(300);
        System.out.println("E11 " + lastToast() + " " + shownTexts(note.getWindow().getDecorView()));
        waitUntil(() -> "60".equals(text(note, R.id.tv_note_num)));
        assertEquals(60, amount(server.store.notes, u.uid));
    }

    @Test
    public void e12_notesLottery() throws Exception {
        Store.User u = user("抽奖");
        synchronized (server.store) {
            server.store.notes.put(u.uid, 190L);
            MeEndpoints.me(server.store, u.uid).put("draws", 0);
        }
        Activity main = meTab();
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        click(row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 0), R.id.tv_buy);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_right);
        Activity note = next(shop);
        waitUntil(() -> "190".equals(text(note, R.id.tv_note_num)));
        click(note, R.id.v_note_chou);
        Activity lottery = next(note);
        assertEquals("剩余: 190", text(lottery, R.id.tv_me_lottery));
        click(lottery, R.id.v_right);
        waitUntil(() -> "剩余: 290".equals(text(lottery, R.id.tv_me_lottery)));
        assertTrue(shownTexts(lastDialog().getWindow().getDecorView()).contains("音符*288"));
        assertEquals(290, amount(server.store.notes, u.uid));
    }

    @Test
    public void e13_idCard() throws Exception {
        Store.User u = user("证件");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_get_card);
        Activity proof = next(main);
        click(proof, R.id.iv_card_first);
        // The detection screen runs on the intent the app sent; with the licence refused it returns no card.
        Intent detect = Shadows.shadowOf(proof).getNextStartedActivityForResult().intent;
        assertEquals(IDCardDetectActivity.class.getName(), detect.getComponent().getClassName());
        Activity detector = Robolectric.buildActivity(IDCardDetectActivity.class, detect).setup().get();
        Shadows.shadowOf(proof).receiveResult(detect, Shadows.shadowOf(detector).getResultCode(), Shadows.shadowOf(detector).getResultIntent());
        click(proof, R.id.tv_commit);
        assertEquals("请先拍摄身份证", lastToast());
        assertFalse(store(() -> MeEndpoints.me(server.store, u.uid).has("card_state")));
    }

    @Test
    public void e14_realNameCheck() throws Exception {
        Store.User u = user("实名");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_get_face);
        Activity auth = next(main);
        type(auth, R.id.et_name, "李四");
        type(auth, R.id.et_id_number, "11010119900307123X");
        click(auth, R.id.tv_submit);
        waitUntil(() -> Shadows.shadowOf(auth).peekNextStartedActivityForResult() != null);
        Intent live = Shadows.shadowOf(auth).getNextStartedActivityForResult().intent;
        // The face capture the user makes (the liveness stand-in returns what it is given).
        Activity capture = Robolectric.buildActivity(LivenessActivity.class, new Intent(live)
                .putExtra("delta", "d").putExtra("image_best", new byte[]{1, 2, 3})).setup().get();
        Shadows.shadowOf(auth).receiveResult(live, Shadows.shadowOf(capture).getResultCode(), Shadows.shadowOf(capture).getResultIntent());
        waitUntil(auth::isFinishing);
        assertEquals(1, UserSession.authStatus);
        assertEquals(1, store(() -> MeEndpoints.me(server.store, u.uid).getInt("auth_state")).intValue());
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        click(top(unnamed.SettingFragment.class), R.id.v_get_face);
        assertEquals("已实名认证", lastToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
