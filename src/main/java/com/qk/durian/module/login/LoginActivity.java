/*
 * Logs in or registers from one screen with a phone number and password. Both buttons read the
 * same inputs and run them through checkInput before a LoadTask calls AccountApi. A login result
 * of 1 opens MainActivity, and a successful registration opens InvitationCodeActivity; in both
 * cases this screen finishes. parseIntent stores mode and notice, which initData then uses to
 * prefill the phone number or show the notice dialog.
 */
package com.qk.durian.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qk.durian.R;
import com.qk.durian.main.MainActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.AccountApi;
import unnamed.AppConfig2;
import unnamed.ConfirmDialog;
import unnamed.LoadTask;
import unnamed.TextUtil;
import unnamed.ToastUtil;

/**
 * 登录页：手机号加密码登录（login/login type 5），或用同样的手机号、密码加昵称、性别、生日注册
 * （register/register），注册后填写邀请码。失败时提示服务器的信息。
 * extra "mode" 为 "showPwd" 时（改密码后重新登录）填好上次的手机号；"notice" 非空时先提示它（账号异常）。
 */
public class LoginActivity extends MyActivity {

    /**
     * nameInput, birthdayInput and femaleButton are read only by register. login uses just the
     * phone and password fields.
     */
    private EditText phoneInput, pwdInput, nameInput, birthdayInput;
    private RadioButton femaleButton;
    private String mode, notice;

    @Override
    protected boolean parseIntent(Intent intent) {
        mode = intent.getStringExtra("mode");
        notice = intent.getStringExtra("notice");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        initTitleBar(null, "登录", null);
        phoneInput = findViewById(R.id.et_login_phone);
        pwdInput = findViewById(R.id.et_login_pwd);
        nameInput = findViewById(R.id.et_login_name);
        birthdayInput = findViewById(R.id.et_login_birthday);
        femaleButton = findViewById(R.id.rb_login_female);
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ForGetPwdActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        // equals is called on the literal, so a missing mode extra (null) skips the prefill.
        if ("showPwd".equals(mode)) {
            phoneInput.setText(AppConfig2.getAccount());
            // Focus goes to the password field, because the phone number has just been filled from
            // AppConfig2.getAccount().
            pwdInput.requestFocus();
        }
        if (!TextUtils.isEmpty(notice)) {
            new ConfirmDialog(this, true, "提示", notice, "我知道了").show();
        }
    }

    /** 手机号和密码合规时返回 true，否则提示 */
    private boolean checkInput(String phone, String pwd) {
        // The phone check shows its own toast. For the password only the boolean from
        // TextUtil.isValidPassword is returned, and no toast is shown here.
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtil.show("请输入正确的手机号");
            return false;
        }
        return TextUtil.isValidPassword(pwd);
    }

    private void login() {
        // The phone number is trimmed, but the password is taken exactly as typed, so any spaces
        // around it stay part of it. Both locals are final because the anonymous LoadTask reads
        // them.
        final String phone = phoneInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString();
        if (!checkInput(phone, pwd)) {
            return;
        }
        new LoadTask<Integer>(this, "登录中...") {
            @Override
            protected Integer doInBackground() {
                // This is the same type 5 that register passes below. The trailing null fills the
                // last argument of loginByType.
                return AccountApi.getInstance().loginByType(5, phone, pwd, null);
            }

            @Override
            protected void onPostExecute(View view, Integer result) {
                // Any result other than 1 leaves the user on this screen with the inputs
                // unchanged.
                if (result == 1) {
                    openActivity(MainActivity.class);
                    finish();
                }
            }
        };
    }

    private void register() {
        final String phone = phoneInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString();
        final String name = nameInput.getText().toString().trim();
        final String birthday = birthdayInput.getText().toString().trim();
        // Gender is 2 when the female button is checked and 1 otherwise, so an untouched choice
        // registers as 1.
        final int gender = femaleButton.isChecked() ? 2 : 1;
        if (!checkInput(phone, pwd)) {
            return;
        }
        // Besides phone and password, only the nickname is required. An empty birthday is sent as
        // an empty string.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请输入昵称");
            return;
        }
        new LoadTask<Boolean>(this, "注册中...") {
            @Override
            protected Boolean doInBackground() {
                // register hands its arguments to ServerApi.register in order: type, phone, pwd, unionid,
                // bind_phone, bind_pwd, name, src_head, head, birthday, gender, vcode (no bound phone, no head yet).
                return AccountApi.getInstance().register(5, phone, pwd, null, "", "", name, "", "", birthday, gender, "");
            }

            @Override
            protected void onPostExecute(View view, Boolean result) {
                // On false the screen stays open, so the user can correct the input and tap again.
                if (result) {
                    openActivity(InvitationCodeActivity.class);
                    finish();
                }
            }
        };
    }
}
