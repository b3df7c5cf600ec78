/*
 * Binds TopicTagBean items to item_live_topic rows, showing the name with a background and text
 * color chosen from isCheck and isAdd. Rows whose isAdd is exactly 1 also show a delete icon that
 * hands the bean to removeItem.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.TopicTagBean;
import com.qk.durian.view.activity.MyActivity;

public class TopicTagAdapter extends BaseRecyclerAdapter<TopicTagBean> {

    public TopicTagAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected int getItemLayout(int viewType, TopicTagBean bean) {
        return R.layout.item_live_topic;
    }

    @Override
    protected void convert(ViewHolder holder, TopicTagBean bean, int position) {
        TextView tvContent = ((TextView) holder.getView(R.id.tv_content));
        ImageView ivDelete = ((ImageView) holder.getView(R.id.v_tag_delete));

        tvContent.setText(bean.name);

        // The two isAdd tests differ: a checked bean with isAdd 2 gets the ffb544 style yet no
        // delete icon, since the icon needs exactly 1.
        if(bean.isCheck){
            if(bean.isAdd > 0){
                tvContent.setBackgroundResource(R.drawable.shape_ffb544_round5);
                tvContent.setTextColor(Color.WHITE);
            } else {
                tvContent.setBackgroundResource(R.drawable.shape_ff7aa6_round50);
                tvContent.setTextColor(Color.WHITE);
            }

        } else {
            tvContent.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
            tvContent.setTextColor(Color.parseColor("#999999"));
        }

        if (bean.isAdd == 1) {
            ivDelete.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so a recycled row deletes the bean bound to
            // it now.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(bean);
                }
            });
        } else{
            ivDelete.setVisibility(View.GONE);
        }

    }
}
