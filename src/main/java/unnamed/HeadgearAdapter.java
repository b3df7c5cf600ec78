/*
 * Grid adapter for the head ornament shop. Each cell shows an ornament image and, for real items,
 * its name, gold and diamond prices, days of validity and a new badge. Tapping the image reports
 * the position, ornaments_id and background to the OnItemSelectListener. The buy button opens a
 * shop dialog from DialogFactory, which receives the OnPurchaseListener. Items with a negative
 * ornaments_id are drawn as an inert placeholder. The selection highlight comes from each item's
 * isChecked flag, so moving it means changing isChecked and redrawing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.OrnamentsClass;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

public class HeadgearAdapter extends BaseAdapter {
    /**
     * Held by reference; a null list reads as empty in getCount and getItem.
     */
    private List<OrnamentsClass> items;

    private MyActivity context;
    private OnItemSelectListener itemSelectListener;
    private OnPurchaseListener purchaseListener;

    /**
     * Cell image width: a third of the screen width minus 60dp, using integer division, applied
     * when a cell is inflated.
     */
    private int itemWidth;

    public HeadgearAdapter(MyActivity context, OnItemSelectListener itemSelectListener, OnPurchaseListener purchaseListener) {
        this.context = context;
        this.itemSelectListener = itemSelectListener;
        this.purchaseListener = purchaseListener;

        int screenWidth = DensityUtil.screenWidth;
        int h = screenWidth - DensityUtil.dp(60);
        itemWidth = h / 3;
    }

    public void setItems(List<OrnamentsClass> items) {
        this.items = items;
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the holder from a recycled convertView's tag, so views are looked up once per
        // cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_headgear, parent, false);
            holder = new ViewHolder();
            holder.ivHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.vHead = (RelativeLayout) convertView.findViewById(R.id.v_head);
            holder.vHead.getLayoutParams().width = itemWidth;
            holder.vShopBottom = convertView.findViewById(R.id.v_shop_bottom);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.vIsNew = convertView.findViewById(R.id.v_is_new);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvTimeNote = (TextView) convertView.findViewById(R.id.tv_time_note);
            holder.tvNameTimes = (TextView) convertView.findViewById(R.id.tv_name_times);
            holder.ivBackImg = (ImageView) convertView.findViewById(R.id.iv_back_img);
            holder.tvBuy = (TextView) convertView.findViewById(R.id.tv_buy);
            holder.vNote = convertView.findViewById(R.id.v_note);
            holder.vGold = convertView.findViewById(R.id.v_gold);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrnamentsClass item = items.get(position);
        // The tag records the last background loaded into ivHead, skipping a reload when the cell
        // is rebound with the same value; this runs for placeholders too.
        if (holder.ivHead.getTag() == null || !holder.ivHead.getTag().equals(item.background)) {
            holder.ivHead.setTag(item.background);
            ImageLoader.loadImage(holder.ivHead, item.background);
        }
        // A negative ornaments_id gets the ic_shop_no image. This branch sets no name, price or
        // badge, and clears the click handlers and selection background a recycled view may carry.
        if (item.ornaments_id < 0) {
            holder.tvBuy.setOnClickListener(null);
            holder.vHead.setOnClickListener(null);
            holder.vHead.setBackgroundResource(R.drawable.shape_f3f3f3_round5);
            holder.vShopBottom.setVisibility(View.INVISIBLE);
            holder.ivBackImg.setBackgroundResource(R.drawable.ic_shop_no);
            holder.vIsNew.setVisibility(View.INVISIBLE);
        } else {
            // Resetting to 0 removes the ic_shop_no image that a recycled placeholder cell left
            // behind.
            holder.ivBackImg.setBackgroundResource(0);
            holder.vShopBottom.setVisibility(View.VISIBLE);
            holder.tvName.setText(item.name);
            // tvTime holds the gold price and tvTimeNote the diamond price.
            holder.tvTime.setText(String.valueOf(item.gold));
            holder.tvTimeNote.setText(String.valueOf(item.diamond));
            // active_time is joined with 天 first, so String.valueOf only receives a string; e.g. 7
            // shows 7天.
            holder.tvNameTimes.setText(String.valueOf(item.active_time + "天"));
            if (item.is_new == 1) {
                holder.vIsNew.setVisibility(View.VISIBLE);
            } else {
                holder.vIsNew.setVisibility(View.INVISIBLE);
            }
            // Each price group is hidden when that price is 0 or less, so an item sold only for
            // gold shows just the gold view.
            if (item.diamond > 0) {
                holder.vNote.setVisibility(View.VISIBLE);
            } else {
                holder.vNote.setVisibility(View.GONE);
            }
            if (item.gold > 0) {
                holder.vGold.setVisibility(View.VISIBLE);
            } else {
                holder.vGold.setVisibility(View.GONE);
            }
            holder.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets the name, the label 头像挂饰, active_time as text, the diamond
                    // price, the background, the constant 1, the gold price, the ornaments_id, the
                    // background again and purchaseListener.
                    DialogFactory.createShopDialog(context, item.name, "头像挂饰", item.active_time + "", item.diamond, item.background,
                            1, item.gold, item.ornaments_id, item.background, purchaseListener).show();
                }
            });

            // isChecked gives the selected item the red shape; every other real item is reset to
            // the plain background.
            if (item.isChecked) {
                holder.vHead.setBackgroundResource(R.drawable.shape_red_round);
            } else {
                holder.vHead.setBackgroundResource(R.drawable.shape_f3f3f3_round5);
            }
            // position is final so this listener can capture it; the listener receives
            // ornaments_id in its bubble_id parameter and background as r_value.
            holder.vHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(position, item.ornaments_id, item.background);
                    }
                }
            });
        }

        return convertView;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, long bubble_id, String r_value);
    }

    public interface OnPurchaseListener {
        void onPurchase(String background);
    }

    static class ViewHolder {
        SimpleDraweeView ivHead;
        RelativeLayout vHead;
        ImageView ivBackImg;
        TextView tvName;
        TextView tvTime;
        TextView tvNameTimes;
        TextView tvTimeNote;
        TextView tvBuy;
        View vIsNew;
        View vShopBottom;
        View vNote;
        View vGold;
    }
}
