/*
 * Binds LabelItem rows into item_live_change1 cells, setting the icon from each item's code
 * resource and the label from its name.
 */
package unnamed;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 切换
 * 
 */
public class LiveChangeAdapter extends BaseRecyclerAdapter<LabelItem> {

	public LiveChangeAdapter(MyActivity activity) {
		super(activity);
	}

	@Override
	protected void convert(ViewHolder holder, final LabelItem item, final int position) {
		holder.setImageRes(R.id.iv1, item.code);
		holder.setText(R.id.tv1, item.name);
	}

	@Override
	protected int getItemLayout(int position, LabelItem item) {
		return R.layout.item_live_change1;
	}

}
