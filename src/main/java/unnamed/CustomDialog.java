/*
 * Base dialog that defers setContentView: the layout is applied by whichever comes first of
 * onCreate and findViewById, and the contentSet flag makes sure it is applied once. This lets
 * subclasses look up and fill their views in the constructor, before the dialog is shown.
 * requestNoTitle checks the same flag because a window feature has to be requested before the
 * content is set.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 对话框基类：给定布局，findViewById 可在 show 之前调用。
 * 布局在第一次 findViewById 或 onCreate 时才设置。
 */
public class CustomDialog extends Dialog {

    protected MyActivity context;
    private final int layoutRes;
    private boolean contentSet;

    /**
     * @param cancelable 返回键及点击外部是否关闭
     * @param layoutRes  对话框布局
     */
    public CustomDialog(MyActivity activity, boolean cancelable, int layoutRes) {
        // DialogTheme gives every dialog built on this class the same look.
        super(activity, R.style.DialogTheme);
        this.context = activity;
        this.layoutRes = layoutRes;
        setCancelable(cancelable);
        // One flag drives both the back key and taps outside the dialog.
        setCanceledOnTouchOutside(cancelable);
    }

    private void setContentOnce() {
        if (!contentSet) {
            contentSet = true;
            setContentView(layoutRes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentOnce();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        setContentOnce();
        return super.findViewById(id);
    }

    /** 不要标题栏；布局已设置后调用时不再请求（DialogTheme 本身无标题栏） */
    public void requestNoTitle() {
        if (!contentSet) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /** 靠底部显示、铺满宽度，从底部滑入滑出 */
    public void setBottomAnim() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.DialogBottomAnim);
    }

    /**
     * @param fullScreen 窗口铺满屏幕，否则铺满宽度、高度随内容
     * @param bottom     靠底部显示并带底部滑入动画
     */
    public void setWindowFlags(boolean fullScreen, boolean bottom) {
        // setBottomAnim sets a wrap-content height, but the setLayout below runs after it and
        // replaces the height according to fullScreen.
        if (bottom) {
            setBottomAnim();
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                fullScreen ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** 背景变暗程度，0 不变暗，1 全黑 */
    public void setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
    }
}
