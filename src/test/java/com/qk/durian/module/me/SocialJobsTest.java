package com.qk.durian.module.me;

import android.app.Activity;
import android.view.View;
import android.widget.TabWidget;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.main.LauncherActivity;

import org.junit.Test;

import localserver.Store;
import unnamed.PrivacyState;

import static org.junit.Assert.assertTrue;

public class SocialJobsTest extends AppTest {

    /** From the launcher (saved login) to the main tabs, on tab i. */
    private static Activity mainTab(int i) {
        PrivacyState.setAgreed();
        Activity main = next(launch(LauncherActivity.class));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(i).findViewById(R.id.v_main_tab).performClick();
        idle(100);
        return main;
    }

    private static void follow(long uid, long des) {
        synchronized (server.store) {
            server.store.follows.computeIfAbsent(uid, k -> new java.util.HashSet<>()).add(des);
            server.store.relationTms.put("follow/" + uid + "/" + des, System.nanoTime());
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void s2_followAndFanLists() throws Exception {
        long me = loginAs("13600000001", "abc123", "阿明");
        Store.User b = server.addUser("13600000002", "abc123", "贝贝");
        Store.User c = server.addUser("13600000003", "abc123", "Cindy");
        Store.User d = server.addUser("13600000004", "abc123", "大卫");
        follow(me, b.uid);
        follow(me, c.uid);
        follow(b.uid, me);
        follow(d.uid, me);
        Activity main = mainTab(3);
        System.out.println("ME " + shownTexts(root(main)));
        click(main, R.id.v_me_follow);
        waitUntil(() -> shownTexts(root(main)).contains("Cindy"));
        System.out.println("FOLLOW " + shownTexts(root(main)));
        screenshot(main, "s2_follow");
    }
}
