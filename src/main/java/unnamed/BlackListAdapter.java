/*
 * Binds each blocked user to an item_blacklist row: the avatar loaded from head, the name, and tms
 * formatted by TimeUtils.formatTime.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BlackListInfo;
import com.qk.durian.view.activity.MyActivity;

public class BlackListAdapter extends BaseRecyclerAdapter<BlackListInfo.BlackItemClass> {

    public BlackListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, BlackListInfo.BlackItemClass blacklist, int position) {
        ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_black_list), blacklist.head);
        holder.setText(R.id.iv_black_name, blacklist.name);
        holder.setText(R.id.tv_black_time, TimeUtils.formatTime(blacklist.tms));
    }

    @Override
    protected int getItemLayout(int position, BlackListInfo.BlackItemClass data) {
        // Every row uses item_blacklist regardless of position.
        return R.layout.item_blacklist;
    }
}
