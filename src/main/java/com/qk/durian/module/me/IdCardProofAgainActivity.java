/*
 * Shows the outcome of an ID card submission from the "type" extra. Type 1 switches to the passed
 * text, colour and image and hides the button. Any other value keeps the layout as is, and its
 * button reopens IdCardProofActivity to capture again.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class IdCardProofAgainActivity extends MyActivity {

	private View commitView;
	private int type;
	private TextView textView;
	private ImageView topImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_id_card_again);
	}

	@Override
	public void initView() {
		// Defaults to 0 when the extra is missing, which is handled like any non-passed value.
		type = getIntent().getIntExtra("type", 0);
		setTitleText("身份验证");
		commitView = findViewById(R.id.tv_commit);
		textView = findViewById(R.id.tv_text);
		topImage = findViewById(R.id.iv_top);

		if (type == 1){
			commitView.setVisibility(View.GONE);
			textView.setTextColor(Color.parseColor("#19cc32"));
			textView.setText("身份证信息审核已通过");
			topImage.setImageResource(R.drawable.id_card_yan_yes);
		}

		commitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, IdCardProofActivity.class));
			}
		});
	}
}
