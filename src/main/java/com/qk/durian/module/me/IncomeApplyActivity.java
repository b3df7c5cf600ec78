/*
 * Withdraws points to a bound Alipay account in one of three modes given by mSdkType: 0 lets the
 * user pick a tier from a list, 1 withdraws the separate withdrawable figure
 * (invite_withdraw_point), and 2 derives the amount from the whole point balance. initData loads
 * balances, tiers and Alipay status through UserDataManager.fetchApplyInfo and writes them into
 * views. The commit handler later reads its limits back from those views' text and from fields set
 * by the tier click handler. A missing or faulty account sends the user to IncomeBindZFBActivity
 * on request code 1, and onActivityResult refreshes the views and meInfo from its result.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.ApplyInfo;
import com.qk.durian.gson.GoldCovertInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import unnamed.ServerApi;
import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.LoadTask;
import unnamed.ListTask;
import unnamed.UserDataManager;
import unnamed.ApplyListAdapter;
import unnamed.WebPageLauncher;
import unnamed.AlipayHelper;
import unnamed.ToastUtil;
import unnamed.ConfirmDialog;

/**
 * 积分提现页面
 */

public class IncomeApplyActivity extends MyActivity {

    /**
     * Holds 0, 1 or 2, parsed from the mSdkType string extra; it decides which views show, which
     * checks the commit button runs and which record page opens.
     */
    private int sdkType;

    private View incomeTitleView;

    private XRecyclerView recyclerView;

    private TextView accountView, nameView, pointNumberView, canPointNumberView, balanceTextView, commitView;

    private View headView, agreeMoneyView, drawView, ruleView, canPointView;

    private ApplyListAdapter adapter;
    private ImageView alipayIcon, agreeIcon;

    public List<ApplyInfo.ApplyItemClass> applyItems;
    public String alipayAccount, realName;
    /**
     * Id of the chosen tier; only mode 0 sets it, so modes 1 and 2 send the default 0 to
     * applyWithdraw.
     */
    private long selectedId;
    /**
     * selectedMoney is the amount shown after ¥ in the confirm dialog, taken from the item's money
     * divided by 100 in mode 0 and from a point count divided by 100 otherwise; popuMsg is the
     * server tip shown under it.
     */
    private String selectedMoney, popuMsg;
    /**
     * Points the chosen tier costs; the commit handler refuses the tier when this exceeds the
     * shown balance.
     */
    private int requiredPoint;

    private UserDataManager dataManager = UserDataManager.getInstance();

    @Override
    public boolean parseIntent(Intent intent) {
        sdkType = Integer.parseInt(intent.getStringExtra("mSdkType"));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_income_apply);
    }

    @Override
    public void initView() {

        balanceTextView = (TextView) findViewById(R.id.tv_text);
        ruleView = findViewById(R.id.tv_guize);
        drawView = findViewById(R.id.v_draw);
        canPointView = findViewById(R.id.v_can_point);

        // Modes 0 and 2 show the draw link and hide the withdrawable-points row and the rule text,
        // and mode 1 does the reverse; the title is the same in both branches.
        if (sdkType == 0 || sdkType == 2) {
            setTitleWithRight("积分提现", "提现记录");
            balanceTextView.setText("积分余额: ");
            ruleView.setVisibility(View.GONE);
            drawView.setVisibility(View.VISIBLE);
            canPointView.setVisibility(View.GONE);
        } else {
            setTitleWithRight("积分提现", "提现记录");
            balanceTextView.setText("积分余额: ");
            ruleView.setVisibility(View.VISIBLE);
            canPointView.setVisibility(View.VISIBLE);
            drawView.setVisibility(View.GONE);
        }

        // The head view is inflated on its own and added as the adapter's header, so its commit
        // button, agreement toggle and rule link scroll with the tier list; views inside it must
        // be looked up on headView.
        headView = LayoutInflater.from(activity).inflate(R.layout.view_apply_head, null);

        recyclerView = (XRecyclerView) findViewById(R.id.rcv_apply);
        commitView = (TextView) headView.findViewById(R.id.tv_commit);
        accountView = (TextView) findViewById(R.id.tv_account);
        alipayIcon = (ImageView) findViewById(R.id.iv_zfb);
        nameView = (TextView) findViewById(R.id.tv_name);
        pointNumberView = (TextView) findViewById(R.id.tv_point_number);
        incomeTitleView = findViewById(R.id.v_income_title);
        canPointNumberView = (TextView) findViewById(R.id.tv_point_can_number);
        agreeMoneyView = headView.findViewById(R.id.v_agree_money);
        agreeIcon = (ImageView) headView.findViewById(R.id.iv_agree);

        // Commit stays disabled until the agreement toggle is selected, and the toggle's listener
        // keeps the two in step.
        agreeIcon.setSelected(false);
        commitView.setEnabled(agreeIcon.isSelected());


        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new ApplyListAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headView);

        agreeMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeIcon.setSelected(!agreeIcon.isSelected());
                commitView.setEnabled(agreeIcon.isSelected());
            }
        });

        headView.findViewById(R.id.v_user_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.getInstance().openUrlWithTitle(activity,
                        ServerApi.buildH5Url("app/butterfly_h5/withdraw_xieyi.html"), "提现规则");
            }
        });


        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In modes 0 and 2 the tier cost is compared with the balance text, with empty
                // text read as 0; e.g. requiredPoint 500 against a shown 300 stops here. Mode 2
                // never sets requiredPoint, so it stays 0 and passes.
                if (((sdkType == 0 || sdkType == 2) && requiredPoint > Integer.parseInt(TextUtils.isEmpty(pointNumberView.getText().toString()) ? "0" : pointNumberView.getText().toString()))) {
                    ToastUtil.show("对不起，积分不足够兑现选择的金额");
                    return;
                }
                // Empty name text is read as no bound account; both dialogs send the user to the
                // binding page.
                if (TextUtils.isEmpty(nameView.getText().toString())) {
                    new ConfirmDialog(activity, true, "提示", "请先绑定支付宝", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickToApply(null);
                        }
                    }, true).show();
                } else if ("2".equals(nameView.getText().toString())) {
                    new ConfirmDialog(activity, true, "提示", "支付宝信息有误，请修改", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickToApply(null);
                        }
                    }, true).show();
                } else {
                    // Mode 1 checks the withdrawable figure and the other modes check the balance;
                    // either must be at least 100. Integer division drops the remainder, so 350
                    // points gives "3".
                    if (sdkType == 1) {
                        if (TextUtils.isEmpty(canPointNumberView.getText().toString()) || "0".equals(canPointNumberView.getText().toString())) {
                            ToastUtil.show("当前没有可兑换的积分");
                            return;
                        }
                        if (Integer.parseInt(canPointNumberView.getText().toString()) < 100) {
                            ToastUtil.show("当前可提现积分不足100，无法提现");
                            return;
                        }
                        selectedMoney = Integer.parseInt(canPointNumberView.getText().toString()) / 100 + "";
                    } else {
                        if (TextUtils.isEmpty(pointNumberView.getText().toString()) || "0".equals(pointNumberView.getText().toString())) {
                            ToastUtil.show("当前没有可兑换的积分");
                            return;
                        }
                        if (Integer.parseInt(pointNumberView.getText().toString()) < 100) {
                            ToastUtil.show("当前积分不足100，无法提现");
                            return;
                        }
                        // Mode 0 keeps the amount of the tapped tier; only mode 2 derives it from
                        // the balance.
                        if (sdkType == 2) {
                            selectedMoney = Integer.parseInt(pointNumberView.getText().toString()) / 100 + "";
                        }
                    }
                    // The request is sent only after this second confirmation, and the success
                    // dialog's button finishes the page.
                    new ConfirmDialog(activity, true, true, "确认提现", "¥" + selectedMoney + "元", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading("请求中请稍后...");
                            new LoadTask(activity) {
                                @Override
                                public Object doInBackground() {
                                    return dataManager.applyWithdraw(sdkType, selectedId);
                                }
                                @Override
                                public void onPostExecute(View v, Object o) {
                                    hideLoading();
                                    // The task result is cast to GoldCovertInfo, and its popu_msg
                                    // becomes the success message.
                                    GoldCovertInfo info = (GoldCovertInfo) o;
                                    new ConfirmDialog(activity, false, "提现成功", info.popu_msg, "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, false).show();
                                }

                                @Override
                                public void onError(View v) {
                                    hideLoading();
                                }
                            };
                        }
                    }, true).setTip(TextUtils.isEmpty(popuMsg) ? "" : popuMsg).setTextSize(22).show();
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                // Marks only the item at the tapped position as checked and copies its id, amount
                // and point cost into the fields the commit handler reads; the refresh redraws the
                // check marks.
                for (int i = 0; i < applyItems.size(); i++) {
                    if (i == position) {
                        applyItems.get(i).checked = true;
                        selectedId = applyItems.get(i).id;
                        selectedMoney = applyItems.get(i).money / 100 + "";
                        requiredPoint = applyItems.get(i).point;
                    } else
                        applyItems.get(i).checked = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.tv_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.getInstance().openUrlWithTitle(activity,
                        ServerApi.buildH5Url("app/butterfly_h5/withdraw.html"), "提现规则");
            }
        });
    }

    @Override
    public void initData() {
        showLoading(null);
        new ListTask(activity, recyclerView, true) {
            @Override
            public Object doInBackground() {
                return dataManager.fetchApplyInfo(sdkType);
            }

            @Override
            public void onLoaded(Object o) {
                incomeTitleView.setVisibility(View.VISIBLE);
                ApplyInfo info = (ApplyInfo) o;
                popuMsg = info.popu_msg;
                // Only mode 0 fills the tier list, and the first tier is preselected so the commit
                // handler has an id, amount and cost before any tap.
                if (sdkType == 0 && info.list != null && info.list.size() > 0) {
                    for (int i = 0; i < info.list.size(); i++) {
                        if (i == 0) {
                            info.list.get(i).checked = true;
                            selectedId = info.list.get(i).id;
                            selectedMoney = info.list.get(i).money / 100 + "";
                            requiredPoint = info.list.get(i).point;
                        } else {
                            info.list.get(i).checked = false;
                        }
                    }

                    applyItems = info.list;
                    adapter.setData(applyItems);
                }

                // The commit handler parses these texts back as integers, so they hold bare
                // numbers.
                pointNumberView.setText(info.point + "");
                canPointNumberView.setText(info.invite_withdraw_point + "");
                // Kept unformatted so clickToApply can prefill the binding page.
                alipayAccount = info.alipay;
                realName = info.real_name;

                // Status 1 shows the bound account and status 2 flags bad details; any other
                // status leaves the views as laid out.
                if (info.status == 1) {
                    accountView.setText("支付宝账号：" + info.alipay);
                    nameView.setText("真实姓名：" + info.real_name);
                    nameView.setVisibility(View.VISIBLE);
                    alipayIcon.setImageResource(R.drawable.ic_blue_zfb);
                } else if (info.status == 2) {
                    accountView.setText("支付宝信息有误（点击修改）");
                    accountView.setTextColor(Color.parseColor("#F23355"));
                    // 隐藏的姓名文本 "2" 用作支付宝信息有误的标记
                    nameView.setText("2");
                    nameView.setVisibility(View.GONE);
                    alipayIcon.setImageResource(R.drawable.ic_gray_zfb);
                }
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        };
    }

    public void clickToApply(View v) {
        // The name view's text goes as state; the binding page treats only the marker "2" as
        // faulty details and unlocks editing for it.
        startActivityForResult(new Intent(this, IncomeBindZFBActivity.class).putExtra("account", alipayAccount).
                putExtra("name", realName).putExtra("state", nameView.getText().toString()), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 1:
                alipayAccount = data.getStringExtra("account");
                realName = data.getStringExtra("name");

                // Views and meInfo change only when both values are non-empty; here the account is
                // shown through AlipayHelper.maskAccount, whereas after loading it is shown as
                // received.
                if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
                    accountView.setText("支付宝账号：" + AlipayHelper.maskAccount(alipayAccount));
                    nameView.setText("真实姓名：" + realName);
                    accountView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    UserDataManager.meInfo.alipay_status = 1;
                    UserDataManager.meInfo.alipay = alipayAccount;
                    UserDataManager.meInfo.aliname = realName;
                }
                break;
        }
    }

    @Override
    public void onClickTopRight(View v) {
        // Each mode opens its own record page; any value other than 0 or 2 opens the lobby record
        // page.
        if (sdkType == 0)
            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildWebUrl("app/butterfly_h5/withdraw_record.html"), "提现记录");
        else if (sdkType == 2)
            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildWebUrl("app/appv300/reward_record.html"), "提现记录");
        else
            WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildWebUrl("app/butterfly_h5/hall_withdraw_record.html"), "提现记录");
    }
}
