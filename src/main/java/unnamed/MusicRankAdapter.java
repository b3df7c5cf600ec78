package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.SoundRankInfo;
import com.qk.durian.module.home.musiccard.MusicCardActivity;
import com.qk.durian.module.home.musiccard.UserMusicCardActivity;
import com.qk.durian.module.me.ProfileActivity;
import com.qk.durian.view.activity.MyActivity;

/**
 * 声音榜第 2 名起的行（第 1 名在 MusicRankFragment 的头部）。type 1 为最受欢迎榜，先列玫瑰数；
 * 其他值为另一榜，先列拖鞋数，与头部一致。点击行打开声卡，点击头像打开资料。
 */
public class MusicRankAdapter extends BaseRecyclerAdapter<SoundRankInfo.SoundRankClass> {
    private int type;

    public MusicRankAdapter(MyActivity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, final SoundRankInfo.SoundRankClass item, int position) {
        // position 0 is the second place.
        holder.setText(R.id.tv_rank, "" + (position + 2));
        SimpleDraweeView headImage = (SimpleDraweeView) holder.getView(R.id.iv_music_head);
        ImageLoader.loadAvatar(headImage, item.head);
        holder.setText(R.id.tv_music_name, item.name);
        ((ImageView) holder.getView(R.id.iv_music_sex)).setImageResource(item.gender == 1 ? R.drawable.ic_white_boy : R.drawable.ic_white_gile);
        ImageView firstIcon = (ImageView) holder.getView(R.id.iv_music_first);
        ImageView twoIcon = (ImageView) holder.getView(R.id.iv_music_two);
        if (type == 1) {
            firstIcon.setImageResource(R.drawable.ic_rank_flower);
            twoIcon.setImageResource(R.drawable.ic_rank_xie);
            holder.setText(R.id.tv_music_first, "" + item.rose_num);
            holder.setText(R.id.tv_music_two, "" + item.slipper_num);
        } else {
            firstIcon.setImageResource(R.drawable.ic_rank_xie);
            twoIcon.setImageResource(R.drawable.ic_rank_flower);
            holder.setText(R.id.tv_music_first, "" + item.slipper_num);
            holder.setText(R.id.tv_music_two, "" + item.rose_num);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.uid == UserSession.getUid()) {
                    activity.openActivity(MusicCardActivity.class);
                } else {
                    activity.startActivity(new Intent(activity, UserMusicCardActivity.class).putExtra("from_uid", item.uid));
                }
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", item.uid).putExtra("name", item.name));
            }
        });
    }

    @Override
    protected int getItemLayout(int position, SoundRankInfo.SoundRankClass item) {
        return R.layout.item_music_rank;
    }
}
