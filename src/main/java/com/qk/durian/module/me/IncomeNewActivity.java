/*
 * Hub for three point balances, gift_point, invite_point and reward_point, each with a convert
 * button, a withdraw button and a row that opens its detail screen. initView decides two section
 * visibilities from UserDataManager.meInfo and wires every button. onResume writes the three
 * numbers. Each balance keeps the same mapping as IncomeDetailActivity: first uses gold "gold",
 * mSdkType "0" and dType "1"; second uses no gold extra, "1" and "2"; third uses "gold1", "2" and
 * "3". All three withdraw buttons check UserSession.authStatus at click time.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ConfirmDialog;
import unnamed.UserDataManager;
import unnamed.UserSession;

public class IncomeNewActivity extends MyActivity {


    private TextView myNumberText, tingNumberText, subNumberText;
    private View friendsView,tingBottomView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_income_new);
    }

    @Override
    public void initView() {
        setTitleText("我的收益");

        tingBottomView = findViewById(R.id.v_ting_bottom);
        myNumberText = (TextView) findViewById(R.id.tv_my_number);
        tingNumberText = (TextView) findViewById(R.id.tv_ting_number);
        subNumberText = (TextView) findViewById(R.id.tv_sub_number);
        friendsView = findViewById(R.id.v_friends);
        // The bottom section shows only when meInfo is loaded and room_type is 1; a null meInfo
        // hides it.
        if(UserDataManager.meInfo != null&&UserDataManager.meInfo.room_type == 1){
            tingBottomView.setVisibility(View.VISIBLE);
        }else{
            tingBottomView.setVisibility(View.GONE);
        }
        // The friends view is hidden only when meInfo is loaded and show_friends is false. With
        // meInfo null, it keeps its layout visibility.
        if (UserDataManager.meInfo != null) {
            if (!UserDataManager.meInfo.show_friends){
                friendsView.setVisibility(View.GONE);
            }
        }


        // Converts the first balance (gift_point), sending gold "gold", as type 1 does in
        // IncomeDetailActivity.
        findViewById(R.id.tv_my_covert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold"));
            }
        });
        findViewById(R.id.tv_my_cash_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Authentication is checked on each click, so a user who verifies and comes back
                // can withdraw without this screen being rebuilt.
                if (UserSession.authStatus == 1) {
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "0"));
                }else{
                    new ConfirmDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.openActivity(AuthActivity.class);
                                }
                            }, true).show();
                }
            }
        });


        // The second balance sends no "gold" extra at all; GoldCovertActivity gets a bare intent,
        // as for type 2 in the detail screen.
        findViewById(R.id.tv_ting_covert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GoldCovertActivity.class));
            }
        });

        findViewById(R.id.tv_ting_cash_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.authStatus == 1) {
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "1"));
                }else{
                    new ConfirmDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.openActivity(AuthActivity.class);
                                }
                            }, true).show();
                }
            }
        });


        findViewById(R.id.tv_sub_covert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third balance (reward_point) sends "gold1".
                startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold1"));
            }
        });

        findViewById(R.id.tv_sub_cash_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.authStatus == 1) {
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", "2"));
                }else{
                    new ConfirmDialog(activity, true, "提示", "实名认证后才能提现哦", "实名认证",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.openActivity(AuthActivity.class);
                                }
                            }, true).show();
                }
            }
        });

        // dType is sent as a string because IncomeDetailActivity reads it with Integer.parseInt.
        findViewById(R.id.v_income1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, IncomeDetailActivity.class).putExtra("dType", "1"));
            }
        });

        findViewById(R.id.v_income2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, IncomeDetailActivity.class).putExtra("dType", "2"));
            }
        });

        findViewById(R.id.v_income3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, IncomeDetailActivity.class).putExtra("dType", "3"));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // All three numbers are refreshed on every resume so they match meInfo after a detail,
        // conversion or withdrawal screen closes. If meInfo is null, the previous texts stay.
        if (UserDataManager.meInfo != null) {
            myNumberText.setText(UserDataManager.meInfo.gift_point + "");
            tingNumberText.setText(UserDataManager.meInfo.invite_point + "");
            subNumberText.setText(UserDataManager.meInfo.reward_point + "");
        }
    }

}
