/*
 * Like DoneCallback, but it also hands back the dialog the effect was shown in.
 */
package unnamed;

import android.app.Dialog;

/**
 * 以对话框展示的特效结束时回调，带上该对话框
 */
public interface DialogEffectCallback {
    void onDialogDone(Dialog dialog, boolean success);
}
