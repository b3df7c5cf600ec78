/*
 * Binds home live-room rows. A row shows a seat animation when seats are taken, the title, a room
 * number (suid if positive, otherwise uid), the viewer count, a lock icon, the cover, the medal
 * badge and an outlined tag drawn in tag_color. Tapping the title area opens the room.
 * setManageMode turns on a long press on the cover, which confirms and then sends a room admin
 * action; with it off, the long press is removed and disabled.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.HomeBaseInfo;
import com.qk.durian.view.activity.MyActivity;

public class HomeAdapter extends BaseRecyclerAdapter<HomeBaseInfo> {

    private boolean manageMode;

    public HomeAdapter(MyActivity activity) {
        super(activity);
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
    }

    @Override
    protected void convert(ViewHolder holder, final HomeBaseInfo info, int position) {

        ImageView iv = (ImageView) holder.getView(R.id.iv_anim);
        // The animation runs only when seat_num is positive, and the cast requires an
        // AnimationDrawable.
        if (info.seat_num > 0) {
            iv.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
            animationDrawable.start();
        } else {
            iv.setVisibility(View.GONE);
        }
        holder.setText(R.id.tv_title, info.title);
        // For example, suid 0 and uid 12345 shows "12345", while a positive suid is shown instead
        // of the uid.
        if (info.suid > 0) {
            holder.setText(R.id.tv_room, info.suid + "");
        } else {
            holder.setText(R.id.tv_room, info.uid + "");
        }
        holder.setText(R.id.tv_number, info.user_count + "");
        ImageView ivRoomPwd = (ImageView) holder.getView(R.id.iv_room_pwd);
        if (info.is_pwd) {
            ivRoomPwd.setVisibility(View.VISIBLE);
        } else {
            ivRoomPwd.setVisibility(View.GONE);
        }
        SimpleDraweeView ivHeader10 = (SimpleDraweeView) holder.getView(R.id.iv_header);
        ImageLoader.loadImage(ivHeader10, info.cover, DensityUtil.dp(5));

        SimpleDraweeView ivGoldBg = (SimpleDraweeView) holder.getView(R.id.iv_gold_bg);
        ImageView ivGoldBgMedal = (ImageView) holder.getView(R.id.iv_gold_bg_medal);
        // The medal badge is shown whenever medal_url is non-empty; only visibility depends on it
        // here.
        if (TextUtils.isEmpty(info.medal_url)) {
            ivGoldBgMedal.setVisibility(View.GONE);
        } else {
            ivGoldBgMedal.setVisibility(View.VISIBLE);
        }
        TextView ivLiveTag = (TextView) holder.getView(R.id.iv_live_tag);
        if (!TextUtils.isEmpty(info.tag)) {
            ivLiveTag.setVisibility(View.VISIBLE);

            GradientDrawable gd = new GradientDrawable();
            // A fully transparent fill leaves the stroke and the text to carry the tag color.
            gd.setColor(Color.parseColor("#00000000"));
            gd.setCornerRadius(DensityUtil.dp(2));
            // Integer division halves 1dp, so dp(1) of 3 gives a 1px stroke. If tag_color is null,
            // String.valueOf yields "null", which parseColor rejects with
            // IllegalArgumentException.
            gd.setStroke(DensityUtil.dp(1) / 2, Color.parseColor(String.valueOf(info.tag_color)));
            ivLiveTag.setBackground(gd);

            ivLiveTag.setTextColor(Color.parseColor(String.valueOf(info.tag_color)));
            ivLiveTag.setText(info.tag);
        } else {
            ivLiveTag.setVisibility(View.GONE);
        }
        // Only the title area opens the room; the cover is reserved for the manage-mode long
        // press.
        holder.setOnClickListener(R.id.v_home_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLiveRoom(activity, info.room_id, 1);
            }
        });
        if (manageMode) {
            ivHeader10.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ConfirmDialog(activity, true, "直播间管理", "确定要初始化该直播间的封面吗？", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new LoadTask(activity, "操作者...") {
                                @Override
                                protected Object doInBackground() {
                                    return BlackListApi.getInstance().superAction(info.room_id, 0, 8, "", 0, 0, "", "");
                                }

                                @Override
                                protected void onPostExecute(View v, Object result) {
                                    if (((boolean) result)) {
                                        ToastUtil.show("操作成功");
                                    }
                                }
                            };
                        }
                    }, true).show();
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        } else {
            // Rows are reused by the RecyclerView, so a row last bound in manage mode would
            // otherwise keep its long-press action.
            ivHeader10.setOnLongClickListener(null);
            ivHeader10.setLongClickable(false);
        }
    }


    @Override
    protected int getItemLayout(int position, HomeBaseInfo item) {
        return R.layout.item_home;
    }
}
