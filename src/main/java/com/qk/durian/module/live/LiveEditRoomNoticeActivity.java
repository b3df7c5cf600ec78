/*
 * Edits a live room's notice and, for roles other than "1", its title. parseIntent reads content,
 * title and role from the Intent. initView wires a remaining-character counter and hides the title
 * row for role "1", and initData pre-fills both fields. onCommit checks both fields and sends them
 * through LiveRoomManager; on success it returns the notice to the caller as the "content" extra
 * with RESULT_OK. onBackClick compares the notice with the original content and asks whether to
 * save before leaving.
 */
package com.qk.durian.module.live;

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
import unnamed.ConfirmDialog;
import unnamed.LiveRoomManager;
import unnamed.ToastUtil;

public class LiveEditRoomNoticeActivity extends MyActivity {
    private EditText noticeEdit;
    private EditText titleEdit;
    private TextView noticeCountText;
    /**
     * Holds the original notice text. It is non-null after parseIntent, and onBackClick compares
     * against it to detect edits.
     */
    private String content;
    private String title;
    /**
     * A value of "1" hides the title row and sends onCommit down the superLiveAction path; any
     * other value, null included, uses modifyRoomNotice.
     */
    private String role;
    private View titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_live_edit_room_notice);
    }

    @Override
    public boolean parseIntent(Intent intent) {
        content = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        role = intent.getStringExtra("role");
        // The empty-string default keeps the length() call in initData and the equals() call in
        // onBackClick from receiving null.
        if (content == null) {
            content = "";
        }
        return true;
    }

    @Override
    public void initView() {
        setTitleText("编辑房间公告");
        noticeEdit = (EditText) findViewById(R.id.et_room_notice);
        noticeCountText = (TextView) findViewById(R.id.tv_notice_number);
        titleEdit = (EditText) findViewById(R.id.et_room_title);
        titleLayout = findViewById(R.id.v_title);

        noticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows 300 minus the current length. For example, 12 typed characters show 288.
                // An empty field shows "300", the same as 300 - 0.
                String inputValue = noticeEdit.getText().toString();
                if (!TextUtils.isEmpty(inputValue)) {
                    noticeCountText.setText("" + (300 - inputValue.length()));
                } else {
                    noticeCountText.setText("300");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.iv_title_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEdit.setText("");
            }
        });

        // Role "1" users cannot see or edit the title field.
        if ("1".equals(role)) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        noticeEdit.setText(content);
        // Puts the cursor at the end of the pre-filled text so typing appends to it.
        noticeEdit.setSelection(content.length());

        titleEdit.setText(title);
        titleEdit.setSelection(title.length());
    }

    /**
     * The View argument is never read, which is why onBackClick can call this with null.
     */
    public void onCommit(View view) { //提交
        final String noticeText = noticeEdit.getText().toString();
        final String titleText = titleEdit.getText().toString();
        // Both fields must be non-empty for either role. The first check that fails shows its
        // toast and stops the commit.
        if (TextUtils.isEmpty(noticeText)) {
            ToastUtil.show("公告不能为空");
            return;
        }
        if (TextUtils.isEmpty(titleText)) {
            ToastUtil.show("标题不能为空");
            return;
        }

        // Role "1" sends only the notice through superLiveAction with fixed arguments. The title is
        // not submitted.
        if ("1".equals(role)) {
            new LoadTask(activity) {
                @Override
                public Object doInBackground() {
                    return LiveRoomManager.getInstance().superLiveAction(0L, 6, noticeText, -2);
                }

                @Override
                public void onPostExecute(View loadingView, Object loadedData) {
                    // The result is unboxed to boolean. On false the screen stays open with no
                    // message.
                    boolean valid = (boolean) loadedData;
                    if (valid) {
                        ToastUtil.show("编辑成功");
                        setResult(RESULT_OK, new Intent().putExtra("content", noticeText));
                        finish();
                    }
                }
            };
        } else {
            new LoadTask(activity) {
                @Override
                public Object doInBackground() {
                    return LiveRoomManager.getInstance().modifyRoomNotice(noticeText, titleText);
                }

                @Override
                public void onPostExecute(View loadingView, Object loadedData) {
                    boolean success = (boolean) loadedData;
                    if (success) {
                        // A true result is not enough on its own. LiveRoomManager.valid, read
                        // after modifyRoomNotice returns, decides between closing with the new
                        // notice and clearing the title so the user can enter another one.
                        if (LiveRoomManager.getInstance().valid) {
                            ToastUtil.show("编辑成功");
                            setResult(RESULT_OK, new Intent().putExtra("content", noticeText));
                            finish();
                        } else {
                            ToastUtil.show("标题违规，请重新输入");
                            titleEdit.setText("");
                        }
                    }
                }
            };
        }
    }


    @Override
    public void onBackClick(boolean animate) {
        String newContent = noticeEdit.getText().toString();
        // Only the notice is compared, so a changed title alone closes without asking. "取消"
        // discards the edits, and "确定" runs onCommit, which leaves the screen open if a field is
        // empty.
        if (!content.equals(newContent)) {
            new ConfirmDialog(activity,
                    true, null,
                    "是否保存已更改的内容？",
                    "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            },
                    "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommit(null);
                }
            }
                    , true).show();
        } else {
            finish();
        }
    }
}
