/*
 * Checks the Me tab's economy rules by driving the app's screens against the local server's store.
 * An unaffordable purchase leads to the recharge screen, and an unpaid recharge leaves every
 * balance at zero but records one unpaid order. A points conversion that is not a multiple of ten,
 * and a withdrawal with too few points, are both refused and leave the points unchanged. A cached
 * profile keeps its gift list. The first four tests create and log in a user with MeTest.user,
 * open the Me tab with meTab and read the store under its lock through store and amount.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.view.View;

import com.qk.durian.R;

import org.junit.Test;

import localserver.MeEndpoints;
import localserver.Store;
import unnamed.LinkInfo;
import unnamed.MessageCounter;
import unnamed.UserInfo2;
import unnamed.UserSession;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

/**
 * The rules the economy rests on. (Buying with too few notes opening the sign-in page is the way into
 * MeJobsTest.e11_signInAndTasks.)
 */
public class MeRulesTest extends MeTest {

    @Test
    public void buyingWithTooFewDiamondsOpensRecharge() throws Exception {
        Store.User u = user("没钱");
        Activity main = meTab();
        click(main, R.id.v_me_shop);
        Activity shop = next(main);
        // Item row 1 is the second entry in the shop header list; the next assert pins it to the
        // expected item, so a reordered catalogue fails here rather than buying something else.
        View crown = row(shop.findViewById(android.R.id.content), R.id.rcv_shop_header, 1);
        assertEquals("王冠头饰", text(crown, R.id.tv_name));
        click(crown, R.id.tv_buy);
        // tv_right in the dialog shown after the buy tap leads on to recharging, so the next
        // screen must be ChargeActivity.
        click(lastDialog().getWindow().getDecorView(), R.id.tv_right);
        assertEquals(ChargeActivity.class, next(shop).getClass());
        // A null backpack entry means nothing at all was stored for the user, not even an empty
        // backpack.
        assertNull(store(() -> server.store.backpack.get(u.uid)));
    }

    @Test
    public void rechargeWithTheUnpaidStandInLeavesTheBalance() throws Exception {
        Store.User u = user("未付");
        Activity main = meTab();
        click(main, R.id.v_me_gold);
        Activity charge = next(main);
        // WeChat pay goes through WechatPayHelper.provider, which MeTest sets to
        // PayProvider.UNPAID after each test, so this payment does not complete.
        click(charge, R.id.tv_wechat);
        row(charge.findViewById(android.R.id.content), R.id.rcv_charge, 0).performClick();
        waitUntil(() -> "支付未完成".equals(lastToast()));
        // The short idle lets any late balance update land before the three checks.
        idle(100);
        assertEquals("0", text(charge, R.id.tv_gold));
        assertEquals(0, UserSession.gold);
        assertEquals(0, amount(server.store.balances, u.uid));
        // Tapping the row still created exactly one order for this user, and it is marked unpaid.
        assertEquals(1L, (long) store(() -> server.store.orders.values().stream()
                .filter(o -> o.optLong("des_uid") == u.uid && !o.optBoolean("paid")).count()));
    }

    @Test
    public void convertNotAMultipleOfTenIsRefused() throws Exception {
        Store.User u = user("兑换");
        // Points are seeded straight into the store, holding its lock as every other store access
        // here does.
        synchronized (server.store) {
            server.store.points.put(u.uid, 100L);
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        click(income, R.id.tv_convert);
        Activity convert = next(income);
        // 25 is not a multiple of 10, so the commit is refused: points stay 100 and the diamond
        // balance stays 0.
        type(convert, R.id.et_gold, "25");
        click(convert, R.id.tv_commit);
        idle(100);
        assertEquals("兑换积分值请输入10的整数倍", lastToast());
        assertEquals(100, amount(server.store.points, u.uid));
        assertEquals(0, amount(server.store.balances, u.uid));
    }

    @Test
    public void withdrawBelowHundredPointsIsRefused() throws Exception {
        Store.User u = user("少分");
        synchronized (server.store) {
            server.store.points.put(u.uid, 90L);
            // The user is marked verified (auth_state 1) with an Alipay account, so the refusal
            // the test expects comes from the points.
            MeEndpoints.me(server.store, u.uid).put("auth_state", 1).put("alipay", "pay@example.com").put("aliname", "王五");
        }
        Activity main = meTab();
        click(main, R.id.v_me_income);
        Activity income = next(main);
        click(income, R.id.tv_xian);
        Activity apply = next(income);
        // The seeded real name appearing shows the page's data has loaded before the form is used.
        waitUntil(() -> shownTexts(apply.getWindow().getDecorView()).contains("真实姓名：王五"));
        // The buttons live in the list's head row, which only exists after layOut.
        View head = layOut(apply.findViewById(android.R.id.content), R.id.rcv_apply);
        click(head, R.id.v_agree_money);
        click(head, R.id.tv_commit);
        assertEquals("对不起，积分不足够兑现选择的金额", lastToast());
        idle(100);
        // After the refusal, no confirm-withdraw dialog may be showing.
        assertFalse(lastDialog() != null && lastDialog().isShowing() && shownTexts(lastDialog().getWindow().getDecorView()).contains("确认提现"));
        assertEquals(90, amount(server.store.points, u.uid));
    }

    @Test
    public void savedProfileKeepsItsGiftWall() throws Exception {
        user("有礼");
        UserInfo2 info = new UserInfo2();
        // uid 4242 is the key the cache is read back with.
        info.uid = 4242;
        LinkInfo gift = new LinkInfo();
        gift.url = "files/gift1.png";
        gift.num = 3;
        info.giftList = new ArrayList<>();
        info.giftList.add(gift);
        info.saveToCache();
        assertEquals(3, MessageCounter.getCachedUserInfo(4242).giftList.get(0).num);
        UserInfo2 current = new UserInfo2();
        // A JSON round trip, toJson(false) into parseFromJson(false, ...), must keep the gift url.
        current.parseFromJson(false, info.toJson(false));
        assertEquals("files/gift1.png", current.giftList.get(0).url);
    }
}
