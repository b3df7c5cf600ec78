/*
 * Each test starts the app at LauncherActivity against the loopback LocalServer, seeds users, ads
 * or popups into server.store, walks the screens through the AppTest helpers and then checks both
 * the app's state (ApiClient session, UserSession, AppConfig2, PrivacyState) and the server's
 * records. The server is started once per class, so any store change that would affect later
 * tests, such as the open ad, is undone at the end. The helpers at the bottom give each seeded
 * account the password pass11 and reach the main screen by building MainActivity from the intent
 * the login screen started.
 */
package com.qk.durian.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.qk.durian.AppTest;
import com.qk.durian.R;
import com.qk.durian.module.login.CommitPwdActivity;
import com.qk.durian.module.login.ForGetPwdActivity;
import com.qk.durian.module.login.InvitationCodeActivity;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.module.login.OnlyUploadHeadActivity;
import com.qk.durian.module.me.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import localserver.Store;
import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.Navigator;
import unnamed.PrivacyState;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs A1–A9: start, log in, register, password, avatar, privacy, main tabs, session loss, log out. */
public class AccountJobsTest extends AppTest {

    @Test
    public void a1_launchShowsOpenAdThenAutoLoginAndRunsItsJump() throws Exception {
        // Seeded before the ad because the ad's jump needs this user's uid.
        long friend = user("13800000011", "小红", true).uid;
        // Store fields are changed while holding the store's monitor, as the other seeding steps
        // here do.
        synchronized (server.store) {
            // second 3 is what the skip label shows (checked as "跳过 3" below). Jump type 5 with a
            // user object opens ProfileActivity for that uid, as the assertions after the tap
            // show.
            server.store.openAd = new JSONObject().put("second", 3).put("tms", 1).put("pic", server.apiUrl() + "files/ad.png")
                    .put("jump", new JSONObject().put("type", 5).put("user", new JSONObject().put("uid", friend).put("name", "小红")));
        }
        user("13800000010", "阿一", true);
        Activity login = loginScreen();                      // nothing saved yet: the login screen; the ad is kept for the next start
        assertTrue(AppConfig2.getOpenAd().contains("ad.png"));
        // Waits for the launcher's device-activation report to be recorded, so that background
        // call is done before the login starts.
        waitUntil(AppConfig2::isDeviceActiveReported);
        logIn(login, "13800000010", "pass11");
        // Kept so the next launch can be shown to have logged in again and received a new session.
        String firstSid = ApiClient.getSession();

        // This time uid and session are saved, so the launcher shows the ad while it logs in
        // automatically.
        Activity launcher = launch(LauncherActivity.class);  // saved login: the ad shows while auto login runs
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_open_ad).getVisibility());
        assertEquals("跳过 3", text(launcher, R.id.tv_open_ad_skip));
        click(launcher, R.id.iv_open_ad);
        Activity main = next(launcher);
        assertEquals(MainActivity.class, main.getClass());
        assertNotEquals(firstSid, ApiClient.getSession());
        // The jump runs only after MainActivity is up, so it is the screen MainActivity starts,
        // not the launcher.
        Activity profile = next(main);                       // the ad's jump, run once the tabs show
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals(friend, profile.getIntent().getLongExtra("uid", 0));
        synchronized (server.store) {
            // The server outlives this test, so a leftover ad would change what every later
            // launcher shows.
            server.store.openAd = null;                      // the other tests start without an ad
        }
    }

    @Test
    public void a2_loginWithPhoneAndPassword() throws Exception {
        long uid = user("13800000020", "阿二", true).uid;
        Activity login = loginScreen();
        type(login, R.id.et_login_phone, "13800000020");
        type(login, R.id.et_login_pwd, "wrong22");
        // A wrong password must leave the session empty, as the @Before step set it.
        click(login, R.id.tv_login);
        waitUntil(() -> "账号或密码错误".equals(lastToast()));
        assertEquals("", ApiClient.getSession());

        logIn(login, "13800000020", "pass11");
        assertEquals(uid, UserSession.getUid());
        assertEquals("阿二", UserSession.getUser().name);
        synchronized (server.store) {
            // The app's session must be the one the server currently holds for this uid.
            assertEquals(server.store.currentSid.get(uid), ApiClient.getSession());
        }
        assertTrue(Navigator.hasLoginInfo());
    }

    @Test
    public void a3_registerThenInvitationCode() throws Exception {
        Store.User owner = user("13800000031", "团长", true);
        Activity login = loginScreen();
        type(login, R.id.et_login_phone, "13800000030");
        type(login, R.id.et_login_pwd, "pass30");
        type(login, R.id.et_login_name, "新人");
        type(login, R.id.et_login_birthday, "1998-05-05");
        // Female is stored on the server as gender 2.
        click(login, R.id.rb_login_female);
        click(login, R.id.tv_register);
        Activity invite = next(login);
        assertEquals(InvitationCodeActivity.class, invite.getClass());
        Store.User me = server.store.findAccount("13800000030");
        assertEquals(2, me.profile.getInt("gender"));
        assertEquals("1998-05-05", me.profile.getString("birthday"));

        // The invitation code is the owner's uid written as text.
        type(invite, R.id.et_yqm, String.valueOf(owner.uid));
        click(invite, R.id.btn_submit);
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing()
                && shownTexts(lastDialog().getWindow().getDecorView()).contains("你已加入团长的声友团"));
        // After joining, the server maps the new user's uid to the owner's uid.
        assertEquals(Long.valueOf(owner.uid), server.store.voiceFriendOf.get(me.uid));
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        assertEquals(MainActivity.class, next(invite).getClass());
    }

    @Test
    public void a4_forgotPasswordThenLogInWithTheNewOne() throws Exception {
        user("13800000040", "忘忘", true);
        Activity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        Activity forget = next(login);
        assertEquals(ForGetPwdActivity.class, forget.getClass());
        type(forget, R.id.et_forget_phone, "13800000040");
        click(forget, R.id.tv_get_code);
        // Waits for both the server to have recorded a code and the app to have shown its sent
        // toast, so the code typed next is the one just issued.
        waitUntil(() -> server.lastVcode("13800000040") != null && "验证码已发送".equals(lastToast()));
        type(forget, R.id.et_forget_code, server.lastVcode("13800000040"));
        click(forget, R.id.tv_to_next);
        Activity commit = next(forget);
        assertEquals(CommitPwdActivity.class, commit.getClass());
        type(commit, R.id.et_pwd1, "new444");
        type(commit, R.id.et_pwd2, "new444");
        click(commit, R.id.tv_to_commit);
        // A successful change finishes the commit screen and returns to the login screen, which is
        // reused below.
        waitUntil(commit::isFinishing);
        assertEquals("新密码已生效，请重新登录", lastToast());

        type(login, R.id.et_login_phone, "13800000040");
        type(login, R.id.et_login_pwd, "pass11");
        // The old password pass11 must now be rejected.
        click(login, R.id.tv_login);
        waitUntil(() -> "账号或密码错误".equals(lastToast()));
        logIn(login, "13800000040", "new444");
    }

    @Test
    public void a5_forcedAvatarUploadFromCameraAndCrop() throws Exception {
        // Created without an avatar, so after login the head flag is "false" and MainActivity
        // starts the avatar upload screen.
        long uid = user("13800000050", "无头像", false).uid;
        Activity main = logIn(loginScreen(), "13800000050", "pass11");
        assertEquals("false", AppConfig2.getHeadFlag());
        Activity upload = next(main);
        assertEquals(OnlyUploadHeadActivity.class, upload.getClass());
        assertTrue(shownTexts(upload.getWindow().getDecorView()).contains("无头像"));
        // The camera permission is granted up front so the camera choice goes on to the capture
        // intent.
        Shadows.shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        click(upload, R.id.iv_camera);
        click(dialogWith(R.id.btn_photo).getWindow().getDecorView(), R.id.btn_photo);
        // The source photo is 400x400 and the crop result is 200x200; the upload must send the
        // cropped file.
        answerWithPhoto(upload, MediaStore.ACTION_IMAGE_CAPTURE, 400);   // the camera writes the photo
        answerWithPhoto(upload, "com.android.camera.action.CROP", 200);  // the crop writes the square
        click(upload, R.id.btn_submit);
        waitUntil(upload::isFinishing);

        synchronized (server.store) {
            JSONObject profile = server.store.user(uid).profile;
            String head = profile.getString("head");
            assertTrue(head.startsWith(server.apiUrl() + "files/"));
            // The uploaded head and src_head must be two different URLs.
            assertNotEquals(head, profile.getString("src_head"));
            // The file name is the last path segment of the head URL; more than 1024 bytes shows a
            // real JPEG arrived, not an empty body.
            assertTrue(server.store.files.get(head.substring(head.lastIndexOf('/') + 1)).length > 1024);
        }
        assertEquals("true", AppConfig2.getHeadFlag());
        assertEquals(uid, UserSession.getUser().uid);
    }

    @Test
    public void a6_privacyDialogOnFirstMainStart() throws Exception {
        long uid = user("13800000060", "隐私", true).uid;
        Activity main = logIn(loginScreen(), "13800000060", "pass11");
        // Declining finishes MainActivity and leaves the agreement unset, so the dialog must show
        // again on the next start.
        click(privacyDialog().getWindow().getDecorView(), R.id.v_cancel);  // declining closes the app
        assertTrue(main.isFinishing());
        assertFalse(PrivacyState.isAgreed());

        // The login is saved, so the launcher goes straight to MainActivity.
        Activity again = next(launch(LauncherActivity.class));
        assertEquals(MainActivity.class, again.getClass());
        click(privacyDialog().getWindow().getDecorView(), R.id.v_ok);
        waitUntil(PrivacyState::isAgreed);
        // Agreeing is also reported to the server, which records the uid.
        assertTrue(server.store.privacyAgreed.contains(uid));
    }

    @Test
    public void a7_mainTabsBadgeBackKeyAndPopup() throws Exception {
        long friend = user("13800000071", "推荐人", true).uid;
        synchronized (server.store) {
            // The popup's jump opens the recommended user's profile, as the uid check after the
            // tap confirms.
            server.store.popups.add(new JSONObject().put("tms", 5).put("pic", server.apiUrl() + "files/popup.png")
                    .put("jump", new JSONObject().put("type", 5).put("user", new JSONObject().put("uid", friend).put("name", "推荐人"))));
        }
        long uid = user("13800000070", "七七", true).uid;
        Activity main = logIn(loginScreen(), "13800000070", "pass11");
        click(privacyDialog().getWindow().getDecorView(), R.id.v_ok);
        // The popup recommend appears only after the privacy dialog is accepted.
        click(dialogWith(R.id.iv_pic).getWindow().getDecorView(), R.id.iv_pic);  // the popup recommend after agreeing
        assertEquals(friend, next(main).getIntent().getLongExtra("uid", 0));

        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Four tabs in this order; index 2 is rank, 1 is message and 3 is me.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(new String[]{"首页", "消息", "排行", "我的"}[i],
                    ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_tab)).getText().toString());
        }
        click(tabs.getTabWidget().getChildTabViewAt(2), R.id.v_main_tab);
        assertEquals(2, tabs.getCurrentTab());

        View badge = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iv_point);
        assertEquals(View.GONE, badge.getVisibility());
        synchronized (server.store) {
            // Pushed over the message connection as type 3301 to this uid; the message tab's badge
            // (tab 1) must turn visible without any user action.
            server.hub.sendMessage(uid, 3301, new JSONObject().put("des_uid", uid).put("src_uid", friend).put("msg_id", 9001)
                    .put("src_name", "推荐人").put("src_head", "").put("type", 1).put("content", "你好").put("tms", System.currentTimeMillis()));
        }
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        // The first back press only shows a toast; the second starts the home screen instead of
        // closing the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> "再按一次返回键切换到桌面".equals(lastToast()));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void a8_sessionLossRenewedBannedOrElsewhere() throws Exception {
        long uid = user("13800000080", "八八", true).uid;
        Activity login = loginScreen();
        // The controller is kept so the test can pause and resume MainActivity and make it call
        // the server again.
        ActivityController<MainActivity> main = logInKeeping(login, "13800000080", "pass11");
        Dialog dialog = privacyDialog();
        String sid = ApiClient.getSession();
        // Session expiry makes the server answer rc -1. The app logs in again and retries, so the
        // privacy agreement still succeeds and the session changes.
        server.expireSessions(uid);                          // rc -1: logged in again, the call retried
        click(dialog.getWindow().getDecorView(), R.id.v_ok);
        waitUntil(PrivacyState::isAgreed);
        assertNotEquals(sid, ApiClient.getSession());

        // A new session on the server makes the old one answer rc -3. Resuming MainActivity
        // triggers a call that sends the app to the login screen with a notice.
        server.newSession(uid);                              // rc -3: logged in on another device
        main.pause().resume();
        login = assertNotice(main.get(), "其他设备登录");

        // The login screen reached through the notice is reused for the next login.
        main = logInKeeping(login, "13800000080", "pass11");
        // A banned user gets rc -2, which must also end at the login screen with its own notice.
        server.setBanned(uid, true);                         // rc -2: banned
        main.pause().resume();
        assertNotice(main.get(), "您已被官方封号");
    }

    @Test
    public void a9_logOutFromSettings() throws Exception {
        user("13800000090", "九九", true);
        Activity main = logIn(loginScreen(), "13800000090", "pass11");
        String sid = ApiClient.getSession();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 3 is me; its settings view exists only once that fragment has loaded.
        click(tabs.getTabWidget().getChildTabViewAt(3), R.id.v_main_tab);
        waitUntil(() -> main.findViewById(R.id.v_me_setting) != null);
        click(main, R.id.v_me_setting);
        waitUntil(() -> main.findViewById(R.id.v_set_out) != null);
        click(main, R.id.v_set_out);
        // The dialog is found by its tv_ok view, so the privacy dialog (found by v_ok) is not
        // tapped by mistake.
        click(dialogWith(R.id.tv_ok).getWindow().getDecorView(), R.id.tv_ok);   // (the privacy dialog may show too)
        assertEquals(LoginActivity.class, next(main).getClass());
        synchronized (server.store) {
            // The old session must be invalid on the server (-1), not just forgotten by the app.
            assertEquals(-1, server.store.checkSession(sid));
        }
        assertFalse(Navigator.hasLoginInfo());
        // The stored uid is now 0, so a fresh launch must show the login screen.
        assertEquals(0, UserSession.getUid());
        assertEquals(LoginActivity.class, next(launch(LauncherActivity.class)).getClass());
    }

    // ---- helpers ----

    /** A registered user with password pass11, with or without an avatar. */
    static Store.User user(String phone, String name, boolean withHead) throws Exception {
        // Every seeded account shares the password pass11, which the tests type when logging in.
        Store.User u = server.addUser(phone, "pass11", name);
        if (withHead) {
            synchronized (server.store) {
                // Without this, the account has no head and the app asks for an avatar after
                // login.
                u.profile.put("head", server.apiUrl() + "files/head.png");
            }
        }
        return u;
    }

    static Activity loginScreen() {
        // Only valid when nothing is saved: a saved login would lead to MainActivity instead and
        // fail the check.
        Activity login = next(launch(LauncherActivity.class));
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    static Activity logIn(Activity login, String phone, String pwd) {
        return logInKeeping(login, phone, pwd).get();
    }

    /** Logs in on the login screen; the main screen's controller lets a test pause and resume it. */
    static ActivityController<MainActivity> logInKeeping(Activity login, String phone, String pwd) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, pwd);
        click(login, R.id.tv_login);
        // Polls the login screen's started activities until the login call has finished and
        // something was started.
        waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
        // A failed login starts nothing, so this check only runs once a screen was started; it
        // must be MainActivity, not the invitation or avatar screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static Dialog privacyDialog() {
        // The privacy dialog is the shown dialog holding a v_ok view.
        return dialogWith(R.id.v_ok);
    }

    /** The login screen the app went to, showing the notice. */
    static Activity assertNotice(Activity from, String notice) {
        Activity login = next(from);
        assertEquals(LoginActivity.class, login.getClass());
        // All shown dialogs are searched, not just the latest, because the privacy dialog may sit
        // on top of the notice.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()   // (the privacy dialog may show too)
                .anyMatch(d -> d.isShowing() && shownTexts(d.getWindow().getDecorView()).contains(notice)));
        // Losing the session clears it in the app as well.
        assertEquals("", ApiClient.getSession());
        return login;
    }
}
