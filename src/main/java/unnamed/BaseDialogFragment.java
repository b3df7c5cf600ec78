package unnamed;

import android.support.v4.app.DialogFragment;

/**
 * 以 DialogFragment 展示的对话框的基类
 */
public class BaseDialogFragment extends DialogFragment {
}
