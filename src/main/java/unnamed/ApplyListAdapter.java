/*
 * Binds each apply option to an item_apply row, showing its money divided by 100 with a 元 suffix,
 * the points it consumes, and whether it is checked.
 */
package unnamed;

import android.widget.ImageView;

import com.qk.durian.R;
import com.qk.durian.gson.ApplyInfo;
import com.qk.durian.view.activity.MyActivity;

public class ApplyListAdapter extends BaseRecyclerAdapter<ApplyInfo.ApplyItemClass> {
    public ApplyListAdapter(MyActivity activity) {
        super(activity);
    }

    @Override
    protected void convert(ViewHolder holder, ApplyInfo.ApplyItemClass apply, int position) {
        holder.setText(R.id.tv_money, apply.money / 100 + "元");
        holder.setText(R.id.tv_point_number, "消耗" + apply.point + "积分");
        ImageView iv_check = (ImageView) holder.getView(R.id.iv_apply_change);
        // Selected state is set on every bind, so a recycled row never keeps the previous item's
        // check mark.
        iv_check.setSelected(apply.checked);
    }

    @Override
    protected int getItemLayout(int position, ApplyInfo.ApplyItemClass data) {
        return R.layout.item_apply;
    }
}
