/*
 * Change-password screen with fields for the old password, the new password and the new password
 * repeated. Each field's text watcher shows its clear icon when the field has text and enables the
 * submit button only while all three are non-empty. Pressing submit checks the input in order.
 * Only when every check passes does it send the uid with the old and new passwords to
 * UserDataManager.updatePassword in a LoadTask; on success it shows a toast and opens the login
 * screen.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;

/**
 * 修改密码
 */

public class UpdatePasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText oldPwdEdit;    // 旧密码输入框
    private EditText confirmPwdEdit;    // 确认新密码输入框
    private EditText newPwdEdit;    // 新密码输入框

    private ImageView clearOldPwdIcon;  // 清除旧密码
    private ImageView clearConfirmPwdIcon;  // 清除确认新密码
    private ImageView clearNewPwdIcon;  // 清除新密码

    private TextView submitButton;  // 提交

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_update_pwd,true);
        UiUtils.setStatusBarFix(activity,contentView);
    }

    @Override
    protected void initViews() {
        setTitleOnly("修改密码");

        // 初始化控件
        oldPwdEdit = (EditText) contentView.findViewById(R.id.et_update_pwd1);
        newPwdEdit = (EditText) contentView.findViewById(R.id.et_update_pwd2);
        confirmPwdEdit = (EditText) contentView.findViewById(R.id.et_update_pwd3);

        clearOldPwdIcon = (ImageView) contentView.findViewById(R.id.iv_clean_pwd1);
        clearNewPwdIcon = (ImageView) contentView.findViewById(R.id.iv_clean_pwd2);
        clearConfirmPwdIcon = (ImageView) contentView.findViewById(R.id.iv_clean_pwd3);

        submitButton = (TextView) contentView.findViewById(R.id.tv_to_update);

        // 设置监听器
        clearConfirmPwdIcon.setOnClickListener(this);
        // Every clear icon and the submit button share this fragment's onClick, which tells them
        // apart by view id.
        clearNewPwdIcon.setOnClickListener(this);
        clearOldPwdIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The three watchers differ only in which field and clear icon they own; each checks its
        // own Editable and reads the other two fields, so the button state follows whichever field
        // changed last.
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides its icon with GONE; e.g. deleting the last character hides
                // the icon and disables submit.
                clearOldPwdIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !TextUtils.isEmpty(newPwdEdit.getText().toString())
                        && !TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearNewPwdIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !TextUtils.isEmpty(oldPwdEdit.getText().toString())
                        && !TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearConfirmPwdIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() > 0 && !TextUtils.isEmpty(newPwdEdit.getText().toString())
                        && !TextUtils.isEmpty(oldPwdEdit.getText().toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing a field with setText("") fires its text watcher, which hides the icon and
        // disables submit.
        switch (v.getId()) {
            case R.id.iv_clean_pwd1:
                // 清除旧密码
                oldPwdEdit.setText("");
                break;
            case R.id.iv_clean_pwd2:
                // 清除新密码
                newPwdEdit.setText("");
                break;
            case R.id.iv_clean_pwd3:
                // 清除确认新密码
                confirmPwdEdit.setText("");
                break;
            case R.id.tv_to_update:
                // 提交更改
                submitNewPassword();
        }
    }

    // 提交新密码
    public void submitNewPassword() {
        // Fields are read again here. The checks then run in order and stop at the first toast, so
        // new abc with confirm abd reports the length rule, not the mismatch.
        final String oldPwd = oldPwdEdit.getText().toString();
        final String newPwd = newPwdEdit.getText().toString();
        final String confirmPwd = confirmPwdEdit.getText().toString();
        // 如果密码输入框都不为空
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
            // 判断新密码是否符合规格
            if (newPwd.length() < 6) {
                ToastUtil.show("密码长度不能小于6位");
                return;
            }

            // 判断两次输入的新密码是否一致
            if (!newPwd.equals(confirmPwd)) {
                ToastUtil.show("两次密码输入不一致");
                return;
            }

            // 判断新密码是否与旧密码相同
            if (oldPwd.equals(newPwd)) {
                // Reached only after the new and repeated passwords match, so comparing the old
                // password with the new one is enough.
                ToastUtil.show("新密码不可与原密码重复");
                return;
            }

            // 校验密码
            if (!TextUtil.isValidPassword(newPwd)) {
                // A password that fails TextUtil.isValidPassword stops here without a toast from
                // this method.
                return;
            }

            // Runs updatePassword with the uid from UserSession, the old password and the new one;
            // onPostExecute casts the result to boolean, so it must be a Boolean.
            new LoadTask(activity) {
                @Override
                protected Object doInBackground() {
                    // 请求修改密码
                    return UserDataManager.getInstance().updatePassword(UserSession.getUid(), oldPwd, newPwd);
                }

                @Override
                protected void onPostExecute(View contentView, Object object) {
                    boolean isSuccess = (boolean) object;
                    // A false result shows nothing here and leaves the user on this screen.
                    if (isSuccess) {
                        ToastUtil.show("新密码已生效，请重新登录");
                        Navigator.openLogin(UpdatePasswordFragment.this.activity, "showPwd");
                    }
                }
            };
        } else {
            // Reached when any of the three fields is empty; the watchers keep submit disabled
            // then, but this still covers a direct call to this public method.
            ToastUtil.show("密码不能为空");
        }
    }
}
