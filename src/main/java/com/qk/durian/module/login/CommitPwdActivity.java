/*
 * Collects a new password twice and submits it through one of two server calls. parseIntent reads
 * an account id, a phone number and a verification code from the extras "mId", "phone" and "code".
 * An id of 0, which is also the default when "mId" is absent, selects updatePassword for the
 * session user. Any other id selects resetPassword with the phone and code. Both text watchers
 * keep the submit button enabled only while both fields are non-empty, and the click handler
 * checks the input again before any request.
 */
package com.qk.durian.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LoadTask;
import unnamed.Navigator;
import unnamed.TextUtil;
import unnamed.ToastUtil;
import unnamed.UserDataManager;
import unnamed.UserSession;

public class CommitPwdActivity extends MyActivity {

	private EditText firstPwdInput;
	private EditText secondPwdInput;
	private TextView submitButton;
	private ImageView clearFirstPwdButton;
	private ImageView clearSecondPwdButton;
	private String phone;
	private String code;
	/**
	 * Zero means no account id arrived in the intent; the submit handler uses it to choose between
	 * changing the session user's password and resetting by phone and code.
	 */
	private long accountId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_commit_pwd);
	}

	@Override
	public boolean parseIntent(Intent intent) {
		// Missing extras leave phone and code null and accountId at 0; they are checked only at
		// submit time, and only in the reset branch.
		accountId = intent.getLongExtra("mId", 0);
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		return true;
	}

	@Override
	public void initView() {
		setTitleText("设置密码");
		firstPwdInput = findViewById(R.id.et_pwd1);
		secondPwdInput = findViewById(R.id.et_pwd2);
		submitButton = findViewById(R.id.tv_to_commit);
		clearFirstPwdButton = findViewById(R.id.iv_clean_pwd1);
		clearSecondPwdButton = findViewById(R.id.iv_clean_pwd2);
		firstPwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher reads the other field's current text, so the submit button reflects
				// both fields whichever one changed last.
				clearFirstPwdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (s.length() > 0 && !TextUtils.isEmpty(secondPwdInput.getText().toString())) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		secondPwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearSecondPwdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (s.length() > 0 && !TextUtils.isEmpty(firstPwdInput.getText().toString())) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Checks run in order: empty, length, match, then TextUtil.isValidPassword, and
				// the first failure ends the click. Length is tested on pwd alone because equality
				// is checked next; for example "abc12" shows the length toast even when pwd2
				// differs.
				final String pwd = firstPwdInput.getText().toString();
				final String pwd2 = secondPwdInput.getText().toString();
				if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd2)) {
					ToastUtil.show("密码不能为空");
					return;
				}
				if (pwd.length() < 6) {
					ToastUtil.show("密码长度不能小于6位");
					return;
				}
				if (!pwd.equals(pwd2)) {
					ToastUtil.show("两次密码输入不一致");
					return;
				}
				// A password rejected by the helper returns here without a toast from this method.
				if (!TextUtil.isValidPassword(pwd)) {
					return;
				}
				// With no account id, the password of UserSession.getUid() is changed, passing an
				// empty string as the second argument.
				if (accountId == 0) {
					new LoadTask(context) {
						@Override
						public Object doInBackground() {
							return UserDataManager.getInstance().updatePassword(accountId == 0 ? UserSession.getUid() : accountId, "", pwd);
						}

						@Override
						public void onPostExecute(View v, Object data) {
							// data is cast to Boolean, so doInBackground must return one; on false
							// nothing happens and the user stays on the form.
							if ((Boolean) data) {
								// meInfo can be null when no profile is held, so the is_pwd flag
								// is set only when it exists.
								if (UserDataManager.meInfo != null) {
									UserDataManager.meInfo.is_pwd = true;
								}
								ToastUtil.show("新密码已生效，请重新登录");
								if (accountId != 0) {
									finish();
								} else {
									Navigator.openLogin(context, "showPwd");
								}
							}
						}
					};
				} else {
					// The reset path needs both the phone and the code from the intent, since
					// resetPassword receives them together with the new password.
					if (TextUtils.isEmpty(phone)) {
						ToastUtil.show("手机号码为空");
						return;
					}
					if (TextUtils.isEmpty(code)) {
						ToastUtil.show("验证码为空");
						return;
					}
					new LoadTask(context) {
						@Override
						public Object doInBackground() {
							// pwd2 equals pwd here because of the equality check above.
							return UserDataManager.getInstance().resetPassword(phone, code, pwd2);
						}

						@Override
						public void onPostExecute(View v, Object data) {
							if ((Boolean) data) {
								if (UserDataManager.meInfo != null) {
									UserDataManager.meInfo.is_pwd = true;
								}
								ToastUtil.show("新密码已生效，请重新登录");
								finish();
							}
						}
					};
				}
			}
		});

		// Clearing the text fires afterTextChanged, which hides this button and disables submit.
		clearFirstPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				firstPwdInput.setText("");
			}
		});

		clearSecondPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				secondPwdInput.setText("");
			}
		});
	}
}
