/*
 * Binds notification records into rows that show the time, the sender's name with a fixed suffix,
 * and the sender's role.
 */
package unnamed;

import com.qk.durian.R;
import com.qk.durian.gson.NotifyListInfo;
import com.qk.durian.view.activity.MyActivity;

/**
 * 通知粉丝的Adapter（房管）
 * 
 *
 */
public class NotifyListAdapter extends BaseRecyclerAdapter<NotifyListInfo.NotifyClass> {

  public NotifyListAdapter(MyActivity activity) {
    super(activity);
  }

  @Override
  protected void convert(ViewHolder holder, NotifyListInfo.NotifyClass me, int position) {
    holder.setText(R.id.tv_times, me.time);
    holder.setText(R.id.tv_names, me.name + "通知粉丝一次");
    // An identity of 0 shows the owner label, and every other value shows the manager label.
    holder.setText(R.id.tv_centers, (me.identity == 0) ? "房主" : "房管");
  }

  @Override
  protected int getItemLayout(int position, NotifyListInfo.NotifyClass me) {
    return R.layout.item_live_dao_time;
  }

}
