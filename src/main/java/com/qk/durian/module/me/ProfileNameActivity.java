/*
 * Lets the user edit their display name. The current value is read from the static
 * ProfileEditActivity.userInfo and shown in a text field that has a clear button. The title bar's
 * right action returns the trimmed name to the caller as the "name" extra with RESULT_OK. initView
 * must run before initData, because initData writes into the field that initView looks up and uses
 * the name that initView reads.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.KeyboardUtils;
import unnamed.ToastUtil;

public class ProfileNameActivity extends MyActivity {

    private EditText nameInput;

    /**
     * Stays null when ProfileEditActivity.userInfo is null, and then the field starts empty.
     */
    private String name = null;

    private View clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_profile_name);
    }

    @Override
    public void initView() {
        if(ProfileEditActivity.userInfo != null)
            name = ProfileEditActivity.userInfo.name;
        initTitleBar("取消", "编辑资料", "保存");
        nameInput = (EditText) findViewById(R.id.et_note);
        clearButton = findViewById(R.id.iv_clear);
        // The clear button follows the text: it is hidden when the field is empty and shown
        // otherwise. setText in initData also fires this watcher, so a preloaded name shows the
        // button from the start.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(nameInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged, which then hides the clear button.
                nameInput.setText("");
            }
        });
    }

    @Override
    public void initData() {
        if(name != null)
            nameInput.setText(name);
    }

    @Override
    public void onBackClick(boolean isBack) {
        // No result is set, so the caller gets the activity's default canceled result and the name
        // stays as it was.
        finish();
    }

    @Override
    public void onClickTopRight(View v) {
        String name = nameInput.getText().toString();
        // An empty field or a name of only spaces is rejected here; the name is trimmed below.
        if(TextUtils.isEmpty(name.trim())){
            ToastUtil.show("昵称不能为空");
            return;
        }
        KeyboardUtils.hideKeyboard(context);
        Intent intent = new Intent();
        // Example: "  Tom " is sent back as "Tom".
        intent.putExtra("name", name.trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
