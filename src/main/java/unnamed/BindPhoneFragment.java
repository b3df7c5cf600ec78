/*
 * Binds a phone number to the current user after SMS verification. When the upPwd argument is
 * present, the same flow serves as the first step of setting a password and opens
 * CommitPwdActivity afterwards. Requesting a code disables its button and, on success, starts a
 * once-per-second countdown driven by handler messages with what == 1 through handleMessage3. The
 * countdown field doubles as state: 60 means idle, and the phone watcher enables the code button
 * only then. Submitting runs AccountApi.updateBindInfo in a LoadTask and pops the fragment on
 * success.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.login.CommitPwdActivity;

/**
 * 绑定手机号
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    public static String ACTION_BIND_PHONE = "BIND_PHONE";
    /**
     * Non-null only when the upPwd argument is given. It switches the title, the button text and
     * the navigation after binding.
     */
    private String upPassword = null;

    private EditText phoneEdit, codeEdit;
    private ImageView clearPhoneView, clearCodeView;
    private TextView getCodeView, loginView, bindTipView;

    /**
     * Seconds left before a code can be requested again. The value 60 means no countdown is
     * running.
     */
    private int countdown;

    @Override
    protected void handleMessage3(Message msg) {
        if (msg.what == 1) {
            int count = decrementCountdown();
            if (count > 0) {
                getCodeView.setText(count + "s");
                handler.sendEmptyMessageDelayed(1, 1000L);
            } else {
                countdown = 60;
                getCodeView.setText(getCodeView.getText().toString().contains("获取") ? "获取验证码" : "获取验证码");
                getCodeView.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_band_phone, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            this.upPassword = args.getString("upPwd");
        }
        // Starts idle so the code button can be enabled once 11 characters are typed.
        countdown = 60;

        bindTipView = (TextView) contentView.findViewById(R.id.tv_band_phone);
        phoneEdit = (EditText) contentView.findViewById(R.id.et_login_phone);
        codeEdit = (EditText) contentView.findViewById(R.id.et_login_code);
        clearCodeView = (ImageView) contentView.findViewById(R.id.iv_clean_code);
        clearPhoneView = (ImageView) contentView.findViewById(R.id.iv_clean_phone);
        getCodeView = (TextView) contentView.findViewById(R.id.tv_get_code);
        loginView = (TextView) contentView.findViewById(R.id.tv_to_login);
        clearPhoneView.setOnClickListener(this);
        clearCodeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        if (this.upPassword != null) {
            setTitleOnly("设置密码");
            loginView.setText("下一步");
        } else {
            setTitleOnly("绑定手机号");
        }
        bindTextWatchers();
    }

    public void bindTextWatchers() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPhoneView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // The submit button follows whichever field changed last, so it can be enabled
                // while the other field is still empty. bindPhone checks both fields before
                // sending.
                loginView.setEnabled(s.length() > 0);
                // The code button is enabled only at exactly 11 characters and while no countdown
                // runs. requestCode still validates the format.
                getCodeView.setEnabled(s.length() == 11 && countdown == 60);
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearCodeView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                loginView.setEnabled(s.length() > 0);

            }
        });
    }

    private int decrementCountdown() {
        // Pre-decrement, so the new value is returned; 60 gives 59.
        --countdown;
        return countdown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean_code:
                codeEdit.setText("");
                codeEdit.requestFocus();
                KeyboardUtils.showKeyboard(codeEdit);
                break;
            case R.id.tv_to_login:
                bindPhone();
                break;
            case R.id.iv_clean_phone:
                phoneEdit.setText("");
                phoneEdit.requestFocus();
                KeyboardUtils.showKeyboard(phoneEdit);
                break;
            case R.id.tv_get_code:
                requestCode();
                break;
        }
    }

    /**
     * Checks input locally before any network call: a number rejected by TextUtil.isPhoneNumber,
     * or an empty code, shows a toast and returns. On success with upPwd set, CommitPwdActivity
     * opens before this fragment is popped. On a failed bind the fragment stays open for another
     * try.
     */
    public void bindPhone() {
        KeyboardUtils.hideKeyboard(activity);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        if (!TextUtil.isPhoneNumber(phone)) {
            ToastUtil.show("请输入正确手机");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show("请输入验证码");
            return;
        }

        new LoadTask(activity, "正在绑定，请稍候...") {

            @Override
            protected Object doInBackground() {
                return AccountApi.getInstance().updateBindInfo(UserSession.getUid(), phone, code);
            }

            @Override
            protected void onPostExecute(View contentView, Object object) {
                // Unboxes the Boolean returned by updateBindInfo.
                if ((boolean) object) {
                    if (upPassword != null) {
                        activity.openActivity(CommitPwdActivity.class);
                    }
                    popBackStack();
                }
            }

            @Override
            protected void onError(View contentView) {
                cancelProgress();
            }
        };
    }

    /**
     * An invalid number returns without any message. While the request runs the button stays
     * disabled. On success the countdown starts with an immediate first tick. On failure the
     * server's error is shown in a dialog and the button is enabled again.
     */
    public void requestCode() {
        final String phone = phoneEdit.getText().toString();
        if (!TextUtil.isPhoneNumber(phone))
            return;
        getCodeView.setEnabled(false);

        new LoadTask(activity) {

            @Override
            protected Object doInBackground() {
                return AccountApi.getInstance().requestVerifyCode(phone, 4, false);
            }

            @Override
            protected void onPostExecute(View contentView, Object object) {
                BaseResponse baseBean = (BaseResponse) object;
                if (baseBean.isOK()) {
                    ToastUtil.show("验证码已发送");
                    handler.sendEmptyMessage(1);
                } else {
                    new ConfirmDialog(activity, true, "提示", baseBean.getError(), "确认").show();
                    getCodeView.setEnabled(true);
                }
            }

            @Override
            protected void onError(View contentView) {
            }
        };
    }
}
