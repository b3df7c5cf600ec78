/*
 * Shows a fixed list of strings, one item_list_dialog row each, with the text in tv_center. The
 * list passed in must be non-null, because getCount and getItem use it directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

/**
 * 文字列表
 * 
 */
public class StringListAdapter extends BaseAdapter {

	private List<String> items;
	private MyActivity activity;

	public StringListAdapter(MyActivity activity, List<String> items) {
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = LayoutInflater.from(activity).inflate(R.layout.item_list_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_center);
		textView.setText(items.get(position));
		return view;
	}
}
