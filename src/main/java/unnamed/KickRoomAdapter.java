/*
 * Renders a list of BaseUserInfo2 with one row layout whatever the viewType. Each row loads the
 * item's head image into iv_head and its name into tv_name.
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class KickRoomAdapter extends BaseRecyclerAdapter<BaseUserInfo2> {

    public KickRoomAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected int getItemLayout(int viewType, BaseUserInfo2 item) {
        return R.layout.item_live_kick_room;
    }

    @Override
    protected void convert(ViewHolder holder, BaseUserInfo2 item, int position) {
        ImageLoader.loadImage((SimpleDraweeView) holder.getView(R.id.iv_head), item.head);
        holder.setText(R.id.tv_name, item.name);
    }
}
