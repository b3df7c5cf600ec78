package com.qk.durian.main;

import android.app.Activity;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.module.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountJobsTest extends AppTest {
    static void dump(android.view.View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        Activity login = next(launch(LauncherActivity.class));
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "abc123");
        type(login, R.id.et_login_name, "小明");
        click(login, R.id.tv_register);
        Activity inv = next(login);
        click(inv, R.id.tv_top_right);
        Activity main = next(inv);
        idle(500);
        System.out.println("MAIN " + main.getClass() + " " + shownTexts(main.getWindow().getDecorView()));
        screenshot(main, "x-main");
        dump(main.getWindow().getDecorView(), "");
        System.out.println("DIALOG " + (lastDialog() == null ? null : shownTexts(lastDialog().getWindow().getDecorView())));
        Activity up = next(main);
        System.out.println("NEXT " + up.getClass() + " " + shownTexts(up.getWindow().getDecorView()));
        screenshot(up, "x-up");
    }
}
