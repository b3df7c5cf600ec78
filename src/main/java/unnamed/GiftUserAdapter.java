/*
 * Binds seat users to list rows showing an avatar, a seat label and a check mark, and uses each
 * user's ready flag as the selection state. Tapping a row flips that flag, reports the new value
 * and rebinds the list.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class GiftUserAdapter extends BaseRecyclerAdapter<SeatUser> {

    public interface OnCheckChangeListener {
        void onCheckedChanged(boolean state);
    }

    public OnCheckChangeListener listener;

    public GiftUserAdapter(MyActivity context, OnCheckChangeListener onCheckChangeListener) {
        super(context);
        listener = onCheckChangeListener;
    }

    @Override
    protected int getItemLayout(int viewType, SeatUser data) {
        return R.layout.item_gift_uses;
    }

    @Override
    protected void convert(ViewHolder holder, final SeatUser su, int position) {

        SimpleDraweeView header = (SimpleDraweeView) holder.getView(R.id.iv_gift_user_header);
        TextView number = (TextView) holder.getView(R.id.tv_user_number);
        ImageView cb = (ImageView) holder.getView(R.id.iv_user_check);
        View clickArea = holder.getView(R.id.v_user_gift);

        ImageLoader.loadAvatar(header, su.head);
        // Seats are zero-based, so seat 0 reads as "1麦". Seat −1 replaces this with one of two
        // fixed labels chosen by reserved.
        number.setText((su.seat + 1) + "麦");
        if (su.seat == -1) {
            if (su.reserved) {
                number.setText("主持");
            } else {
                number.setText("房主");
            }
        }
        // A ready user gets the check icon and a gender-coloured badge, blue when gender is 1 and
        // red otherwise; anyone else gets the plain badge with black text.
        if (su.ready) {
            cb.setVisibility(View.VISIBLE);
            if (su.gender == 1) {
                number.setBackgroundResource(R.drawable.shape_blue_round50);
            } else {
                number.setBackgroundResource(R.drawable.shape_red_round50);
            }
            number.setTextColor(Color.WHITE);
        } else {
            cb.setVisibility(View.GONE);
            number.setBackgroundResource(R.drawable.shape_eed8fe_round5);
            number.setTextColor(Color.BLACK);
        }
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound item itself is changed, then the whole list is rebound. The listener
                // is called without a null check, so the constructor must be given one.
                su.ready = !su.ready;
                listener.onCheckedChanged(su.ready);
                notifyDataChanged();
            }
        });
    }
}
