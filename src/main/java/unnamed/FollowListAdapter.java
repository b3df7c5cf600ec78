/*
 * Binds each followed user to an item_follow_list row with avatar, name and note, and passes
 * wealth_level and gender with the v_level_title view to UiUtils.hideView.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.FollowListInfo;
import com.qk.durian.view.activity.MyActivity;

public class FollowListAdapter extends BaseRecyclerAdapter<FollowListInfo.FollowItemClass> {

    public FollowListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, FollowListInfo.FollowItemClass followList, int position) {
        ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_header), followList.head);
        holder.setText(R.id.tv_name, followList.name);
        holder.setText(R.id.tv_note, followList.note);
        UiUtils.hideView(followList.wealth_level, followList.gender, holder.getView(R.id.v_level_title));
    }

    @Override
    protected int getItemLayout(int position, FollowListInfo.FollowItemClass data) {
        // The same layout serves every row.
        return R.layout.item_follow_list;
    }
}
