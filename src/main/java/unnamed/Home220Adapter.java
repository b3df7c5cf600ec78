/*
 * Binds home-page live-room cards for a two-column grid. Each card is half the screen width, with
 * its body 15dp shorter, and is padded on one side by position parity. A card shows the cover,
 * viewer count, title and name, plus optional hot, medal, lock, friend, follow and tag markers.
 * Tapping the cover opens the room. When manageMode is true, a long press confirms and then sends
 * a room admin action through BlackListApi, with a toast on success.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.HomeBaseV220Info;
import com.qk.durian.view.activity.MyActivity;

public class Home220Adapter extends BaseRecyclerAdapter<HomeBaseV220Info> {

    private boolean manageMode;
    private int itemWidth, itemHeight;

    public Home220Adapter(MyActivity activity) {
        super(activity);
        // For example, with screenWidth 1080 each card is 540 wide and its body is 540 minus
        // dp(15) tall.
        itemWidth = DensityUtil.screenWidth / 2;
        itemHeight = itemWidth - DensityUtil.dp(15);
    }

    @Override
    protected void convert(ViewHolder holder, final HomeBaseV220Info info, int position) {
        SimpleDraweeView ivMedal = (SimpleDraweeView) holder.getView(R.id.iv_medal);
        View vBody = holder.getView(R.id.v_body);
        vBody.getLayoutParams().width = itemWidth;
        // Even positions get 5dp on the left and odd positions 5dp on the right. For example,
        // position 3 gets right padding only.
        vBody.setPadding(position % 2 == 0 ? DensityUtil.dp(5) : 0, 0, position % 2 == 0 ? 0 : DensityUtil.dp(5), 0);
        ImageView ivWhiteAnim = (ImageView) holder.getView(R.id.iv_white_anim);
        // The cast requires the view's drawable to be an AnimationDrawable, and start runs on
        // every bind.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivWhiteAnim.getDrawable();
        animationDrawable.start();
        LinearLayout vItemBase = (LinearLayout) holder.getView(R.id.v_item_base);
        vItemBase.getLayoutParams().height = itemHeight;
        final SimpleDraweeView ivHead = (SimpleDraweeView) holder.getView(R.id.iv_head);
        ImageLoader.loadImage(ivHead, info.cover, DensityUtil.dp(5));
        final View icFollow = holder.getView(R.id.ic_follow);
        final View tvFriend = holder.getView(R.id.tv_friend);
        holder.getView(R.id.tv_hot).setVisibility(info.is_hot ? View.VISIBLE : View.GONE);
        // Hot rooms never show the medal, and an empty medal_url also hides it.
        if (info.is_hot || TextUtils.isEmpty(info.medal_url)) {
            ivMedal.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(ivMedal, info.medal_url);
            ivMedal.setVisibility(View.VISIBLE);
        }
        holder.getView(R.id.v_locked).setVisibility(info.is_pwd ? View.VISIBLE : View.GONE);
        // A friend label takes priority; the follow icon shows only for non-friends whose is_flw
        // equals 2.
        if (info.is_friend) {
            tvFriend.setVisibility(View.VISIBLE);
            icFollow.setVisibility(View.GONE);
        } else {
            tvFriend.setVisibility(View.GONE);
            if (info.is_flw == 2) {
                icFollow.setVisibility(View.VISIBLE);
            } else {
                icFollow.setVisibility(View.GONE);
            }
        }
        holder.setText(R.id.tv_point, info.user_count + "人");
        holder.setText(R.id.tv_title, info.title);
        holder.setText(R.id.tv_name, info.name);
        TextView ivTag = (TextView) holder.getView(R.id.tv_tag);
        // A tag needs both text and a color. Color.parseColor throws IllegalArgumentException for
        // a color string it cannot parse.
        if (!TextUtils.isEmpty(info.tag) && !TextUtils.isEmpty(info.tag_color)) {
            ivTag.setText(info.tag);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(info.tag_color));
            drawable.setCornerRadius(DensityUtil.dp(3));
            ivTag.setBackground(drawable);
            ivTag.setVisibility(View.VISIBLE);
        } else {
            ivTag.setVisibility(View.GONE);
        }
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openLiveRoom(activity, info.room_id, 1);
            }
        });
        // The long-press action is attached only while manageMode is true.
        if (manageMode) {
            ivHead.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ConfirmDialog(activity, true, "直播间管理", "确定要初始化该直播间的封面吗？", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The admin request runs inside a LoadTask with a progress message.
                            // The result is cast to boolean, and only success is reported.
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
                    // Returning true consumes the long press, so the cover's click handler does
                    // not also fire.
                    return true;
                }
            });
        }
    }

    @Override
    protected int getItemLayout(int position, HomeBaseV220Info item) {
        // Every position uses the same layout.
        return R.layout.item_home220;
    }
}
