/*
 * Binds gift-count options to rows showing the number and description, and hands the tapped option
 * to the listener.
 */
package unnamed;

import android.view.View;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class LianGiftAdapter extends BaseRecyclerAdapter<GiftNum> {

    public interface OnLianClickListener {
        void onLianSelected(GiftNum nums);
    }

    private OnLianClickListener clickListener;

    public LianGiftAdapter(MyActivity activity, OnLianClickListener listener) {
        super(activity);
        clickListener = listener;
    }

    @Override
    protected int getItemLayout(int viewType, GiftNum data) {
        return R.layout.item_live_lian_gift;
    }

    @Override
    protected void convert(ViewHolder holder, final GiftNum gift, int position) {
        // Appending "" turns the int count into the text setText needs.
        holder.setText(R.id.tv_lian_number, gift.num + "");
        holder.setText(R.id.tv_lian_name, gift.description);
        holder.setOnClickListener(R.id.v_item_lian, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must be given
                // one.
                clickListener.onLianSelected(gift);
            }
        });
    }
}
