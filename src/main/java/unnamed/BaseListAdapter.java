/*
 * Base ListView adapter that holds the owning activity and the subclass's simple class name.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.qk.durian.view.activity.MyActivity;

/** Base BaseAdapter of ListView */
public abstract class BaseListAdapter extends BaseAdapter {

	protected MyActivity activity;
	protected final String simpleName = getClass().getSimpleName();

}
