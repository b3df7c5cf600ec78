/*
 * Drives the me tab and the economy screens from the launcher against the local server, one test
 * per job. A test gets its user from user(...), seeds server.store inside synchronized
 * (server.store), opens the me tab or settings, then taps real views and follows each started
 * screen with next. Results are checked in two places: the text the screens show, and the amounts
 * and records left in the store, plus static UserSession fields for the app's own copy. Settings
 * sub-pages are fragments found with top. The other screens are separate activities, and where
 * their results are needed they are fed back by hand through Robolectric's receiveResult.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.face.card.IDCardDetectActivity;
import com.opensource.svgaplayer.SVGADrawable;
import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.module.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.HashSet;

import localserver.MeEndpoints;
import localserver.Store;
import unnamed.AccountApi;
import unnamed.AppConfig2;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs E1-E14: the me tab and the economy, from the launcher through the real screens. */
public class MeJobsTest extends MeTest {
    @Test
    public void e1_meTab() throws Exception {
        Store.User u = user("小美");
        // Two more accounts, needed only to build the follow counts.
        Store.User a = server.addUser("13600000001", PWD, "甲"), b = server.addUser("13600000002", PWD, "乙");
        synchronized (server.store) {
            // u follows a, and both a and b follow u, so the tab must show 1 followed and 2 fans.
            server.store.follows.computeIfAbsent(u.uid, k -> new HashSet<>()).add(a.uid);
            server.store.follows.computeIfAbsent(a.uid, k -> new HashSet<>()).add(u.uid);
            server.store.follows.computeIfAbsent(b.uid, k -> new HashSet<>()).add(u.uid);
            // A bubble of kind 2 put in u's backpack; with it the bag's point view shows.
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
        // Tapping the bag starts BackPackActivity; only the intent is checked, and no screen is
        // built.
        assertEquals(BackPackActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void e2_settings() throws Exception {
        user("设置");
        Activity main = settings(meTab());
        View page = top(unnamed.SettingFragment.class);
        waitUntil(() -> "更绑手机".equals(text(page, R.id.tv_bind_phone)));
        // The switch is read before the tap, so the test works with whatever state the app starts
        // in.
        boolean closeAnim = AppConfig2.isChangeCloseEnabled();
        click(page, R.id.v_close_anim);
        assertEquals(!closeAnim, AppConfig2.isChangeCloseEnabled());
        // Both the saved config and the row's selected state must flip.
        assertEquals(!closeAnim, page.findViewById(R.id.iv_change_close).isSelected());
        screenshot(main, "e2_settings");
        click(page, R.id.v_me_online);
        // The online help row opens a web screen.
        Activity help = next(main);
        assertEquals(WebActivity.class, help.getClass());
    }

    @Test
    public void e3_about() throws Exception {
        user("关于");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_set_about_me);
        View about = top(unnamed.AboutFragment.class);
        // an opaque page: the settings and me pages under it do not show through
        assertEquals(android.graphics.PixelFormat.OPAQUE, about.getBackground().getOpacity());
        assertEquals("V1.0.0", text(about, R.id.tv_verson));
        click(about, R.id.v_copyright);
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        // The intent's URI is also the failure message, so a mismatch shows the URL that was
        // actually opened.
        assertTrue(web.toUri(0), web.toUri(0).contains("copyright_state.html"));
    }

    @Test
    public void e4_bindPhone() throws Exception {
        Store.User u = user("绑定");
        synchronized (server.store) {
            // With no phone on the account, settings offer 绑定手机号 instead of 更绑手机.
            u.phone = null;
        }
        Activity main = settings(meTab());
        View page = top(unnamed.SettingFragment.class);
        waitUntil(() -> "绑定手机号".equals(text(page, R.id.tv_bind_phone)));
        click(page, R.id.v_set_bind_phone);
        View bind = top(unnamed.BindPhoneFragment.class);
        ((TextView) bind.findViewById(R.id.et_login_phone)).setText("13911112222");
        click(bind, R.id.tv_get_code);
        // The code the server issued for that number is read back from the server and typed, as
        // the user would type it from an SMS.
        waitUntil(() -> server.lastVcode("13911112222") != null);
        ((TextView) bind.findViewById(R.id.et_login_code)).setText(server.lastVcode("13911112222"));
        click(bind, R.id.tv_to_login);
        // The store decides success: the account's phone becomes the bound number.
        waitUntil(() -> "13911112222".equals(store(() -> u.phone)));
        View old = top(unnamed.SettingFragment.class);
        // Back pops the settings fragment, and the wait makes sure its view is detached before
        // settings opens again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> old.getParent() == null);
        settings(main);
        View again = top(unnamed.SettingFragment.class);
        // The reopened settings is a new fragment, so its label comes from a fresh load, which now
        // reads 更绑手机.
        assertFalse(again == old);
        waitUntil(() -> "更绑手机".equals(text(again, R.id.tv_bind_phone)));
        click(again, R.id.v_set_bind_phone);
        // With a phone bound, the same row opens the change-binding page, which shows the number.
        assertEquals("绑定手机号：13911112222", text(top(unnamed.BindMobileFragment.class), R.id.tv_bind));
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
        // The form holds the old password PWD and then the new one twice; a successful change logs
        // the user out to the login screen.
        click(page, R.id.tv_to_update);
        Activity login = next(main);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_login_phone, u.account);
        type(login, R.id.et_login_pwd, PWD);
        click(login, R.id.tv_login);
        // The old password is now refused, with a toast that mentions 密码.
        waitUntil(() -> lastToast() != null && lastToast().contains("密码"));
        type(login, R.id.et_login_pwd, "xyz789");
        click(login, R.id.tv_login);
        // Only the new password gets to the main screen.
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void e6_incomeAndConvert() throws Exception {
        Store.User u = user("收入");
        synchronized (server.store) {
            // The user holds 1000 points to convert.
            server.store.points.put(u.uid, 1000L);
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        assertEquals("1000", text(income, R.id.tv_number));
        // The v1 entry shows, and tapping it opens the record page by URL.
        assertEquals(View.VISIBLE, income.findViewById(R.id.v1).getVisibility());
        click(income, R.id.v1);
        assertTrue(startedIntent(income).getStringExtra("url").endsWith("app/appv300/check_record_common.html"));
        click(income, R.id.tv_convert);
        Activity convert = next(income);
        assertEquals("1000", text(convert, R.id.tv_point_number));
        // Converting 500 of the 1000 points leaves 500 and yields 50 gold in this setup, on screen
        // and in the store alike.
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
            // auth_state 1 is the verified state that e14's real-name check leaves on the record.
            MeEndpoints.me(server.store, u.uid).put("auth_state", 1);
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        click(income, R.id.tv_xian);
        Activity apply = next(income);
        // The points load asynchronously, so the wait looks for 1500 anywhere in the shown text.
        waitUntil(() -> shownTexts(apply.getWindow().getDecorView()).contains("1500"));
        // The agree and commit controls sit in the list's header, which layOut lays out so they
        // can be clicked.
        View head = layOut(apply.findViewById(android.R.id.content), R.id.rcv_apply);
        click(head, R.id.v_agree_money);
        click(head, R.id.tv_commit);
        // No payout account is bound yet, so confirming the dialog leads to the account binding
        // screen.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        Activity alipay = next(apply);
        type(alipay, R.id.et_account, "pay@example.com");
        type(alipay, R.id.et_name, "张三");
        click(alipay, R.id.tv_bind);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(alipay::isFinishing);
        // The binding screen was built apart from apply, so its result is delivered by hand, with
        // the intent apply started for a result.
        Shadows.shadowOf(apply).receiveResult(Shadows.shadowOf(apply).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, Shadows.shadowOf(alipay).getResultIntent());
        assertEquals("真实姓名：张三", text(apply, R.id.tv_name));
        // The second commit, now with a bound account, withdraws, and the points go from 1500 to
        // 1400.
        click(head, R.id.tv_commit);
        click(lastDialog().getWindow().getDecorView(), R.id.tv_ok);
        waitUntil(() -> amount(server.store.points, u.uid) == 1400);
        waitUntil(() -> lastDialog() != null && shownTexts(lastDialog().getWindow().getDecorView()).contains("提现成功"));
        // The bound account is stored on the user's record.
        assertEquals("pay@example.com", store(() -> MeEndpoints.me(server.store, u.uid).getString("alipay")));
    }

    @Test
    public void e8_recharge() throws Exception {
        Store.User u = user("充值");
        Activity main = meTab();
        // recharge leaves 60 gold, both in the store and in the app's UserSession.
        recharge(main);
        assertEquals(60, amount(server.store.balances, u.uid));
        assertEquals(60, UserSession.gold);
    }

    @Test
    public void e9_shop() throws Exception {
        Store.User u = user("商城");
        synchronized (server.store) {
            // 145 notes are enough for one note purchase of 100, but not for two.
            server.store.notes.put(u.uid, 145L);
        }
        Activity main = meTab();
        recharge(main);
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        // The item under test is the first header row, 猫耳头饰.
        View item = row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 0);
        assertEquals("猫耳头饰", text(item, R.id.tv_name));
        click(item, R.id.tv_buy);
        screenshot(shop, "e9_dialog");
        // tv_left pays with gold: the 60 from the recharge drop to 10, so the item costs 50, and
        // it becomes the user's kind-1 item in use, with id 201.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_left);
        waitUntil(() -> "购买成功,已放入背包".equals(lastToast()));
        assertEquals(10, amount(server.store.balances, u.uid));
        assertEquals(10, UserSession.gold);
        assertEquals(201L, store(() -> MeEndpoints.inUse(server.store, u.uid, 1).getLong("id")).longValue());
        // the notes the user holds are known when the shop opens: 100 of 145 buy it again
        click(item, R.id.tv_buy);
        // This time tv_right pays with notes.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_right);
        waitUntil(() -> "兑换成功,已放入背包".equals(lastToast()));
        assertEquals(45, amount(server.store.notes, u.uid));
        // an entrance effect previews on the user's own avatar and name
        click(shop, R.id.tv_shop_come);
        // Page 1 of the shop pager holds entrance effects, and tapping a row's head starts the
        // preview.
        click(row(page(shop, R.id.vp_shop, 1), R.id.rcv_come, 0), R.id.v_head);
        // The preview counts as shown once iv_come holds an SVGA drawable.
        waitUntil(() -> ((ImageView) shop.findViewById(R.id.iv_come)).getDrawable() instanceof SVGADrawable);
    }

    @Test
    public void e10_backpack() throws Exception {
        Store.User u = user("背包");
        synchronized (server.store) {
            MeEndpoints.give(server.store, u.uid, 2, 301, "粉色气泡", "", "", 7);
            // The third argument is the kind that inUse looks up later: 2 for the bubble, 0 for
            // the entrance effect.
            MeEndpoints.give(server.store, u.uid, 0, 101, "流星入场", "", "", 3);
        }
        Activity main = meTab();
        click(main, R.id.v_me_bag);
        Activity bag = next(main);
        assertEquals("气泡", text(bag, R.id.tv_tab4));
        click(bag, R.id.tv_tab4);
        // Tab 4 shows pager page 3, where the bubble is the first grid item.
        View bubble = row(page(bag, R.id.vp_back_pack, 3), R.id.gv_gear, 0);
        assertEquals("粉色气泡", text(bubble, R.id.tv_name));
        click(bubble, R.id.tv_user);
        // Using the bubble records it on the server as the kind-2 item in use.
        waitUntil(() -> store(() -> MeEndpoints.inUse(server.store, u.uid, 2)) != null);
        assertEquals("入场特效", text(bag, R.id.tv_tab2));
        click(bag, R.id.tv_tab2);
        // Tab 2 shows page 1, the entrance effects list.
        View effect = row(page(bag, R.id.vp_back_pack, 1), R.id.rcv_liang, 0);
        click(effect, R.id.tv_user);
        waitUntil(() -> store(() -> MeEndpoints.inUse(server.store, u.uid, 0)) != null);
        // After use the row's button reads 不使用; the row is looked up afresh on each poll, since
        // the list may rebind it.
        waitUntil(() -> "不使用".equals(((TextView) row(page(bag, R.id.vp_back_pack, 1), R.id.rcv_liang, 0)
                .findViewById(R.id.tv_user)).getText().toString()));
    }

    @Test
    public void e11_signInAndTasks() throws Exception {
        Store.User u = user("签到");
        synchronized (server.store) {
            // The user is verified but no notes are set, so the note page opens at 0.
            MeEndpoints.me(server.store, u.uid).put("auth_state", 1);
        }
        Activity main = meTab();
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        click(row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 0), R.id.tv_buy);
        // tv_right asks to pay with notes, which the user does not have.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_right);
        // short of notes: nothing is bought, the sign-in page opens
        Activity note = next(shop);
        assertEquals(NoteActivity.class, note.getClass());
        // No backpack entry was created for the user.
        assertNull(store(() -> server.store.backpack.get(u.uid)));
        waitUntil(() -> "0".equals(text(note, R.id.tv_note_num)));
        click(note, R.id.tv_sign_in);
        // Signing in shows a dialog for a 1-day streak, and confirming it credits 10 notes.
        waitUntil(() -> lastDialog() != null && lastDialog().isShowing()
                && shownTexts(lastDialog().getWindow().getDecorView()).contains("连续签到1天"));
        click(lastDialog().getWindow().getDecorView(), R.id.tv_sign);
        waitUntil(() -> "已签到".equals(text(note, R.id.tv_sign_in)) && "10".equals(text(note, R.id.tv_note_num)));
        // the page reloads its tasks after signing: today's sign-in task now has its reward waiting
        waitUntil(() -> "领奖励".equals(((TextView) row(note.findViewById(android.R.id.content), R.id.rcv_day_mission, 0)
                .findViewById(R.id.tv_click)).getText().toString()));
        View task = row(note.findViewById(android.R.id.content), R.id.rcv_new_mission, 0);
        assertEquals("领奖励", text(task, R.id.tv_click));
        // Claiming the reward of the first new-user task raises the notes from 10 to 60.
        click(task, R.id.tv_click);
        waitUntil(() -> "60".equals(text(note, R.id.tv_note_num)));
        // The store agrees with the 60 on screen.
        assertEquals(60, amount(server.store.notes, u.uid));
    }

    @Test
    public void e12_notesLottery() throws Exception {
        AccountApi.getInstance().logout();              // the previous user leaves, and the home banners it saw go
        Store.User u = user("抽奖");
        synchronized (server.store) {
            // 190 notes and no draws used yet.
            server.store.notes.put(u.uid, 190L);
            MeEndpoints.me(server.store, u.uid).put("draws", 0);
        }
        Activity main = meTab();
        // Back on the home tab, the first banner leads to the note page.
        click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0), R.id.v_main_tab);
        Activity note = tapFirstBanner(main);
        waitUntil(() -> "190".equals(text(note, R.id.tv_note_num)));
        click(note, R.id.v_note_chou);
        Activity lottery = next(note);
        assertEquals("剩余: 190", text(lottery, R.id.tv_me_lottery));
        click(lottery, R.id.v_right);
        // One draw changes the remaining notes from 190 to 290, and the prize dialog lists 音符*288.
        waitUntil(() -> "剩余: 290".equals(text(lottery, R.id.tv_me_lottery)));
        assertTrue(shownTexts(lastDialog().getWindow().getDecorView()).contains("音符*288"));
        // The store holds the same 290.
        assertEquals(290, amount(server.store.notes, u.uid));
    }

    @Test
    public void e13_idCard() throws Exception {
        Store.User u = user("证件");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_get_card);
        Activity proof = next(main);
        // Both sides held to the detection screen; with the licence refused it detects no card.
        for (int side : new int[]{R.id.iv_card_first, R.id.iv_card_last}) {
            click(proof, side);
            // Each side tap starts the detector for a result; its intent is checked, then the
            // detector is built with a three-byte idcardimg_bitmap extra.
            Intent detect = Shadows.shadowOf(proof).getNextStartedActivityForResult().intent;
            assertEquals(IDCardDetectActivity.class.getName(), detect.getComponent().getClassName());
            Activity detector = Robolectric.buildActivity(IDCardDetectActivity.class,
                    new Intent(detect).putExtra("idcardimg_bitmap", new byte[]{1, 2, 3})).setup().get();
            // Whatever result the detector set is handed back to the proof screen by hand.
            Shadows.shadowOf(proof).receiveResult(detect, Shadows.shadowOf(detector).getResultCode(), Shadows.shadowOf(detector).getResultIntent());
        }
        click(proof, R.id.tv_commit);
        // No side was accepted, so submitting is refused and no card_state reaches the store.
        assertEquals("请先拍摄身份证", lastToast());
        assertFalse(store(() -> MeEndpoints.me(server.store, u.uid).has("card_state")));
    }

    @Test
    public void e14_realNameCheck() throws Exception {
        Store.User u = user("实名");
        Activity main = settings(meTab());
        click(top(unnamed.SettingFragment.class), R.id.v_get_face);
        Activity auth = next(main);
        passRealNameCheck(auth);
        waitUntil(auth::isFinishing);
        // The app's session and the server record both end up verified.
        assertEquals(1, UserSession.authStatus);
        assertEquals(1, store(() -> MeEndpoints.me(server.store, u.uid).getInt("auth_state")).intValue());
        // Drains the screens started so far, so the check at the end sees only what the second tap
        // starts.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        click(top(unnamed.SettingFragment.class), R.id.v_get_face);
        // A user who is already verified gets a toast and no new screen.
        assertEquals("已实名认证", lastToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
