package com.qk.durian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.qk.durian.main.LauncherActivity;
import com.qk.durian.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import unnamed.AppConfig2;

/**
 * Starts the program as its host does: the replacement servers (stubs/localserver) on loopback, then
 * LauncherActivity under Robolectric, and walks it as a user would. Each screen's class and texts are
 * printed and the screen saved as target/screens/<n>-<screen>.png.
 * Run: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dphone=.. -Dpwd=..]
 * The server starts empty each run, so the account is registered on the login screen (log in is tried first).
 */
public class StartProgram extends AppTest {
    private static final String PHONE = System.getProperty("phone", "13800000000");
    private static final String PWD = System.getProperty("pwd", "123456");
    private int n;

    @Test
    public void run() {
        System.out.println("servers: api " + server.apiUrl() + " messages 127.0.0.1:" + server.messagePort());
        Activity login = show(next(show(launch(LauncherActivity.class), "launcher")), "login");
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_pwd, PWD);
        click(login, R.id.tv_login);
        idle(1000);
        Activity main;
        if (Shadows.shadowOf(login).peekNextStartedActivity() != null) {
            main = show(next(login), "main");                     // a registered account: logged in
        } else {
            System.out.println("  toast: " + lastToast());
            type(login, R.id.et_login_name, "榴莲用户");
            click(login, R.id.tv_register);
            Activity invite = show(next(login), "invitation");   // registered: invitation code, skipped
            click(invite, R.id.tv_top_right);
            main = show(next(invite), "main");
        }
        Dialog privacy = showDialog("privacy");
        click(privacy.getWindow().getDecorView(), R.id.v_ok);
        idle(500);
        for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {                        // e.g. the avatar upload a new account is asked for
                Activity other = show(Robolectric.buildActivity(classOf(i), i).setup().get(), classOf(i).getSimpleName());
                other.finish();
            }
        }
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] names = {"home", "message", "rank", "me"};
        for (int i = 0; i < names.length; i++) {
            click(tabs.getTabWidget().getChildTabViewAt(i), R.id.v_main_tab);
            idle(1500);
            show(main, "tab-" + names[i]);
        }
        System.out.println("done: account " + PHONE + " uid " + server.store.findAccount(PHONE).uid
                + ", head flag " + AppConfig2.getHeadFlag());
    }

    private Activity show(Activity a, String screen) {
        idle(300);
        System.out.println("[" + ++n + "] " + a.getClass().getName() + " " + shownTexts(a.getWindow().getDecorView()));
        screenshot(a, n + "-" + screen);
        return a;
    }

    private Dialog showDialog(String screen) {
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing());
        View decor = lastDialog().getWindow().getDecorView();
        System.out.println("[" + ++n + "] dialog " + shownTexts(decor));
        screenshot(decor, n + "-" + screen);
        return lastDialog();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent i) {
        try {
            return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
