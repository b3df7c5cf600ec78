/*
 * Fills the item_rank_gift row layout for each entry of a gift ranking. The base adapter calls
 * convert with the item and its position, and gets the layout from getItemLayout.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.RankGiftInfo;
import com.qk.durian.view.activity.MyActivity;

/**
 * RankGiftListActicity 的行：排名、头像、昵称和收到该礼物的数量。
 */
public class RankGiftAdapter extends BaseRecyclerAdapter<RankGiftInfo.RankGiftClass> {

    public RankGiftAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, RankGiftInfo.RankGiftClass item, int position) {
        // The rank is the row position plus one, not a field of the item, so it follows list
        // order; position 0 shows "1".
        holder.setText(R.id.tv_rank, "" + (position + 1));
        ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_header), item.head);
        holder.setText(R.id.tv_name, item.name);
        // The count is shown with a leading "x", so 12 appears as "x12".
        holder.setText(R.id.tv_gift_count, "x" + item.gift_count);
    }

    @Override
    protected int getItemLayout(int position, RankGiftInfo.RankGiftClass item) {
        return R.layout.item_rank_gift;
    }
}
