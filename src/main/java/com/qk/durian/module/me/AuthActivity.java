/*
 * Runs real-name verification in two stages. submit checks that both fields are non-empty, then
 * sends the name and ID number through ServerApi.faceAuth and ApiClient.checkRcText inside a
 * LoadTask. Only a true result starts the liveness step through Navigator.startAuth. Its outcome
 * comes back in onActivityResult, where Navigator.handleAuthResult reports through a
 * BooleanCallback. On success the callback updates UserSession and closes the screen.
 */
package com.qk.durian.module.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.durian.R;
import com.qk.durian.module.live.WillToLiveActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.ApiClient;
import unnamed.BooleanCallback;
import unnamed.LoadTask;
import unnamed.Navigator;
import unnamed.ServerApi;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * 实名认证：填写真实姓名和身份证号提交（me/face_auth），通过后进入活体检测（Navigator.startAuth，
 * 结果以请求码 100 返回），检测结果由 Navigator.handleAuthResult 提交（me/submit_auth）。
 * 认证成功后 UserSession.authStatus 置 1，返回 RESULT_OK；从“立即开播”来的（UserSession.willToLive）接着进入开播页。
 */
public class AuthActivity extends MyActivity {

    private EditText nameEdit;
    private EditText idEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_auth);
    }

    @Override
    protected void initView() {
        setTitleText("实名认证");
        nameEdit = (EditText) findViewById(R.id.et_name);
        idEdit = (EditText) findViewById(R.id.et_id_number);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // before any request.
        final String name = nameEdit.getText().toString().trim();
        final String idNumber = idEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            ToastUtil.show("请输入身份证号");
            return;
        }
        new LoadTask(activity, "正在提交...") {
            @Override
            protected Object doInBackground() {
                // The two empty strings fill the last two faceAuth parameters. The true flag is
                // passed to checkRcText unchanged.
                return ApiClient.checkRcText(ServerApi.faceAuth(UserSession.getUid(), idNumber, name, "", ""), true);
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // The Object result is unboxed as a boolean, so checkRcText must return a Boolean
                // here. On false nothing more happens and the form stays filled.
                if ((boolean) result) {
                    Navigator.startAuth(activity);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK is handled. A cancelled liveness step does nothing
        // and leaves the form on screen.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Navigator.handleAuthResult(activity, data, false, new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        UserSession.authStatus = 1;
                        ToastUtil.show("认证成功");
                        // 从“立即开播”来的，认证后接着去开播
                        if (UserSession.willToLive) {
                            // The flag is cleared before the live page opens, so a later
                            // verification does not jump there again.
                            UserSession.willToLive = false;
                            openActivity(WillToLiveActivity.class);
                        }
                        // RESULT_OK tells the caller that verification passed. The screen finishes
                        // both in the willToLive case and in the normal case.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.show("认证失败，请重试");
                    }
                }
            });
        }
    }
}
