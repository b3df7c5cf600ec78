/*
 * Takes an invitation code and then moves on to MainActivity. Submitting calls joinVoiceFriend,
 * and if it returns true a second task fetches VoiceFriendInfo so a dialog can name the group
 * joined. The dialog's button opens MainActivity. Back, the top-right button and a failure of the
 * second fetch all go straight to MainActivity with the same Navigator arguments.
 */
package com.qk.durian.module.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.durian.R;
import com.qk.durian.gson.VoiceFriendInfo;
import com.qk.durian.main.MainActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LoadTask;
import unnamed.ConfirmDialog;
import unnamed.Navigator;
import unnamed.ToastUtil;
import unnamed.UserDataManager;

public class InvitationCodeActivity extends MyActivity {

	private EditText codeInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_invitation_code);
	}

	@Override
	public void initView() {
		initTitleBar(null, "填写邀请码", "跳过");
		codeInput = findViewById(R.id.et_yqm);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String code = codeInput.getText().toString();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show("邀请码不能为空");
					return;
				}
				new LoadTask(context) {
					@Override
					public Object doInBackground() {
						return UserDataManager.getInstance().joinVoiceFriend(code);
					}

					@Override
					public void onPostExecute(View v, Object data) {
						// On false no message is shown here and the user stays on the form to
						// retry or skip.
						if ((Boolean) data) {
							new LoadTask(context, false) {
								@Override
								public Object doInBackground() {
									return UserDataManager.getInstance().fetchVoiceFriendRank();
								}

								@Override
								public void onPostExecute(View v, Object data) {
									VoiceFriendInfo info =(VoiceFriendInfo) data;
									(new ConfirmDialog(context, false, "提示", "你已加入" + info.name + "的声友团", "我知道了", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Navigator.navigate(MainActivity.class, false, true);
										}
									}, false)).show();
								}

								// Joined, but the group's name could not be read: go on without the dialog.
								@Override
								public void onError(View v) {
									Navigator.navigate(MainActivity.class, false, true);
								}
							};
						}
					}
				};
			}
		});
	}

	@Override
	public void onBackClick(boolean hasRed) {
		// Back skips the code entirely, leading to the same place as the top-right button.
		Navigator.navigate(MainActivity.class, false, true);
	}

	@Override
	public void onClickTopRight(View v) {
		Navigator.navigate(MainActivity.class, false, true);
	}
}
