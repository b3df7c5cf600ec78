/*
 * Shows profile gifts, four per row by width, each with an icon and a count. setData swaps the
 * list and refreshes it. getView inflates a new row or reuses one through the GiftHolder stored in
 * its tag, and formats the count in units of 万 once it reaches 10000.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

/**
 * Profile 礼物
 */
public class GiftAdapter2 extends BaseListAdapter {
	public List<LinkInfo> list;

	private final int itemWidth;
	public GiftAdapter2(MyActivity act) {
		activity = act;
		// The width is the screen minus dp(20), split four ways. It is applied only when a row is
		// first inflated; reused rows keep it.
		itemWidth = (DensityUtil.screenWidth - DensityUtil.dp(20)) / 4;
	}

	public void setData(List<LinkInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GiftHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.item_profile_gift, parent, false);
			viewHolder = new GiftHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.tv_profile_gift);
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_profile_gift);
			ViewGroup.LayoutParams layoutParams = convertView.findViewById(R.id.ll_body).getLayoutParams();
			layoutParams.width = itemWidth;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GiftHolder) convertView.getTag();
		}
		int num = list.get(position).num;
		if(num<10000) {
			viewHolder.text.setText(num+ "");
		}else if (num<1000000){
			viewHolder.text.setText(String.format("%.2f",num/10000.0) + "万");
		}else {
			viewHolder.text.setText(String.format("%.1f",num/10000.0) + "万");
		}
		ImageLoader.loadImage(viewHolder.icon, list.get(position).url);

		return convertView;
	}
	
	static class GiftHolder {
		TextView text;
		SimpleDraweeView icon;
	}
}
