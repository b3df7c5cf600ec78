/*
 * Supplies one grid cell per gift for a GridView. Each cell shows the gift's image, name and
 * current price, adds a struck-through original price when one is set, and shows a free-use badge
 * only when free uses remain. The list comes from setGifts and may be null, in which case the grid
 * is empty.
 */
package unnamed;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private MyActivity activity;
    private List<GiftItem> gifts;

    public GiftAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list itself, not a copy. The grid only shows it after notifyDataSetChanged,
     * which GiftPanel calls right after this.
     */
    public void setGifts(List<GiftItem> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        if (gifts != null) {
            return gifts.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (gifts != null) {
            return gifts.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only match items while the list order stays the
        // same.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated with no parent on every call. Each cell therefore starts from
        // the layout's defaults, including the old-price paint flags.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_gift_chat, null);
        SimpleDraweeView ivHeader = (SimpleDraweeView) view.findViewById(R.id.iv_header);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvNowPrice = (TextView) view.findViewById(R.id.tv_now_price);
        TextView tvOldPrice = (TextView) view.findViewById(R.id.tv_old_price);

        ImageLoader.loadImage(ivHeader, gifts.get(i).url);
        tvName.setText(gifts.get(i).name);
        // Concatenating with "" turns the int into text. Passing the int to setText directly would
        // be taken as a string resource id.
        tvNowPrice.setText("" + gifts.get(i).price);
        // Zero, which is also what parsing yields when price_undiscount is absent, means no
        // discount, so the old-price view is left as inflated.
        if (gifts.get(i).originalPrice != 0) {
            tvOldPrice.setText("" + gifts.get(i).originalPrice);
            // OR-ing keeps the view's existing paint flags and only adds strikethrough.
            tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        TextView tvFree = (TextView) view.findViewById(R.id.tv_free);
        // For example, freeNum 3 shows a badge reading "3", while 0 hides the badge with GONE so
        // it takes no space.
        if (gifts.get(i).freeNum > 0) {
            tvFree.setVisibility(View.VISIBLE);
            tvFree.setText("" + gifts.get(i).freeNum);
        } else {
            tvFree.setVisibility(View.GONE);
        }
        return view;
    }
}
