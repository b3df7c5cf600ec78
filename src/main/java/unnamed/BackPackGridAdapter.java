/*
 * Grid adapter for backpack items. Each cell uses the same layout and status styling as
 * BackPackAdapter, but through a BaseAdapter with a hand-made view holder. setItems stores the
 * list and redraws, and getCount and getItem treat a null list as empty. The constructor's mode
 * picks what the cell button does: mode 3 sends the item to useOrnaments and any other mode to
 * chooseBubble. Each request runs in a LoadTask and, on success, reports type 3 to the listener
 * and stores the item's background in UserDataManager.ornaments.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.BackPackInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

public class BackPackGridAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; null until setItems is called.
     */
    private List<BackPackInfo.PackClass> items;
    private MyActivity context;
    private OnStatusChangeListener statusListener;

    private int itemWidth;
    /**
     * Chooses the button action: 3 for ornaments, anything else for bubbles.
     */
    private int mode;

    public BackPackGridAdapter(MyActivity context, OnStatusChangeListener statusListener, int mode) {
        this.context = context;
        this.statusListener = statusListener;
        this.mode = mode;

        int screenWidth = DensityUtil.screenWidth;
        int h = screenWidth - DensityUtil.dp(60);
        // A third of the screen width after 60dp is removed, using integer division; it is applied
        // only when a cell view is first inflated.
        itemWidth = h / 3;
    }

    public void setItems(List<BackPackInfo.PackClass> items) {
        this.items = items;
        // Tells the grid to rebuild its cells from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (items != null) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so ids follow list order rather than the items.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled convertView already carries its holder in its tag, so inflation and
        // findViewById run only once per cell view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me_liang, parent, false);
            holder = new ViewHolder();
            holder.ivBackImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_back_img);
            holder.ivBackImg.getLayoutParams().width = itemWidth;
            holder.ivOrnamentsHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_ornaments_head);
            holder.tvUser = (TextView) convertView.findViewById(R.id.tv_user);
            holder.ivBagStatus = (ImageView) convertView.findViewById(R.id.iv_bag_status);
            holder.vPagNew = convertView.findViewById(R.id.v_pag_new);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTimeOver = (TextView) convertView.findViewById(R.id.tv_time_over);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // items must be non-null here; the grid only asks for positions below getCount.
        final BackPackInfo.PackClass pack = items.get(position);
        // Unlike BackPackAdapter, only ornaments_id decides between the overlay and the main
        // image; a bubble with ornaments_id 0 loads its background into the main image.
        if (pack.ornaments_id != 0) {
            holder.ivOrnamentsHead.setVisibility(View.VISIBLE);
            // The tag holds the last background loaded into the overlay, skipping a reload when a
            // cell is rebound with the same value.
            if (holder.ivOrnamentsHead.getTag() == null || !holder.ivOrnamentsHead.getTag().equals(pack.background)) {
                holder.ivOrnamentsHead.setTag(pack.background);
                ImageLoader.loadImage(holder.ivOrnamentsHead, pack.background);
            }
        } else {
            ImageLoader.loadImage(holder.ivBackImg, pack.background, DensityUtil.dp(5));
            holder.ivOrnamentsHead.setVisibility(View.GONE);
        }

        if (pack.status == 0) {
            holder.ivBagStatus.setVisibility(View.VISIBLE);
            holder.ivBagStatus.setImageResource(R.drawable.ic_liang_time_over);
            holder.tvUser.setBackgroundResource(R.drawable.shape_gray_round5);
            // Disabling the button keeps status-0 items from reaching the click handler, which
            // does not check status itself.
            holder.tvUser.setEnabled(false);
            holder.tvUser.setText("使用");
            holder.tvUser.setTextColor(Color.parseColor("#999999"));
        } else if (pack.status == 1) {
            holder.ivBagStatus.setImageResource(R.drawable.ic_liang_using);
            holder.ivBagStatus.setVisibility(View.VISIBLE);
            holder.tvUser.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            holder.tvUser.setEnabled(true);
            holder.tvUser.setText("不使用");
            holder.tvUser.setTextColor(Color.parseColor("#99ffffff"));
        } else {
            holder.ivBagStatus.setVisibility(View.GONE);
            holder.tvUser.setBackgroundResource(R.drawable.shape_purple_bian_round5);
            holder.tvUser.setEnabled(true);
            holder.tvUser.setText("使用");
            holder.tvUser.setTextColor(Color.parseColor("#ffffff"));
        }
        if (pack.is_new == 1) {
            holder.vPagNew.setVisibility(View.VISIBLE);
        } else {
            holder.vPagNew.setVisibility(View.GONE);
        }

        // Always shows the name, even for items where BackPackAdapter would show the suid.
        holder.tvName.setText(pack.name);
        holder.tvTimeOver.setText("有效时间: " + pack.active_time);

        // A new listener is set on each bind so the press acts on this position's pack, not on the
        // item a recycled cell showed before.
        holder.tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 3) {
                    useOrnaments(pack);
                } else {
                    useBubble(pack);
                }
            }
        });

        return convertView;
    }

    /**
     * Sends 0 to stop using an item with status 1 and 1 to start using any other.
     */
    public void useOrnaments(final BackPackInfo.PackClass pack) {
        new LoadTask(context, true) {
            @Override
            protected Object doInBackground() {
                if (pack.status == 1) {
                    return UserDataManager.getInstance().useOrnaments(pack.ornaments_id, 0);
                } else {
                    return UserDataManager.getInstance().useOrnaments(pack.ornaments_id, 1);
                }
            }

            @Override
            protected void onPostExecute(View v, Object o) {
                boolean isSuccess = (boolean) o;
                if (isSuccess) {
                    // Code 3 reaches the listener before the background is stored in the static
                    // UserDataManager.ornaments.
                    statusListener.onStatusChanged(3);
                    UserDataManager.ornaments = pack.background;
                }
            }
        };
    }

    /**
     * Same flow as useOrnaments but through chooseBubble with bubble_id; on success it also
     * reports type 3 and stores the background in UserDataManager.ornaments.
     */
    public void useBubble(final BackPackInfo.PackClass pack) {
        new LoadTask(context, true) {
            @Override
            protected Object doInBackground() {
                if (pack.status == 1) {
                    return UserDataManager.getInstance().chooseBubble(pack.bubble_id, 0);
                } else {
                    return UserDataManager.getInstance().chooseBubble(pack.bubble_id, 1);
                }
            }

            @Override
            protected void onPostExecute(View v, Object o) {
                boolean isSuccess = (boolean) o;
                if (isSuccess) {
                    statusListener.onStatusChanged(3);
                    UserDataManager.ornaments = pack.background;
                }
            }
        };
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(int type);
    }

    /**
     * Caches a cell's child views and is stored in the cell's tag when the cell is inflated.
     */
    static class ViewHolder {
        SimpleDraweeView ivBackImg;
        SimpleDraweeView ivOrnamentsHead;
        TextView tvUser;
        TextView tvName;
        TextView tvTimeOver;
        ImageView ivBagStatus;
        View vPagNew;
    }
}
