/*
 * Binds each top-up option to an item_charge row showing its name, a ¥ price and, when it has a
 * note, the note next to an animated icon.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qk.durian.R;
import com.qk.durian.gson.PayChargeListInfo;
import com.qk.durian.view.activity.MyActivity;

public class ChargeListAdapter extends BaseRecyclerAdapter<PayChargeListInfo.PayListItemClass> {

    public ChargeListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, PayChargeListInfo.PayListItemClass payList, int position) {
        holder.setText(R.id.tv_gold_name, payList.name);
        // Prices under 100 are divided as doubles so they keep their fraction, e.g. 50 shows ¥0.5;
        // other prices are divided in price's own type, so an integer 650 shows ¥6.
        if (payList.price < 100) {
            double price = (double) payList.price;
            holder.setText(R.id.tv_gold_number, "¥" + price / 100);
        } else {
            holder.setText(R.id.tv_gold_number, "¥" + payList.price / 100);
        }
        ImageView moreView = (ImageView) holder.getView(R.id.iv_gold_more);
        if (!TextUtils.isEmpty(payList.note)) {
            moreView.setVisibility(View.VISIBLE);
            // The image's drawable must be an AnimationDrawable for this cast; it is started on
            // each bind that shows a note.
            AnimationDrawable drawable = (AnimationDrawable) moreView.getDrawable();
            drawable.start();
            holder.setText(R.id.tv_gold_note, payList.note);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemLayout(int position, PayChargeListInfo.PayListItemClass data) {
        return R.layout.item_charge;
    }
}
