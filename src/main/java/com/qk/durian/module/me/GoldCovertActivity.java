/*
 * Lets the user convert one of several point balances into gold. The "gold" intent extra picks
 * which balance is shown and spent. The text watcher keeps the typed amount within the spendable
 * balance and toggles the commit button. commitGold checks the multiple-of-ten rule, then runs the
 * conversion on a LoadTask and refreshes the labels. The limit checks read the balance back from
 * the on-screen TextViews rather than from UserDataManager, so the labels filled in initView are
 * the source of every cap. With no gold extra, the cap comes from the separate withdrawable-points
 * label.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LoadTask;
import unnamed.ServerApi;
import unnamed.ToastUtil;
import unnamed.UserDataManager;
import unnamed.UserSession;
import unnamed.WebPageLauncher;

public class GoldCovertActivity extends MyActivity {

	private EditText exchangeInput;
	private TextView goldNumber;
	private TextView pointNumber;
	private TextView commitView;
	private TextView canPointNumber;
	private View oneView;
	private View twoView;

	/**
	 * Null means the invite-points mode; "gold1" selects reward points, and any other non-null
	 * value selects gift points.
	 */
	private String goldType = null;

	@Override
	public boolean parseIntent(Intent intent) {
		goldType = intent.getStringExtra("gold");
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_gold_covert);
	}

	@Override
	public void initView() {
		setTitleWithRight("钻石兑换","兑换记录");
		exchangeInput = findViewById(R.id.et_gold);
		pointNumber = findViewById(R.id.tv_point_number);
		goldNumber = findViewById(R.id.tv_gold_number);
		commitView = findViewById(R.id.tv_commit);
		canPointNumber = findViewById(R.id.tv_point_can_number);
		oneView = findViewById(R.id.v_one);
		twoView = findViewById(R.id.v_two);

		if (UserDataManager.meInfo != null){
			// Typed modes show a single balance and hide the two extra rows; the invite mode also
			// shows the withdrawable amount that caps the exchange.
			if (goldType != null){
				if ("gold1".equals(goldType)){
					pointNumber.setText(""+ UserDataManager.meInfo.reward_point);
				}else {
					pointNumber.setText(""+ UserDataManager.meInfo.gift_point);
				}
				oneView.setVisibility(View.GONE);
				twoView.setVisibility(View.GONE);
			}else {
				canPointNumber.setText(""+UserDataManager.meInfo.invite_withdraw_point);
				pointNumber.setText(""+ UserDataManager.meInfo.invite_point);
				oneView.setVisibility(View.VISIBLE);
				twoView.setVisibility(View.VISIBLE);
			}
			goldNumber.setText(""+ UserSession.gold);
		}

		exchangeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The cap is the same label that commitGold and setAllPoint read: the balance
				// itself in typed modes, the withdrawable amount otherwise.
				String pointString = "";
				if (goldType != null){
					pointString = pointNumber.getText().toString();
				}else {
					pointString = canPointNumber.getText().toString();
				}
				if (TextUtils.isEmpty(exchangeInput.getText().toString()) || TextUtils.isEmpty(pointString)){
					commitView.setEnabled(false);
				}else {
					int pointNum = Integer.parseInt(pointString);
					int etNum = Integer.parseInt(exchangeInput.getText().toString());
					// Zero is cleared rather than accepted; the setText re-enters this watcher
					// with empty text, which disables commit.
					if (etNum == 0) {
						exchangeInput.setText("");
					}else {
						if (pointNum != 0 && etNum < pointNum){
							if (etNum % 10 != 0){
								commitView.setEnabled(true);
							}else {
								commitView.setEnabled(true);
							}
						}else if (etNum > pointNum){
							ToastUtil.show("兑换积分不能大于你的积分总额");
							exchangeInput.setText(editable.toString().substring(0, editable.toString().length()-1));
							exchangeInput.setSelection(exchangeInput.getText().length());
							if (!TextUtils.isEmpty(exchangeInput.getText().toString())){
								int et = Integer.parseInt(exchangeInput.getText().toString());
								if (et % 10 != 0){
									commitView.setEnabled(true);
								}else {
									commitView.setEnabled(true);
								}
							}
						}else if (etNum == pointNum) {
							if (etNum % 10 != 0){
								commitView.setEnabled(true);
							}else {
								commitView.setEnabled(true);
							}
						}else {
							commitView.setEnabled(true);
						}
					}
				}
			}
		});
	}

	/**
	 * Rejects amounts that are not a multiple of ten (e.g. 25) or that exceed the cap, with a
	 * toast, before starting the conversion.
	 */
	public void commitGold(View view){
		if (!TextUtils.isEmpty(exchangeInput.getText().toString())){
			int etNum = Integer.parseInt(exchangeInput.getText().toString());
			if (etNum % 10 != 0){
				ToastUtil.show("兑换积分值请输入10的整数倍");
				return;
			}else {
				String pointNum;
				if (goldType != null){
					pointNum = pointNumber.getText().toString();
				}else {
					pointNum = canPointNumber.getText().toString();
				}
				int point = Integer.parseInt(pointNum);
				if (etNum > point){
					ToastUtil.show("兑换积分不能大于你的积分总额");
					return;
				}
			}
		}
		showLoading("兑换中...");
		// The first argument to convertGoldPoints is 2 for "gold1", 0 for other typed modes and 1
		// for the invite mode; the amount is parsed from the input as a long inside
		// doInBackground.
		new LoadTask(activity){

			@Override
			public Object doInBackground() {
				if (goldType != null) {
                    if ("gold1".equals(goldType)){
                        return UserDataManager.getInstance().convertGoldPoints(2, Long.parseLong(exchangeInput.getText().toString()));
                    }else {
                        return UserDataManager.getInstance().convertGoldPoints(0, Long.parseLong(exchangeInput.getText().toString()));
                    }
                }else {
					return UserDataManager.getInstance().convertGoldPoints(1, Long.parseLong(exchangeInput.getText().toString()));
				}
			}

			@Override
			public void onPostExecute(View v, Object result) {
				// Re-reads the same meInfo fields and gold as initView so the labels show the
				// values after the conversion, then dismisses the loading dialog shown above.
				if (goldType != null) {
                    if ("gold1".equals(goldType)){
                        pointNumber.setText(""+ UserDataManager.meInfo.reward_point);
                    }else {
                        pointNumber.setText(""+ UserDataManager.meInfo.gift_point);
                    }
				}else {
				    canPointNumber.setText(""+UserDataManager.meInfo.invite_withdraw_point);
                    pointNumber.setText(""+ UserDataManager.meInfo.invite_point);
				}
				goldNumber.setText(""+ UserSession.gold);
				ToastUtil.show("兑换成功");
				hideLoading();
			}

			@Override
			public void onError(View v) {
				// On failure only the loading indicator is dismissed; the input and labels are
				// left as they were.
				hideLoading();
			}
		};
	}

	/**
	 * Fills the input with the cap rounded down to a multiple of ten, e.g. 137 gives 137 - 7 =
	 * 130; a cap of 1 to 9 or of 0 gets its own toast instead.
	 */
	public void setAllPoint(View view){
		String pointNum;
		if (goldType != null) {
			pointNum = pointNumber.getText().toString();
		}else {
			pointNum = canPointNumber.getText().toString();
		}
		int point = Integer.parseInt(pointNum);
		if (point != 0) {
			if (point < 10){
				ToastUtil.show("账户积分小于10积分不可兑换");
				return;
			}
			commitView.setEnabled(true);
			exchangeInput.setText(""+(point-point%10));
		}else {
			ToastUtil.show("当前没有可以兑换的积分");
		}
	}

	@Override
	public void onClickTopRight(View view) {
		// The record page opened by the title-bar button depends on the mode: one page for typed
		// modes, another for the invite mode, both with the same title.
		if (goldType != null) {
			WebPageLauncher.getInstance().openUrlWithTitle(
					activity,
					ServerApi.buildWebUrl("app/butterfly_h5/gold_exchange.html"),
					"钻石兑换记录");
		}else {
			WebPageLauncher.getInstance().openUrlWithTitle(
					activity,
					ServerApi.buildWebUrl("app/butterfly_h5/hall_gold_exchange.html"),
					"钻石兑换记录");
		}
	}
}
