/*
 * Per-tab callback that takes key-down events; TabHostActivity forwards the back key here.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyHandler {

    void onKeyDown(int keyCode, KeyEvent event);
}
