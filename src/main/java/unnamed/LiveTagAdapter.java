/*
 * Shows tag chips in one color string, which must be valid for Color.parseColor, e.g. #RRGGBB.
 * Unselected chips are white with a thin colored border and colored text; selected chips are
 * filled with the color and have white text. Selection is tracked by each item's isChecked flag
 * together with checkedItem, and by the static KeyboardUtils.tagId. A click marks the item,
 * records it as checkedItem and redraws, so any other flagged item is cleared when it is bound
 * again.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.LiveGetInfo;
import com.qk.durian.view.activity.MyActivity;

/**
 * 选择标签adapter
 * 
 */
public class LiveTagAdapter extends BaseRecyclerAdapter<LiveGetInfo.LiveTagClass.TagArrayClass> {
	private OnTagSelectListener listener;
	private String color;
	/**
	 * The most recently clicked item; null until the first click.
	 */
	private LiveGetInfo.LiveTagClass.TagArrayClass checkedItem;

	public LiveTagAdapter(MyActivity activity, String color, OnTagSelectListener listener) {
		super(activity);
		this.listener = listener;
		this.color = color;
	}

	@Override
	protected void convert(ViewHolder holder, final LiveGetInfo.LiveTagClass.TagArrayClass item, final int position) {
		final TextView tvTagName = (TextView) holder.getView(R.id.tv_tag_name);
		tvTagName.setText(item.name);
		// A stale flag is cleared when the row is bound: once another item is checkedItem, this
		// item's isChecked is reset, so after a redraw only the last clicked item keeps the flag.
		if (item.isChecked && checkedItem != null && checkedItem != item) {
			item.isChecked = false;
		}
		// An item counts as selected if it is flagged or its tag_id matches the shared
		// KeyboardUtils.tagId.
		if (!item.isChecked && KeyboardUtils.tagId != item.tag_id) {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.WHITE);
			gd.setCornerRadius(DensityUtil.dp(50));
			// DensityUtil.dp(1) / 2 is integer division, so the stroke is half a dp rounded down,
			// e.g. 3 px per dp gives 1 px and 1 px per dp gives 0.
			gd.setStroke(DensityUtil.dp(1) / 2, Color.parseColor(color));
			tvTagName.setBackground(gd);
			tvTagName.setTextColor(Color.parseColor(color));
		} else {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor(color));
			gd.setCornerRadius(DensityUtil.dp(50));
			tvTagName.setBackground(gd);
			tvTagName.setTextColor(Color.WHITE);
		}
		tvTagName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored in KeyboardUtils statics before the listener is notified.
				// The listener must be non-null.
				KeyboardUtils.tagColor = color;
				KeyboardUtils.tagName = item.name;
				KeyboardUtils.tagId = item.tag_id;
				listener.onTagSelected();
				item.isChecked = true;
				checkedItem = item;
				notifyDataSetChanged();

			}
		});
	}

	@Override
	protected int getItemLayout(int position, LiveGetInfo.LiveTagClass.TagArrayClass item) {
		return R.layout.item_live_tag;
	}

	public interface OnTagSelectListener {
		void onTagSelected();
	}
}
