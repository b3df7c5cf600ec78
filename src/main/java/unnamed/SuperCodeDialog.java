/*
 * Asks for an operation code in a CustomDialog built from the caller's layout. The constructor
 * wires the OK and cancel buttons; OK closes the dialog and passes the trimmed text to the
 * listener.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 超管操作前输入操作码的对话框，布局由调用方给出（需含 et_content、tv_ok、tv_cancel）
 */
public class SuperCodeDialog extends CustomDialog {

    /**
     * Receives the entered code with surrounding whitespace removed.
     */
    public interface OnCodeListener {
        void onCode(String code);
    }

    public SuperCodeDialog(MyActivity activity, boolean cancelable, int layoutRes, final OnCodeListener listener) {
        super(activity, cancelable, layoutRes);
        final EditText codeView = findViewById(R.id.et_content);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and an empty field still calls
                // onCode, with an empty string.
                cancel();
                listener.onCode(codeView.getText().toString().trim());
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
