/*
 * Binds search results into rows with avatar, name, display ID, gender and wealth and charm level
 * badges, each row opening that user's live room on tap. BaseRecyclerAdapter calls convert for
 * each row and getItemLayout for its layout.
 */
package unnamed;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.SearchUserInfo;
import com.qk.durian.view.activity.MyActivity;

public class SearchUserAdapter extends BaseRecyclerAdapter<SearchUserInfo.UserInfoList> {

    public SearchUserAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, final SearchUserInfo.UserInfoList item, int index) {
        ImageLoader.loadImage((SimpleDraweeView) holder.getView(R.id.iv_head), item.head);
        holder.setText(R.id.tv_name, item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row opens the user's live room.
                Navigator.openLiveRoom(activity, item.uid, 1);
            }
        });

        View wealthLevel = holder.getView(R.id.v_wealth_level);
        View charmLevel = holder.getView(R.id.v_charm_level);
        View levelTitle = holder.getView(R.id.v_level_title);

        // The display ID prefers suid and falls back to uid when suid is 0, e.g. suid 0 and uid
        // 123 shows "ID: 123".
        if (item.suid != 0) {
            holder.setText(R.id.tv_user_uid, "ID: " + item.suid);
        } else {
            holder.setText(R.id.tv_user_uid, "ID: " + item.uid);
        }

        UiUtils.setSexBackground(item.gender, holder.getView(R.id.iv_user_sex));
        UiUtils.setWealthLevel(item.wealth_level, wealthLevel);
        UiUtils.setCharmLevel(item.charm_level, charmLevel);
        // Passes the wealth level and gender together with the level title view to
        // UiUtils.hideView.
        UiUtils.hideView(item.wealth_level, item.gender, levelTitle);
    }

    @Override
    protected int getItemLayout(int index, SearchUserInfo.UserInfoList item) {
        // Every row uses the same layout whatever its index or item.
        return R.layout.item_search_user;
    }
}
