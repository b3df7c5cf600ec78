/*
 * Recovers a password by checking a phone number with a verification code, then hands off to
 * CommitPwdActivity with the account id, phone and code. sendVerifyCode requests the code. On
 * success it starts a countdown driven by handler message 1, which handleMessage re-posts every
 * second while the count stays positive. The countdown field is shared state: initView sets it to
 * 60, and handleMessage resets it to 60 when it runs out. The next button calls verifyMobile and
 * reads its long result as the account id or a status.
 */
package com.qk.durian.module.login;

import android.content.Intent;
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
import com.qk.durian.view.activity.MyActivity;

import unnamed.AccountApi;
import unnamed.LoadTask;
import unnamed.BaseResponse;
import unnamed.ConfirmDialog;
import unnamed.TextUtil;
import unnamed.ToastUtil;
import unnamed.UserDataManager;

public class ForGetPwdActivity extends MyActivity {

	private EditText phoneInput;
	private EditText codeInput;
	private TextView getCodeButton;
	private TextView nextButton;
	private ImageView clearPhoneButton;
	private ImageView clearCodeButton;
	/**
	 * Seconds left before get-code is enabled again; it is decremented before display, so the
	 * button shows 59s through 1s.
	 */
	private int countdown;


	/**
	 * Only what == 1 is handled. Each tick decrements first, so from 60 the button shows 59s. The
	 * tick that reaches 0 restores the label, re-enables the button and resets the count to 60 for
	 * the next request.
	 */
	@Override
	public void handleMessage(Message msg) {
		int time = 0;
		switch (msg.what) {
			case 1:
				time = decrementCountdown();
				if (time > 0) {
					getCodeButton.setText(time + "s");
					// Re-posting the delayed message keeps a tick pending while counting, which
					// the phone watcher detects with hasMessages(1).
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					countdown = 60;
					getCodeButton.getText().toString().contains("获取");
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_forget_pwd);
	}

	@Override
	public void initView() {
		countdown = 60;
		setTitleText("找回密码");
		phoneInput = findViewById(R.id.et_forget_phone);
		codeInput = findViewById(R.id.et_forget_code);
		getCodeButton = findViewById(R.id.tv_get_code);
		clearPhoneButton = findViewById(R.id.iv_clean_phone);
		clearCodeButton = findViewById(R.id.iv_clean_code);
		nextButton = findViewById(R.id.tv_to_next);

		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// Get-code is enabled only at exactly 11 characters and while no countdown is
				// running. sendVerifyCode still checks the number with TextUtil.isPhoneNumber.
				getCodeButton.setEnabled(s.length() == 11 && !handler.hasMessages(1));
				// Next needs only non-empty fields; phone format is not checked on this path.
				if (!TextUtils.isEmpty(codeInput.getText().toString()) && s.length() > 0) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearCodeButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (!TextUtils.isEmpty(phoneInput.getText().toString()) && s.length() > 0) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerifyCode();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = phoneInput.getText().toString();
				final String code = codeInput.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.show("请输入手机号");
				} else if (TextUtils.isEmpty(code)) {
					ToastUtil.show("请输入验证码");
				} else {
					new LoadTask(context, "验证中...") {
						@Override
						public Object doInBackground() {
							return UserDataManager.getInstance().verifyMobile(phone, code);
						}

						@Override
						public void onPostExecute(View v, Object data) {
							// The result is cast to Long. A value of 0 means no account is bound
							// to the number and shows a toast; -1 returns with no message here;
							// any other value is the account id passed on as "mId".
							long id = (Long) data;
							if (id == 0) {
								ToastUtil.show("该手机号未绑定榴莲号");
								return;
							} else if (id == -1) {
								return;
							}
							Intent intent = new Intent(context, CommitPwdActivity.class);
							intent.putExtra("mId", id);
							intent.putExtra("phone", phone + "");
							intent.putExtra("code", code + "");
							startActivity(intent);
							// finish() removes this screen from the back stack, so pressing back
							// in CommitPwdActivity does not return to the code form.
							finish();
						}
					};
				}
			}
		});

		clearCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				codeInput.setText("");
			}
		});
		clearPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phoneInput.setText("");
			}
		});
	}

	private int decrementCountdown() {
		countdown = countdown - 1;
		return countdown;
	}

	/**
	 * 获取手机号验证码
	 */
	public void sendVerifyCode() {
		final String phone = phoneInput.getText().toString();
		if (!TextUtil.isPhoneNumber(phone)) {
			ToastUtil.show("请输入正确的手机号");
			return;
		}
		// The button is disabled before the request so repeated taps cannot send again. Only
		// failure re-enables it here; on success the end of the countdown does.
		getCodeButton.setEnabled(false);
		new LoadTask(this) {
			@Override
			public void onPreExecute(View v) {

			}

			@Override
			public Object doInBackground() {
				return AccountApi.getInstance().requestVerifyCode(phone, 3, false);
			}

			@Override
			public void onPostExecute(View v, Object data) {
				BaseResponse result = (BaseResponse) data;
				if (result.isOK()) {
					ToastUtil.show("验证码已发送");
					// Starts the countdown at once; the first tick shows 59s.
					handler.sendEmptyMessage(1);
				} else {
					(new ConfirmDialog(context, true, "提示", result.getError(), "确认")).show();
					getCodeButton.setEnabled(true);
				}
			}
		};
	}
}
