/*
 * Shows backpack items in a RecyclerView. Each row draws its picture, an expired or in-use badge,
 * a new marker and a use or stop-using button. Pressing the button picks a UserDataManager call
 * from the item's ids: useSuid for a nonzero suid, otherwise chooseBubble for a nonzero bubble_id,
 * useOrnaments for a nonzero ornaments_id and useEffect for the rest. The second argument is 0 to
 * stop using an item whose status is 1 and 1 to start using it. Each call runs in a LoadTask, and
 * afterwards the adapter reports a type code to the OnStatusChangeListener given to the
 * constructor.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BackPackInfo;
import com.qk.durian.view.activity.MyActivity;

public class BackPackAdapter extends BaseRecyclerAdapter<BackPackInfo.PackClass> {

    /**
     * Width in pixels forced onto each row's background image: a third of the screen width after
     * 60dp is taken off, computed once in the constructor.
     */
    private int itemWidth;
    /**
     * Receives the type codes listed on OnStatusChangeListener after a use or stop-using request.
     */
    private OnStatusChangeListener statusListener;

    public BackPackAdapter(MyActivity activity, OnStatusChangeListener statusListener) {
        super(activity);

        int screenWidth = DensityUtil.screenWidth;
        int h = screenWidth - DensityUtil.dp(60);
        // Integer division drops the remainder; for example a 1080-pixel screen where dp(60) is
        // 180 gives 900 / 3 = 300 pixels.
        itemWidth = h / 3;

        this.statusListener = statusListener;
    }

    @Override
    protected void convert(ViewHolder holder, final BackPackInfo.PackClass pack, int position) {
        SimpleDraweeView back_img = (SimpleDraweeView) holder.getView(R.id.iv_back_img);
        back_img.getLayoutParams().width = itemWidth;
        SimpleDraweeView iv_ornaments_head = (SimpleDraweeView) holder.getView(R.id.iv_ornaments_head);
        // Items that are neither ornaments nor bubbles draw their background in the main image,
        // with dp(5) as an extra argument, and hide the overlay; other items show the background
        // in iv_ornaments_head instead and leave back_img unloaded.
        if (pack.ornaments_id == 0 && pack.bubble_id == 0) {
            ImageLoader.loadImage(back_img, pack.background, DensityUtil.dp(5));
            iv_ornaments_head.setVisibility(View.GONE);
        } else {
            iv_ornaments_head.setVisibility(View.VISIBLE);
            // The view's tag remembers the last background value loaded into it, so rebinding a
            // row with the same item skips a reload, while a recycled view showing a different
            // item loads the new one.
            if (iv_ornaments_head.getTag() == null || !iv_ornaments_head.getTag().equals(pack.background)) {
                iv_ornaments_head.setTag(pack.background);
                ImageLoader.loadImage(iv_ornaments_head, pack.background);
            }
        }
        final TextView tv_user = (TextView) holder.getView(R.id.tv_user);
        ImageView bag_status = (ImageView) holder.getView(R.id.iv_bag_status);

        // Status 0 shows the time-over badge and a grey button; the click handler below ignores
        // presses for this status, though the button is not disabled.
        if (pack.status == 0) {
            bag_status.setVisibility(View.VISIBLE);
            bag_status.setImageResource(R.drawable.ic_liang_time_over);
            tv_user.setBackgroundResource(R.drawable.shape_gray_round5);
            tv_user.setText("使用");
            tv_user.setTextColor(Color.parseColor("#999999"));
        } else if (pack.status == 1) {
            bag_status.setImageResource(R.drawable.ic_liang_using);
            bag_status.setVisibility(View.VISIBLE);
            tv_user.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            tv_user.setText("不使用");
            tv_user.setTextColor(Color.parseColor("#99ffffff"));
        } else {
            bag_status.setVisibility(View.GONE);
            tv_user.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            tv_user.setText("使用");
            tv_user.setTextColor(Color.parseColor("#ffffff"));
        }
        View v_pag_new = holder.getView(R.id.v_pag_new);
        if (pack.is_new == 1) {
            v_pag_new.setVisibility(View.VISIBLE);
        } else {
            v_pag_new.setVisibility(View.GONE);
        }
        // Items with a nonzero suid show that number as their name; e.g. suid 8888 shows 8888
        // rather than pack.name.
        holder.setText(R.id.tv_name, pack.suid == 0 ? pack.name : pack.suid + "");
        holder.setText(R.id.tv_time_over, "有效时间: " + pack.active_time);
        holder.setOnClickListener(R.id.tv_user, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presses on status-0 items are ignored.
                if (pack.status == 0) {
                    return;
                }
                // 如果是装备类
                if (pack.suid == 0) {
                    // 不是气泡类道具
                    if (pack.bubble_id == 0) {
                        // 不是头像挂饰类道具
                        if (pack.ornaments_id == 0) {
                            // Neither bubble nor ornament: goes to useEffect with the item's id.
                            toggleOrnaments(false, pack);
                        } else {
                            toggleOrnaments(true, pack);
                        }
                    } else {
                        toggleBubble(pack);
                    }
                    // 如果是靓号类
                } else {
                    // 当前正在使用
                    if (pack.status == 1) {
                        // Stopping an in-use suid runs without confirmation and reports type 1
                        // whatever useSuid returns, since onPostExecute does not read its result.
                        new LoadTask(activity, true) {
                            @Override
                            protected Object doInBackground() {
                                return UserDataManager.getInstance().useSuid(pack.suid, 0);
                            }

                            @Override
                            protected void onPostExecute(View contentView, Object object) {
                                // 更新状态
                                if (statusListener != null) {
                                    statusListener.onStatusChanged(1);
                                }
                            }
                        };
                    } else {
                        // Switching to another suid asks for confirmation first; useSuid(suid, 1)
                        // runs only after the dialog's confirm button is pressed.
                        new ConfirmDialog(activity, true, true, "提示", "确认更换靓号？", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new LoadTask(activity, true) {
                                    @Override
                                    protected Object doInBackground() {
                                        return UserDataManager.getInstance().useSuid(pack.suid, 1);
                                    }

                                    @Override
                                    protected void onPostExecute(View contentView, Object object) {
                                        // 更新状态
                                        // 更新当前页面
                                        if (statusListener != null) {
                                            statusListener.onStatusChanged(1);
                                        }
                                    }
                                };
                            }
                        }, true).show();
                    }
                }
            }
        });
    }

    /**
     * The second argument is 0 for an item with status 1 and 1 otherwise, matching the useSuid
     * and chooseBubble calls. Ornaments go to useOrnaments by ornaments_id, and other items go to
     * useEffect by id.
     */
    public void toggleOrnaments(final boolean isOrnaments, final BackPackInfo.PackClass pack) {
        new LoadTask(activity, true) {
            @Override
            protected Object doInBackground() {
                // Whatever the UserDataManager call returns is passed to onPostExecute as object.
                if (isOrnaments) {
                    if (pack.status == 1) {
                        return UserDataManager.getInstance().useOrnaments(pack.ornaments_id, 0);
                    } else {
                        return UserDataManager.getInstance().useOrnaments(pack.ornaments_id, 1);
                    }
                } else {
                    if (pack.status == 1) {
                        return UserDataManager.getInstance().useEffect(pack.id, 0);
                    } else {
                        return UserDataManager.getInstance().useEffect(pack.id, 1);
                    }
                }
            }

            @Override
            protected void onPostExecute(View contentView, Object object) {
                // 更新状态
                boolean isSuccess = (boolean) object;
                // The cast needs the background call to have returned a Boolean; a false result
                // sends nothing to the listener.
                if (isSuccess) {
                    // 更新当前页面
                    if (isOrnaments) {
                        if (statusListener != null) {
                            statusListener.onStatusChanged(3);
                        }
                    } else {
                        if (statusListener != null) {
                            statusListener.onStatusChanged(2);
                        }
                    }
                }
            }
        };
    }

    /**
     * Switches the bubble off when the item's status is 1 and on otherwise, reporting type 4 to
     * the listener only when chooseBubble returns true.
     */
    public void toggleBubble(final BackPackInfo.PackClass pack) {
        new LoadTask(activity, true) {
            @Override
            protected Object doInBackground() {
                if (pack.status == 1) {
                    return UserDataManager.getInstance().chooseBubble(pack.bubble_id, 0);
                } else {
                    return UserDataManager.getInstance().chooseBubble(pack.bubble_id, 1);
                }
            }

            @Override
            protected void onPostExecute(View contentView, Object object) {
                // 更新状态
                boolean isSuccess = (boolean) object;
                if (isSuccess) {
                    // 更新当前页面
                    statusListener.onStatusChanged(4);
                }
            }
        };
    }

    @Override
    protected int getItemLayout(int position, BackPackInfo.PackClass data) {
        // Every row uses the same layout whatever its position or data.
        return R.layout.item_me_liang;
    }


    /**
     * Codes sent by this adapter: 1 after a suid change, 2 after useEffect, 3 after useOrnaments, 4
     * after chooseBubble.
     */
    public interface OnStatusChangeListener {
        void onStatusChanged(int type);
    }
}
