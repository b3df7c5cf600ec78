/*
 * Binds each row of a ranking list. The first three positions get medal art, a side icon and a
 * tinted row background, and later rows get a plain number. rankType decides whether the badge and
 * count come from wealth level and gold or from charm level and point. A tap anywhere on the row
 * opens that user's profile.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveRankInfo;
import com.qk.durian.view.activity.MyActivity;

import java.text.DecimalFormat;

/**
 * Binds one rank row. rankType 1 (the devote tab) shows the wealth level and gold, and any other
 * value (0, the charm tab) shows the charm level and point.
 */
public class LiveRankAdapter extends BaseRecyclerAdapter<LiveRankInfo.LiveRankClass> {
    /**
     * Indexed by position for the first three rows only, so both arrays need exactly three entries
     * to match the position < 3 test in convert.
     */
    private int[] liveRankIcons = {R.drawable.ic_live_rank_1, R.drawable.ic_live_rank_2, R.drawable.ic_live_rank_3};
    private int[] rankSideIcons = {R.drawable.ic_rank_right1, R.drawable.ic_rank_right2, R.drawable.ic_rank_right3};
    private int rankType;
    private DecimalFormat decimalFormat;

    public LiveRankAdapter(MyActivity MyActivity, int rankType) {
        super(MyActivity);
        this.rankType = rankType;
        // The "0.00" pattern always prints two decimals; it formats counts of 10000 or more after
        // they are divided by 10000.
        decimalFormat = new DecimalFormat("0.00");
    }

    protected void convert(BaseRecyclerAdapter.ViewHolder holder, final LiveRankInfo.LiveRankClass info, int position) {
        // A new holder is filled from the recycled row's views on each bind, and nothing is cached
        // between calls.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rankText = (TextView) holder.getView(R.id.tv_rank);
        viewHolder.avatar = (SimpleDraweeView) holder.getView(R.id.iv_head);
        viewHolder.headerImage = (ImageView) holder.getView(R.id.iv_header_image);
        viewHolder.nameText = (TextView) holder.getView(R.id.tv_name);
        viewHolder.levelView = holder.getView(R.id.v_level);
        viewHolder.charmView = holder.getView(R.id.v_live_charm);
        viewHolder.countText = (TextView) holder.getView(R.id.tv_count);
        viewHolder.lineView = holder.getView(R.id.v_line);
        // Caps the name width at the screen width less 220dp, so a long name cannot take more than
        // that share of the row.
        viewHolder.nameText.setMaxWidth(DensityUtil.screenWidth - DensityUtil.dp(220));
        View view = holder.getView(R.id.v_rank_all);
        // Rows are recycled, so the else branch must undo everything this branch sets: the tint,
        // the side icon, the medal background and the empty rank text.
        if (position < 3) {
            viewHolder.rankText.setBackgroundResource(liveRankIcons[position]);
            viewHolder.rankText.setText("");
            viewHolder.headerImage.setVisibility(View.VISIBLE);
            viewHolder.headerImage.setImageResource(rankSideIcons[position]);
            switch (position) {
                case 0:
                    // Translucent white whose alpha drops from first to third place, so the top
                    // row is the brightest.
                    view.setBackgroundColor(Color.parseColor("#4dFFFFFF"));
                    break;
                case 1:
                    view.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                    break;
                case 2:
                    view.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                    break;
                default:
                    break;
            }
        } else {
            view.setBackgroundColor(0);
            viewHolder.headerImage.setVisibility(View.GONE);
            viewHolder.rankText.setBackgroundResource(0);
            // Positions are zero-based, so position 3 shows "4".
            viewHolder.rankText.setText(Integer.toString(position + 1));
            viewHolder.avatar.setBackgroundResource(0);
        }

        ImageLoader.loadImage(viewHolder.avatar, info.head);
        viewHolder.nameText.setText(info.name);
        if (rankType == 1) {
            UiUtils.setWealthLevel(info.wealth_level, viewHolder.levelView);
            // Counts of 10000 or more are shown in units of ten thousand with a "w" suffix: gold
            // 25000 becomes 2.5 and prints as "2.50w", while 9999 prints as it is.
            if (info.gold >= 10000) {
                String text = decimalFormat.format(info.gold / 10000f);
                viewHolder.countText.setText("贡献值: " + text + "w");
            } else {
                viewHolder.countText.setText(String.valueOf("贡献值: " + info.gold));
            }

            // Both badge views are toggled on every bind, because a recycled row may have shown
            // the other rank type.
            viewHolder.levelView.setVisibility(View.VISIBLE);
            viewHolder.charmView.setVisibility(View.GONE);
        } else {
            if (info.point >= 10000) {
                String text = decimalFormat.format(info.point / 10000f);
                viewHolder.countText.setText("香气值: " + text + "w");
            } else {
                viewHolder.countText.setText(String.valueOf("香气值: " + info.point));
            }

            UiUtils.setCharmLevel(info.charm_level, viewHolder.charmView);

            viewHolder.levelView.setVisibility(View.GONE);
            viewHolder.charmView.setVisibility(View.VISIBLE);
        }

        // 跳转到个人主页面
        holder.setOnClickListener(R.id.v_rank_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid and name come from the final info captured for this bind, so each row's
                // listener opens its own user.
                Navigator.openProfile(activity, info.uid, info.name);
            }
        });
    }

    /**
     * Every item uses the same layout whatever the viewType.
     */
    protected int getItemLayout(int viewType, LiveRankInfo.LiveRankClass info) {
        return R.layout.item_live_fun_rank;
    }

    static class ViewHolder {
        TextView rankText;
        SimpleDraweeView avatar;
        TextView nameText;
        View levelView;
        View charmView;
        TextView countText;
        View lineView;
        ImageView headerImage;

        /**
         * The constructor is private, so holders are only built inside convert.
         */
        private ViewHolder() {}
    }
}
