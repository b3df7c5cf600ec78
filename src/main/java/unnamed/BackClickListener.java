/*
 * Callbacks for title-bar back and top-right button clicks.
 */
package unnamed;

import android.view.View;

public interface BackClickListener {
	void onBackClick(boolean finishAll);

	void onClickTopRight(View v);
}
