/*
 * Binds TopicTag items to item_room_tag rows, showing the tag text over a transparent rounded
 * outline. A selected tag draws its outline and text in its own parsed color, and any other tag
 * uses the fixed grey #bbbbbb.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class RoomTagAdapter extends BaseRecyclerAdapter<TopicTag> {

    public RoomTagAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected int getItemLayout(int viewType, TopicTag tag) {
        return R.layout.item_room_tag;
    }

    @Override
    protected void convert(ViewHolder holder, TopicTag tag, int position) {
        TextView tvTag = (TextView) holder.getView(R.id.tv_room_tag);
        // A fresh drawable is built on every bind. The stroke is DensityUtil.dp(1)/2 in integer
        // division, e.g. 3 gives 1 and 1 gives 0; a tag whose color failed to parse has color 0,
        // which is fully transparent.
        if (tag.selected) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#00000000"));
            drawable.setCornerRadius(DensityUtil.dp(2));
            drawable.setStroke(DensityUtil.dp(1)/2, tag.color);
            tvTag.setBackground(drawable);
            tvTag.setTextColor(tag.color);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#00000000"));
            drawable.setCornerRadius(DensityUtil.dp(2));
            drawable.setStroke(DensityUtil.dp(1)/2, Color.parseColor("#bbbbbb"));
            tvTag.setBackground(drawable);
            tvTag.setTextColor(Color.parseColor("#bbbbbb"));
        }

        tvTag.setText(tag.tag);
    }
}
