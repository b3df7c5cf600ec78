/*
 * Binds each followed user in the header strip to an item_follow_header row, showing a circular
 * avatar from head and the name. BaseRecyclerAdapter calls convert for each item and getItemLayout
 * for the layout. The click listener set in convert decides between the user's live room and their
 * profile page.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.FollowNewInfo;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.activity.MyActivity;

/**
 * 关注/粉丝列表头部的在线用户：头像和昵称。在房间里的用户点击进入其所在房间，否则打开资料。
 */
public class FollowHeaderAdapter extends BaseRecyclerAdapter<FollowNewInfo> {

    /**
     * The activity goes to BaseRecyclerAdapter, and convert later uses it as activity to navigate.
     */
    public FollowHeaderAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, final FollowNewInfo item, int position) {
        ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_header), item.head);
        holder.setText(R.id.tv_name, item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero in_room_id is passed to Navigator.openLiveRoom. Zero falls through to
                // the profile, which is opened with uid and name extras.
                if (item.in_room_id != 0) {
                    Navigator.openLiveRoom(activity, item.in_room_id, 1);
                } else {
                    activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", item.uid).putExtra("name", item.name));
                }
            }
        });
    }

    @Override
    protected int getItemLayout(int position, FollowNewInfo item) {
        return R.layout.item_follow_header;
    }
}
