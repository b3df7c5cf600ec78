package com.qk.durian.module.me;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;

import org.junit.After;
import org.junit.Before;

import java.util.List;

import localserver.MeEndpoints;
import localserver.Store;
import unnamed.AccountApi;
import unnamed.AlipayHelper;
import unnamed.BaseFragment;
import unnamed.PayProvider;
import unnamed.UserDataManager;
import unnamed.UserSession;
import unnamed.WechatPayHelper;

import static org.junit.Assert.assertEquals;

/** The me tab tests' start: users, the way to the tab, lists and the payment apps. */
public abstract class MeTest extends AppTest {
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
        WechatPayHelper.provider = PayProvider.UNPAID;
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
        unnamed.PrivacyState.setAgreed();               // agreed on an earlier start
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
            if (root.findViewById(listId) == null) {
                return false; // its page (a pager's fragment) is built once the screen's data is in
            }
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

}
