/*
 * Checks account behaviour against the shared local server in `server`, whose store the tests lock
 * with synchronized whenever they read or change it directly. The tests cover auto login resending
 * saved credentials, recovering from an expired session by logging in again and retrying, form
 * checks on the login screen that stop a request before it is sent, the sixty-second countdown on
 * the code button, and which head-flag value sends the main screen to the avatar upload screen.
 * The helpers startsUpload and live reduce started intents and the store's session check to plain
 * values for the assertions.
 */
package com.qk.durian.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.module.login.ForGetPwdActivity;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.module.login.OnlyUploadHeadActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import java.time.Duration;

import unnamed.AccountApi;
import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.Navigator;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on. */
public class AccountRulesTest extends AppTest {

    @Test
    public void autoLoginResendsWhatLoginAndRegisterSaved() throws Exception {
        loginAs("13900000001", "pass11", "甲");
        assertTrue(Navigator.hasLoginInfo());
        // Keep the session that loginAs produced, so the test can show that autoLogin replaces it
        // rather than reusing it.
        String sid = ApiClient.getSession();
        assertTrue(AccountApi.getInstance().autoLogin());
        assertNotEquals(sid, ApiClient.getSession());
        // The tests treat a checkSession result of 1 as a live session on the server.
        assertEquals(1, live(ApiClient.getSession()));

        // register saves the password as typed (type 5): auto login hashes it as a login does
        assertTrue(AccountApi.getInstance().register(5, "13900000002", "pass22", null, "", "", "乙", "", "", "", 1, ""));
        assertTrue(AccountApi.getInstance().autoLogin());
        // A matching uid shows that auto login used the newly registered account, not the one that
        // logged in first.
        assertEquals(server.store.findAccount("13900000002").uid, UserSession.getUid());
        assertEquals(1, live(ApiClient.getSession()));
    }

    @Test
    public void expiredSessionLogsInAgainAndRetriesElseAsksToLogIn() throws Exception {
        long uid = loginAs("13900000011", "pass11", "丙");
        // The server invalidates this user's sessions, so the next API call finds its session
        // expired.
        server.expireSessions(uid);
        // A non-null result can only come from the retried call, because the first attempt hit the
        // expired session.
        assertNotNull(Navigator.getPopupRecommend());        // answered by the retry with the new session
        assertEquals(1, live(ApiClient.getSession()));

        synchronized (server.store) {
            server.store.user(uid).setPassword("other99");   // changed elsewhere: the saved one no longer logs in
        }
        server.expireSessions(uid);
        // With the saved password refused, the call gives null and the app turns to the login
        // screen instead.
        assertNull(Navigator.getPopupRecommend());
        // The login screen may start after the call returns, so poll until an intent is queued
        // before taking it.
        waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("登录过期，请重新登录", intent.getStringExtra("notice"));
        // The saved login is cleared, so nothing is left for a later auto login to resend.
        assertFalse(Navigator.hasLoginInfo());
    }

    @Test
    public void emptyPhoneOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        server.addUser("13900000021", "pass11", "丁");
        Activity login = next(launch(LauncherActivity.class));
        // With both fields empty, the phone check fails first; the password message only appears
        // once a phone is typed.
        click(login, R.id.tv_login);
        waitUntil(() -> "请输入正确的手机号".equals(lastToast()));
        type(login, R.id.et_login_phone, "13900000021");
        click(login, R.id.tv_login);
        waitUntil(() -> "密码须为6-16位字母或数字".equals(lastToast()));
        // Give any stray request time to reach the server before checking that no session exists.
        idle(200);
        synchronized (server.store) {
            // A null current session for this uid means the server never logged the user in.
            assertNull(server.store.currentSid.get(server.store.findAccount("13900000021").uid));
        }
        assertTrue(Shadows.shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() throws Exception {
        server.addUser("13900000031", "pass11", "戊");
        Activity login = next(launch(LauncherActivity.class));
        click(login, R.id.tv_forget_pwd);
        Activity forget = next(login);
        assertEquals(ForGetPwdActivity.class, forget.getClass());
        TextView button = forget.findViewById(R.id.tv_get_code);
        type(forget, R.id.et_forget_phone, "13900000031");
        assertTrue(button.isEnabled());
        click(forget, R.id.tv_get_code);
        waitUntil(() -> "验证码已发送".equals(lastToast()));
        // The first text after the click is 59s, not 60s. Each one-second idle lowers it by one,
        // so after the check at 1s and one more second the button shows its label again.
        for (int left = 59; left > 0; left--) {                 // one step a second, the button off meanwhile
            assertEquals(left + "s", button.getText().toString());
            assertFalse(button.isEnabled());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
        click(forget, R.id.tv_get_code);                     // a second code counts from 60 again
        // The new countdown starts from 59s again rather than going on from the earlier one.
        waitUntil(() -> "59s".equals(button.getText().toString()));
    }

    @Test
    public void onlyTheHeadFlagFalseAsksForAnAvatar() throws Exception {
        loginAs("13900000041", "pass11", "己");               // no avatar yet
        // loginAs made a user with no avatar, and the flag reads "false".
        assertEquals("false", AppConfig2.getHeadFlag());
        AppConfig2.setHeadFlag("");                           // unknown (nothing stored): no upload screen
        assertFalse(startsUpload(launch(MainActivity.class)));
        AppConfig2.setHeadFlag("true");
        assertFalse(startsUpload(launch(MainActivity.class)));
        AppConfig2.setHeadFlag("false");
        assertTrue(startsUpload(launch(MainActivity.class)));
    }

    /**
     * Idles 300 ms so MainActivity can start what it starts, then drains every queued intent,
     * because the upload screen need not be the first. Intents with no component are skipped, and
     * the first one naming OnlyUploadHeadActivity gives true.
     */
    private static boolean startsUpload(Activity main) {
        idle(300);
        for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && OnlyUploadHeadActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads checkSession under the store lock, because app threads may be using the server at the
     * same moment.
     */
    private static int live(String sid) {
        synchronized (server.store) {
            return server.store.checkSession(sid);
        }
    }
}
