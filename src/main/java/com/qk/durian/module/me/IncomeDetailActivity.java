/*
 * Shows one of three point balances and its actions, chosen by the string extra "dType" that
 * IncomeNewActivity sends. parseIntent turns that extra into detailType. initView, the convert and
 * withdraw handlers, and onResume all branch on detailType, so parseIntent must set it first.
 * initView sets the title, labels, visible rows and record-page links for the chosen type.
 * onResume fills in the balance from UserDataManager.meInfo. Withdrawal is allowed only when
 * UserSession.authStatus is 1; otherwise a dialog points the user to AuthActivity.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ConfirmDialog;
import unnamed.ServerApi;
import unnamed.UserDataManager;
import unnamed.UserSession;
import unnamed.WebPageLauncher;

public class IncomeDetailActivity extends MyActivity {

    private TextView nameText, numberText, incomeText;
    private View aboutView, recordView, giftRecordView;
    private View guideView;
    private TextView title1Text, title2Text;
    private int detailType;    //1 礼物收益积分，2 声友奖励积分，3 奖励补贴

    @Override
    public boolean parseIntent(Intent intent) {
        // The extra arrives as text, e.g. "2" becomes 2. Integer.parseInt throws
        // NumberFormatException if the extra is absent or not a number. A value outside 1–3
        // matches no case below, so the screen keeps its layout defaults.
        detailType = Integer.parseInt(intent.getStringExtra("dType"));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_income_details);
    }

    @Override
    public void initView() {
        nameText = (TextView) findViewById(R.id.tv_name);
        numberText = (TextView) findViewById(R.id.tv_number);
        incomeText = (TextView) findViewById(R.id.tv_income_text);
        aboutView = findViewById(R.id.v_about);
        recordView = findViewById(R.id.v1);
        giftRecordView = findViewById(R.id.v2);
        // The record row is made visible for every type before the switch; only type 1 can hide it
        // again, and only for hall users.
        recordView.setVisibility(View.VISIBLE);
        title1Text = (TextView) findViewById(R.id.tv_title1);
        title2Text = (TextView) findViewById(R.id.tv_title2);
        guideView = findViewById(R.id.v_gui);
        // Only type 1 attaches listeners to aboutView and giftRecordView. Type 2 hides both rows.
        // Type 3 hides giftRecordView and guideView but leaves aboutView shown with no listener.
        // Each case wires recordView to its own page.
        switch (detailType) {
            case 1:
                setTitleText("礼物收益");
                nameText.setText("礼物收益(积分)");
                // The ratio is appended as a percentage, e.g. income_ratio 30 gives "当前收益比例30%".
                // The line is skipped while meInfo is null, leaving the layout's text.
                if (UserDataManager.meInfo != null) {
                    incomeText.setText("当前收益比例"+UserDataManager.meInfo.income_ratio+"%");
                }
                aboutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hallFlag is read at click time and picks the hall or common page. By
                        // contrast, the record row's visibility below is decided once, in
                        // initView.
                        if (UserSession.hallFlag == 1) {
                            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/income_raio_hall.html"), "收益比例说明");
                        }else{
                            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/income_raio_common.html"), "收益比例说明");
                        }
                    }
                });
                // Hall users lose the record row for type 1, though its listener is still attached
                // below.
                if (UserSession.hallFlag == 1) {
                    recordView.setVisibility(View.GONE);
                }
                recordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserSession.hallFlag == 1) {
                            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/check_record_hall.html"), "收益记录");
                        }else{
                            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/check_record_common.html"), "收益记录");
                        }
                    }
                });
                giftRecordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/gift_record.html"), "礼物记录");
                    }
                });
                title1Text.setText("收益记录");
                title2Text.setText("礼物记录");
                break;
            case 2:
                setTitleText("声友奖励");
                nameText.setText("声友奖励(积分）");
                incomeText.setText("团员收礼价值的10%");
                aboutView.setVisibility(View.GONE);
                giftRecordView.setVisibility(View.GONE);
                title1Text.setText("奖励记录");
                recordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 passes openUrlWithShare a second URL and label alongside the
                        // record page.
                        WebPageLauncher.getInstance().openUrlWithShare(activity,
                                ServerApi.buildWebUrl("app/appv220/reward_record.html"), "奖励记录",
                                "奖励明细", ServerApi.buildWebUrl("app/appv220/reward_detail.html"), "奖励明细");
                    }
                });
                break;
            case 3:
                setTitleText("奖励补贴");
                nameText.setText("奖励补贴(积分）");
                giftRecordView.setVisibility(View.GONE);
                title1Text.setText("收益记录");
                guideView.setVisibility(View.GONE);
                recordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 3 always opens the hall variant of the record page, whatever
                        // hallFlag holds.
                        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/check_record_hall.html"),"收益记录");
                    }
                });
                break;
        }
        // The "gold" extra selects the conversion source: type 1 sends "gold", type 3 sends
        // "gold1", type 2 sends no extra. These match the three convert buttons in
        // IncomeNewActivity.
        findViewById(R.id.tv_convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (detailType) {
                    case 1:
                        startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold"));
                        break;
                    case 2:
                        startActivity(new Intent(activity, GoldCovertActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(activity, GoldCovertActivity.class).putExtra("gold", "gold1"));
                        break;
                }
            }
        });
        findViewById(R.id.tv_xian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.authStatus == 1) {
                    // mSdkType is detailType minus one, sent as text: 1→"0", 2→"1", 3→"2". This
                    // matches the values IncomeNewActivity's withdraw buttons send.
                    startActivity(new Intent(activity, IncomeApplyActivity.class).putExtra("mSdkType", String.valueOf(detailType - 1)));
                } else {
                    // Any authStatus other than 1 gets a prompt instead; its confirm button opens
                    // AuthActivity.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is read on every resume, not in initView, so it shows meInfo as it stands
        // whenever the screen returns. If meInfo is null, the text is left untouched.
        if (UserDataManager.meInfo != null) {
            switch (detailType) {
                case 1:
                    // Concatenating with "" makes the value a CharSequence, so setText shows it as
                    // text rather than taking it as a resource id.
                    numberText.setText(UserDataManager.meInfo.gift_point + "");
                    break;
                case 2:
                    numberText.setText(UserDataManager.meInfo.invite_point + "");
                    break;
                case 3:
                    numberText.setText(UserDataManager.meInfo.reward_point + "");
                    break;
            }
        }
    }


}
