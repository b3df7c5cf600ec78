/*
 * Edits a free-text note that arrives as the "note" extra and shows how many of 70 characters
 * remain. On back it returns the trimmed text as "note" with RESULT_OK.
 */
package com.qk.durian.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import unnamed.KeyboardUtils;

public class ProfileNoteActivity extends MyActivity {

    private TextView countView;

    private EditText noteInput;

    private String note = null;

    /**
     * The counter shows maxLength minus the current length. For example, a 12-character note shows
     * 58.
     */
    private int maxLength = 70;

    @Override
    public boolean parseIntent(Intent intent) {
        // A missing extra leaves note null, and initData then leaves both the field and the
        // counter as the layout sets them.
        note = intent.getStringExtra("note");
        // Accepts the intent whether or not the extra is present.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_profile_note);
    }

    @Override
    public void initView() {
        setTitleText("个性签名");
        countView = (TextView) findViewById(R.id.tv_count);
        noteInput = (EditText) findViewById(R.id.et_note);
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit from the full text length. With 5 characters typed
                // it shows 65.
                countView.setText(Integer.toString(maxLength - s.length()));
            }
        });
    }

    @Override
    public void initData() {
        if(note != null) {
            noteInput.setText(note);
            countView.setText("" + (maxLength - note.length()));
        }

    }

    // Leaving the screen returns the edited note to the caller.
    @Override
    public void onBackClick(boolean isBack) {
        KeyboardUtils.hideKeyboard(context);
        String note = noteInput.getText().toString();
        Intent intent = new Intent();
        // Surrounding spaces are dropped, so a note of only spaces is returned as an empty string.
        intent.putExtra("note", note.trim());
        setResult(RESULT_OK, intent);
        finish();
    }
}
