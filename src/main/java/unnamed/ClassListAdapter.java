/*
 * Lists BoxClassInfo items in one of two layouts chosen by type. Type 1 uses item_change_grad and
 * shows the name, an image loaded from url, and the price. Any other type uses item_change_grad2
 * and shows a local image resource and the name. items may be null, which reads as an empty list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

/**
 * 物品列表
 */
public class ClassListAdapter extends BaseAdapter {

	public List<BoxClassInfo> items;
	private MyActivity activity;
	private int type;

	public ClassListAdapter(MyActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setItems(List<BoxClassInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getView is never asked for a position and does not need its
		// own null check.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed.
		View view = LayoutInflater.from(activity).inflate(type == 1 ? R.layout.item_change_grad : R.layout.item_change_grad2, null);
		BoxClassInfo item = items.get(position);
		if (type == 1) {
			TextView tvGiftName = (TextView) view.findViewById(R.id.tv_names);
			tvGiftName.setText(item.name);
			SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.iv_live_box);
			ImageLoader.loadImage(draweeView, item.url);
			TextView tvFans = (TextView) view.findViewById(R.id.tv_item_gold);
			tvFans.setText(String.valueOf(item.price));
		} else {
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_grad_two);
			TextView tvName = (TextView) view.findViewById(R.id.tv_item_two);
			imageView.setImageResource(item.imageId);
			tvName.setText(item.name);
		}
		return view;
	}

}
