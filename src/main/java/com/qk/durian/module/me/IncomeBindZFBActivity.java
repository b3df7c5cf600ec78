/*
 * Collects Alipay account and name, binds them and returns them to the caller. parseIntent reads
 * any existing account, name and state, and initData prefills and locks the fields when both
 * values exist, unlocking them only for state "2". While the fields are locked, the button starts
 * identity verification through Navigator, and a successful result on request code 100 unlocks
 * them. Once they are editable, the button validates the input, confirms it in a dialog, binds it
 * on a ThreadPool thread and, on success, returns account and name with RESULT_OK.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ThreadPool;
import unnamed.BooleanCallback;
import unnamed.Navigator;
import unnamed.UserDataManager;
import unnamed.ToastUtil;
import unnamed.KeyboardUtils;
import unnamed.ConfirmDialog;

/**
 * 支付宝绑定页面
 */

public class IncomeBindZFBActivity extends MyActivity {

    private EditText accountEdit, nameEdit;
    private TextView bindButton, tipView;
    private String alipayAccount, realName, bindState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_income_bind_zfb);
    }

    @Override
    public boolean parseIntent(Intent intent) {
        alipayAccount = intent.getStringExtra("account");
        realName = intent.getStringExtra("name");
        bindState = intent.getStringExtra("state");
        return true;
    }

    @Override
    public void initView() {
        accountEdit = (EditText) findViewById(R.id.et_account);
        nameEdit = (EditText) findViewById(R.id.et_name);
        bindButton = (TextView) findViewById(R.id.tv_bind);
        tipView = (TextView) findViewById(R.id.tv_point);
    }

    @Override
    public void initData() {
        // Both values must be non-empty to count as an existing binding; otherwise the page starts
        // empty and editable for a first binding.
        if (!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
            accountEdit.setText(alipayAccount);
            accountEdit.setEnabled(false);
            nameEdit.setText(realName);
            nameEdit.setEnabled(false);
            bindButton.setText("修改支付宝");
            setTitleText("修改支付宝");

            // "2" is the faulty-details marker sent by the income pages, and it allows editing
            // without verification.
            if ("2".equals(bindState)) {
                tipView.setText("支付宝信息有误，请修改；支付宝信息需与实名认证信息一致");
                tipView.setTextColor(Color.parseColor("#F23355"));
                accountEdit.setEnabled(true);
                nameEdit.setEnabled(true);
            } else
                tipView.setText("支付宝每月可修改一次，需与实名认证信息一致");
        } else {
            bindButton.setText("绑定支付宝");
            setTitleText("绑定支付宝");
            tipView.setText("绑定支付宝需与实名认证信息一致");
        }
    }

    public void onClickBind(View v) {
        // Whether the account field is editable decides the action: editable means submit, and
        // locked means verify identity first.
        if (accountEdit.isEnabled()) {
            final String account = accountEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show("请输入支付宝账号");
                return;
            }
            final String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show("请输入支付宝姓名");
                return;
            }

            // The dialog's confirm button submits; account and name are captured as final locals,
            // so the background thread uses the values shown in the dialog.
            new ConfirmDialog(activity, true, "请确认信息", "账号：" + account + " \n姓名：" + name, "修改", "确认",  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading("提交中...");
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // bindPaymentAccount runs off the main thread, and its boolean result
                            // decides whether the page returns data or only drops the loading
                            // indicator.
                            if (UserDataManager.getInstance().bindPaymentAccount(account,name,true)) {
                                ToastUtil.show("绑定成功");
                                // The result and finish are done on the UI thread; both callers
                                // read "account" and "name" under request code 1.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        Intent intent = new Intent();
                                        intent.putExtra("account", account);
                                        intent.putExtra("name", name);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            } else
                                hideLoading();
                        }
                    });
                }
            },true).show();
        } else {
            Navigator.startAuth(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code or a non-OK result is ignored, and the fields stay locked.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Navigator.handleAuthResult(activity, data, false, new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    // On success the fields unlock, the button is relabelled and the cursor goes
                    // to the end of the account text with the keyboard shown, so the next tap
                    // takes the submit branch.
                    if (success) {
                        ToastUtil.show("认证成功");
                        accountEdit.setEnabled(true);
                        nameEdit.setEnabled(true);
                        bindButton.setText("确认");
                        KeyboardUtils.showKeyboard(accountEdit);
                        accountEdit.setSelection(accountEdit.length());
                    } else {
                        ToastUtil.show("认证失败，请重试");
                    }
                }
            });
        }
    }
}
