/*
 * Binds the rows of the A-Z follow list, which IndexStickyView.IndexAdapter keeps and serves
 * through getItem. Rows reuse BaseRecyclerAdapter.ViewHolder, so the same getView and setText
 * helpers as the header adapter apply. onCreateViewHolder inflates item_follow_new.
 * onBindViewHolder fills the avatar, name and level view, then sets the click to the profile.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.FollowNewInfo;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.stickpage.IndexStickyView;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

/**
 * 关注/粉丝列表（按昵称 A-Z 排列）的行：头像和昵称。点击打开该用户资料。
 */
public class FollowListAdapter2 extends IndexStickyView.IndexAdapter<FollowNewInfo> {
    private MyActivity activity;

    public FollowListAdapter2(List<FollowNewInfo> list, MyActivity activity) {
        super(list);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new BaseRecyclerAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_follow_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder above is the only place these holders are
        // made.
        BaseRecyclerAdapter.ViewHolder holder = (BaseRecyclerAdapter.ViewHolder) viewHolder;
        final FollowNewInfo item = getItem(position);
        ImageLoader.loadAvatar((SimpleDraweeView) holder.getView(R.id.iv_header), item.head);
        holder.setText(R.id.tv_name, item.name);
        UiUtils.hideView(item.wealth_level, item.gender, holder.getView(R.id.v_level_title));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile with the same uid and name extras as the header adapter's
                // fallback case.
                activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", item.uid).putExtra("name", item.name));
            }
        });
    }
}
