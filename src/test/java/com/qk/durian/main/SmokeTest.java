package com.qk.durian.main;

import android.app.Activity;

import com.qk.durian.AppTest;
import com.qk.durian.R;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void startRegisterAndOpenTabs() throws Exception {
        Activity launcher = launch(LauncherActivity.class);
        System.out.println("LAUNCHER " + shownTexts(launcher.getWindow().getDecorView()));
        Activity login = next(launcher);
        System.out.println("NEXT " + login.getClass() + " " + shownTexts(login.getWindow().getDecorView()));
        screenshot(login, "login");
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_pwd, "abc123");
        type(login, R.id.et_login_name, "小明");
        type(login, R.id.et_login_birthday, "1995-01-01");
        click(login, R.id.tv_register);
        Activity inv = next(login);
        System.out.println("NEXT " + inv.getClass() + " " + shownTexts(inv.getWindow().getDecorView()));
        screenshot(inv, "invite");
    }
}
