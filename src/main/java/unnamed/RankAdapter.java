/*
 * Binds ranking rows into item_rank_list, with rankType choosing which fields and badges each row
 * shows. Types 1 and 2 show the gap to the entry above, an ID and a live-room button, plus a charm
 * or a wealth level. Type 3 shows the name in the room-name view, with no level badges. Type 4
 * shows the gift, its count and a wealth level. A live-room tap checks in a LoadTask whether the
 * room is still live: if so it opens the room, and if not it clears in_room_id and rebinds the
 * list.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.RankItemClass;
import com.qk.durian.view.activity.MyActivity;

public class RankAdapter extends BaseRecyclerAdapter<RankItemClass> {
    /**
     * Read on every bind, so changing it affects rows bound afterwards.
     */
    public int rankType;

    public RankAdapter(MyActivity activity, int type) {
        super(activity);
        this.rankType = type;
    }

    @Override
    protected void convert(ViewHolder holder, final RankItemClass item, int position) {
        SimpleDraweeView iv_rank_header = (SimpleDraweeView) holder.getView(R.id.iv_rank_header);
        ImageLoader.loadAvatar(iv_rank_header, item.head);
        final TextView tv_rank_room_name = (TextView) holder.getView(R.id.tv_rank_room_name);
        TextView tv_rank_name = (TextView) holder.getView(R.id.tv_rank_name);
        // The shown rank starts at 4: position 0 reads "4" and position 5 reads "9".
        holder.setText(R.id.tv_rank_type, "" + (position + 4));
        ImageView iv_rank_number = (ImageView) holder.getView(R.id.iv_rank_number);
        ImageView iv_header_image = (ImageView) holder.getView(R.id.iv_header_image);
        View v_k_look_live = holder.getView(R.id.v_look_live);
        TextView tv_point = (TextView) holder.getView(R.id.tv_point);
        TextView tv_rank_number = (TextView) holder.getView(R.id.tv_rank_number);

        TextView tv_room_point = (TextView) holder.getView(R.id.tv_room_point);
        View v_wealth_level = holder.getView(R.id.v_wealth_level);
        View v_charm_level = holder.getView(R.id.v_charm_level);
        ImageView ic_k_look_live = (ImageView) holder.getView(R.id.iv_anim);
        switch (rankType) {
            case 1:
                tv_room_point.setText("" + item.pre_delta);
                tv_point.setText("距前一名: ");
                // A suid of 0 falls back to uid. Type 3 tests suid > 0 instead, so a negative suid
                // shows uid there but suid here.
                if (item.suid == 0) {
                    tv_rank_number.setText("ID " + item.uid);
                } else {
                    tv_rank_number.setText("ID " + item.suid);
                }

                // A non-zero in_room_id shows the live button. The listener is set again on each
                // bind, so it always captures this row's item.
                if (item.in_room_id != 0) {
                    v_k_look_live.setVisibility(View.VISIBLE);
                    v_k_look_live.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看直播间
                            new LoadTask(activity, false) {

                                @Override
                                protected Object doInBackground() {
                                    return NameplateManager.getInstance().isOnline(item.in_room_id);
                                }

                                @Override
                                protected void onPostExecute(View view, Object result) {
                                    // isOnline's result comes back as an Object and is unboxed to
                                    // boolean here.
                                    if ((boolean) result) {
                                        Navigator.openLiveRoom(activity, item.in_room_id, 1);
                                    } else {
                                        ToastUtil.show("该直播已结束");
                                        // Zeroing in_room_id and then rebinding sends this row to
                                        // the else branch, which hides the live button.
                                        item.in_room_id = 0;
                                        notifyDataChanged();
                                    }

                                }
                            };
                        }
                    });
                    // Expects iv_anim to hold an AnimationDrawable; the animation is started again
                    // on each bind that shows the button.
                    AnimationDrawable lookLiveanim = (AnimationDrawable) ic_k_look_live.getDrawable();
                    lookLiveanim.start();
                } else {
                    v_k_look_live.setVisibility(View.GONE);
                }
                tv_rank_name.setText(item.name);
                UiUtils.setCharmLevel(item.level, v_charm_level);
                // Type 1 hides the wealth badge and type 2 hides the charm badge, so a recycled
                // row does not keep a badge from an earlier bind.
                v_wealth_level.setVisibility(View.GONE);
                break;
            case 2:
                tv_room_point.setText("" + item.pre_delta);

                if (item.suid == 0) {
                    tv_rank_number.setText("ID " + item.uid);
                } else {
                    tv_rank_number.setText("ID " + item.suid);
                }
                tv_point.setText("距前一名: ");
                if (item.in_room_id != 0) {
                    v_k_look_live.setVisibility(View.VISIBLE);
                    v_k_look_live.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看直播间
                            new LoadTask(activity, false) {

                                @Override
                                protected Object doInBackground() {
                                    return NameplateManager.getInstance().isOnline(item.in_room_id);
                                }

                                @Override
                                protected void onPostExecute(View view, Object result) {
                                    if ((boolean) result) {
                                        Navigator.openLiveRoom(activity, item.in_room_id, 1);
                                    } else {
                                        ToastUtil.show("该直播已结束");
                                        item.in_room_id = 0;
                                        notifyDataChanged();
                                    }

                                }
                            };
                        }
                    });
                    AnimationDrawable lookLiveanim = (AnimationDrawable) ic_k_look_live.getDrawable();
                    lookLiveanim.start();
                } else {
                    v_k_look_live.setVisibility(View.GONE);
                }
                tv_rank_name.setText(item.name);
                UiUtils.setWealthLevel(item.level, v_wealth_level);
                v_charm_level.setVisibility(View.GONE);
                break;
            case 3:
                tv_point.setText("距前一名: ");
                if (item.suid > 0) {
                    tv_rank_number.setText("ID " + item.suid);
                } else {
                    tv_rank_number.setText("ID " + item.uid);
                }
                tv_room_point.setText("" + item.pre_delta);
                // Type 3 writes the name into tv_rank_room_name and leaves tv_rank_name unset in
                // this branch.
                tv_rank_room_name.setVisibility(View.VISIBLE);
                tv_rank_room_name.setText(item.name);
                v_k_look_live.setVisibility(View.GONE);
                v_wealth_level.setVisibility(View.GONE);
                v_charm_level.setVisibility(View.GONE);
                break;
        }
        View v_rank_bg = holder.getView(R.id.v_rank_bg);
        TextView tv_gift_name = (TextView) holder.getView(R.id.tv_gift_name);
        SimpleDraweeView iv_gift_p = (SimpleDraweeView) holder.getView(R.id.iv_gift_p);
        TextView tv_gift_count = (TextView) holder.getView(R.id.tv_gift_count);
        View v_gift = holder.getView(R.id.v_gift);
        // Every type except 4 gets a tinted background on the current user's own row and white on
        // the others, and its gift views are hidden.
        if (rankType != 4) {
            if (item.uid == UserSession.getUid()) {
                v_rank_bg.setBackgroundColor(Color.parseColor("#f9f2ff"));
            } else {
                v_rank_bg.setBackgroundColor(Color.WHITE);
            }
            tv_gift_name.setVisibility(View.GONE);
            v_gift.setVisibility(View.GONE);
        } else {
            // Type 4 matches no case in the switch above, so its name and wealth level are set
            // here instead.
            tv_gift_name.setText(item.gift_name + "之王");
            tv_gift_name.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(iv_gift_p, item.gift_icon);
            // Counts below 10000 are shown as they are, and larger counts in units of 10000 with
            // one decimal. For example, 9999 shows "x9999" and 12345 shows "x1.2w". String.format
            // uses the default locale, so the decimal mark can differ.
            if (item.giftCount < 10000) {
                tv_gift_count.setText("x" + item.giftCount);
            } else {
                double w = (double) item.giftCount / 10000;
                tv_gift_count.setText("x" + String.format("%.1f", w) + "w");
            }
            v_gift.setVisibility(View.VISIBLE);
            tv_rank_name.setText(item.name);
            UiUtils.setWealthLevel(item.level, v_wealth_level);
            v_charm_level.setVisibility(View.GONE);
        }
        // Whatever the rank type, a tap on the avatar opens that user's profile.
        iv_rank_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(activity, item.uid, item.name);
            }
        });
    }

    @Override
    protected int getItemLayout(int viewType, RankItemClass data) {
        return R.layout.item_rank_list;
    }
}
