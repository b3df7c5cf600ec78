/*
 * Builds a single-line input dialog from the dialog_input layout. The constructor fills in the
 * title, hint, input type, password masking and initial text, then wires the confirm and cancel
 * buttons to the callback. Confirm hands the callback the EditText itself rather than its text, so
 * the callback reads and checks the input on its own. When dismissOnConfirm is false, the callback
 * also decides when the dialog closes.
 */
package unnamed;

import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 单行输入对话框。确认时把输入框交给回调，dismissOnConfirm 为 false 时由回调自行关闭；
 * 取消按钮关闭对话框并回调 onCancel。
 */
public class InputDialog extends CustomDialog {

    /**
     * onConfirm receives the clicked view, this dialog and the input field, so the caller can read
     * the field, show errors or dismiss without keeping its own references.
     */
    public interface InputCallback {
        void onConfirm(View view, InputDialog dialog, EditText editText);

        void onCancel();
    }

    private final EditText inputView;

    /**
     * @param showKeyboard     显示时弹出软键盘
     * @param inputType        输入类型，如 InputType.TYPE_CLASS_NUMBER
     * @param dismissOnConfirm 确认后自动关闭
     * @param password         以密码形式显示输入
     * @param text             输入框的初始内容
     */
    public InputDialog(MyActivity activity, boolean cancelable, boolean showKeyboard, String title, String hint,
                       int inputType, String okText, final InputCallback callback, final boolean dismissOnConfirm,
                       boolean password, String text) {
        super(activity, cancelable, R.layout.dialog_input);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        inputView = findViewById(R.id.et_content);
        inputView.setHint(hint);
        inputView.setInputType(inputType);
        if (password) {
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Only non-empty initial text is set, and the caret moves to its end: for "abc" the
        // selection is 3 and typing continues after the last character.
        if (!TextUtils.isEmpty(text)) {
            inputView.setText(text);
            inputView.setSelection(text.length());
        }
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when the dialog takes
        // focus; without it the keyboard waits until the field is tapped.
        if (showKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        TextView okView = findViewById(R.id.tv_ok);
        okView.setText(okText);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the optional dismiss, so it can still read the field
                // and use the dialog while it is showing.
                callback.onConfirm(v, InputDialog.this, inputView);
                if (dismissOnConfirm) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and reports afterwards, the reverse order of confirm.
                dismiss();
                callback.onCancel();
            }
        });
    }

    /** 右上角关闭按钮：visible 为 true 时显示，点击关闭对话框后回调 listener */
    public InputDialog setCloseListener(final View.OnClickListener listener, boolean visible) {
        View closeView = findViewById(R.id.iv_close);
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        // Returns the dialog so this call can be chained after the constructor and before show().
        return this;
    }
}
