/*
 * Shows one of two income balances, chosen by whether the launching intent carries the
 * EXTRA_BOSS_INCOME extra: without it the page shows the user's own points, and with it the lobby
 * points. initView picks the mode once and stores it in isMyIncome, which onResume,
 * onClickTopRight, goldCovert and cashPoint then read to choose the figure, the target page and
 * the extras. Balances and Alipay details come from the shared UserDataManager.meInfo, and this
 * page writes to it after a successful rebind returned on request code 1.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.UserDataManager;
import unnamed.WebPageLauncher;
import unnamed.ConfirmDialog;

/**
 * 我的收益/厅主收益页面
 */

public class IncomeActivity extends MyActivity {

    /**
     * Only the presence of this extra matters; any non-null value, such as the "income" this page
     * sends to itself, selects lobby mode.
     */
    public static String EXTRA_BOSS_INCOME = "BOSS_INCOME";

    private TextView incomeNumber;
    private RelativeLayout incomeLayout;
    public boolean isMyIncome;// true: 我的收益, false: 厅主收益

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_income);
    }

    @Override
    public void initView() {
        incomeLayout = (RelativeLayout) findViewById(R.id.v_income);
        incomeNumber = (TextView) findViewById(R.id.tv_income_number);
        String temp = null;
        if (getIntent() != null) {
            temp = getIntent().getStringExtra(EXTRA_BOSS_INCOME);
        }


        if (temp != null) {
            setTitleWithRight("厅主收益", "明细");
            isMyIncome = false;
            incomeLayout.setBackgroundResource(R.drawable.bg_boss_income);

            if (UserDataManager.meInfo != null)
                incomeNumber.setText(UserDataManager.meInfo.lobby_ponit + "");

        } else {
            if (UserDataManager.meInfo != null) {
                // The right-hand button reads "厅主收益" only for room_type 1; otherwise its text is
                // empty.
                setTitleWithRight("我的收益", UserDataManager.meInfo.room_type == 1 ? "厅主收益": "");
            }
            else {
                setTitleText("我的收益");
            }
            isMyIncome = true;
            if (UserDataManager.meInfo != null)
            {
                incomeNumber.setText(UserDataManager.meInfo.point + "");
                // Status 2 means the stored Alipay details were rejected; the dialog opens the
                // binding page prefilled with the old account and name under request code 1, and
                // state "2" unlocks editing there.
                if(UserDataManager.meInfo.alipay_status == 2) {
                    new ConfirmDialog(activity,true,true,"","支付宝信息有误，请修改，提现积分已退还至你的积分",
                            "确定",new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(activity,IncomeBindZFBActivity.class).putExtra("account",UserDataManager.meInfo.alipay)
                                    .putExtra("name",UserDataManager.meInfo.aliname)
                                    .putExtra("state","2"),1);
                        }
                    },false).show();
                }
            }
        }
    }

    @Override
    public void onClickTopRight(View v) {
        // In own-income mode this opens a second copy of this page in lobby mode; in lobby mode it
        // opens the earnings detail web page.
        if (isMyIncome)
            startActivity(new Intent(activity, IncomeActivity.class).putExtra(EXTRA_BOSS_INCOME, "income"));
        else
            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildWebUrl("app/butterfly_h5/gain_detail.html"),"收益明细");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads meInfo each time the page returns to the foreground, so the figure follows any
        // change made while another page was open.
        if (isMyIncome) {
            if (UserDataManager.meInfo != null)
                incomeNumber.setText(UserDataManager.meInfo.point + "");
        } else {
            if (UserDataManager.meInfo != null)
                incomeNumber.setText(UserDataManager.meInfo.lobby_ponit + "");
        }
    }

    public void goldCovert(View v) {
        // The "gold" extra is sent only in own-income mode.
        if (isMyIncome)
            startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold"));
        else
            startActivity(new Intent(activity, GoldCovertActivity.class));
    }

    public void cashPoint(View v) {
        // Withdrawal needs authStatus 1; any other value shows a prompt that leads to
        // AuthActivity.
        if (UserSession.authStatus == 1) {
            // mSdkType goes as a string, "0" for own income and "1" for lobby income, and
            // IncomeApplyActivity parses it back to an int.
            if (isMyIncome)
                startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "0"));
            else
                startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "1"));
        } else {
            new ConfirmDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openActivity(AuthActivity.class);
                }
            }, true).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                String alipayAccount = data.getStringExtra("account");
                String realName = data.getStringExtra("name");

                // meInfo is marked bound (status 1) only when both values are non-empty, so the
                // next initView no longer shows the status-2 dialog.
                if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
                    UserDataManager.meInfo.alipay_status = 1;
                    UserDataManager.meInfo.alipay = alipayAccount;
                    UserDataManager.meInfo.aliname = realName;
                }
                break;

        }
    }
}
