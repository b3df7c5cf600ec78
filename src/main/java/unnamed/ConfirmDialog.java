/*
 * Builds a confirm dialog from dialog_confirm. Every constructor funnels into the nine-argument
 * one, which hides the title when it is empty and the cancel button when cancelText is null. Both
 * buttons get their wrapper from buttonListener, so the closing rule lives in one place. The
 * setters return this for chaining and work before show, because CustomDialog sets the layout on
 * the first findViewById.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 确认对话框：标题、内容、一个或两个按钮。按钮通过 cancel() 关闭对话框，
 * 所以 OnCancelListener 在点按钮时也会收到回调。
 * autoDismiss 为 true 时先关闭再回调按钮监听，为 false 时由监听自行关闭。
 */
public class ConfirmDialog extends CustomDialog {

    /**
     * Kept so setTextSize and setStyle can reach the message view after construction.
     */
    private TextView contentView;

    /** 只有一个按钮，点击关闭 */
    public ConfirmDialog(MyActivity activity, boolean cancelable, String title, CharSequence message, String okText) {
        // No cancel button, no ok listener and autoDismiss true, so the single button only closes
        // the dialog.
        this(activity, cancelable, title, message, null, null, okText, null, true);
    }

    public ConfirmDialog(MyActivity activity, boolean cancelable, String title, CharSequence message, String okText,
                         View.OnClickListener okListener, boolean autoDismiss) {
        this(activity, cancelable, title, message, null, null, okText, okListener, autoDismiss);
    }

    public ConfirmDialog(MyActivity activity, boolean cancelable, String title, CharSequence message, String cancelText,
                         String okText, View.OnClickListener okListener, boolean autoDismiss) {
        this(activity, cancelable, title, message, cancelText, null, okText, okListener, autoDismiss);
    }

    /** showCancel 为 true 时带一个"取消"按钮 */
    public ConfirmDialog(MyActivity activity, boolean cancelable, boolean showCancel, String title, CharSequence message,
                         String okText, View.OnClickListener okListener, boolean autoDismiss) {
        // Passing the cancel label is what makes the cancel button appear; its listener is null,
        // so that button always closes the dialog.
        this(activity, cancelable, title, message, showCancel ? "取消" : null, null, okText, okListener, autoDismiss);
    }

    /** cancelText 为 null 时不显示取消按钮，title 为空时不显示标题 */
    public ConfirmDialog(MyActivity activity, boolean cancelable, String title, CharSequence message, String cancelText,
                         View.OnClickListener cancelListener, String okText, View.OnClickListener okListener,
                         boolean autoDismiss) {
        super(activity, cancelable, R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        contentView = findViewById(R.id.tv_content);
        contentView.setText(message);
        TextView cancelView = findViewById(R.id.tv_cancel);
        if (cancelText == null) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
            // The cancel button is wired only when it is shown; the ok button below is always
            // shown and wired.
            cancelView.setOnClickListener(buttonListener(cancelListener, autoDismiss));
        }
        TextView okView = findViewById(R.id.tv_ok);
        okView.setText(okText);
        okView.setOnClickListener(buttonListener(okListener, autoDismiss));
    }

    /** Without a listener the button always closes the dialog. */
    private View.OnClickListener buttonListener(final View.OnClickListener listener, final boolean autoDismiss) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: autoDismiss false with a listener leaves the dialog open and only calls
                // the listener; autoDismiss false with no listener still closes it, so no button
                // is left doing nothing. When both happen, the close comes before the listener
                // runs.
                if (autoDismiss || listener == null) {
                    cancel();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }

    /** 内容下方的提示文字 */
    public ConfirmDialog setTip(String tip) {
        TextView tipView = findViewById(R.id.tv_tip);
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        return this;
    }

    /** 内容文字大小，sp */
    public ConfirmDialog setTextSize(int sp) {
        contentView.setTextSize(sp);
        return this;
    }

    /** 内容文字的对齐方式（Gravity），如 3 为 Gravity.LEFT */
    public ConfirmDialog setStyle(int gravity) {
        contentView.setGravity(gravity);
        return this;
    }
}
