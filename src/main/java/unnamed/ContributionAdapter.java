/*
 * Binds contribution-ranking users to rows with an avatar, a name and a thank button whose look
 * follows each item's isChecked flag. Tapping the button builds a LoadTask that calls
 * LiveRoomManager.thanks with the stored id and the row's uid. On a true result it marks the item
 * checked and refreshes the list.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.ContributionsInfo;
import com.qk.durian.view.activity.MyActivity;

/**
 * 贡献排行用户
 * 
 *
 */
public class ContributionAdapter extends BaseRecyclerAdapter<ContributionsInfo> {

  /**
   * Set from the constructor's anchorId and sent as the first argument of every thanks request.
   */
  private long contributionId;

  public ContributionAdapter(MyActivity activity, long anchorId) {
    super(activity);
    this.contributionId = anchorId;
  }

  @Override
  protected void convert(ViewHolder holder, ContributionsInfo info, int position) {
    SimpleDraweeView headView = (SimpleDraweeView) holder.getView(R.id.iv_head);
    ImageLoader.loadImage(headView, info.head);

    holder.setText(R.id.tv_name, info.name);
    TextView tvThank = (TextView) holder.getView(R.id.tv_thank);
    if (info.isChecked) {
      tvThank.setBackgroundResource(R.drawable.shape_gray_round50);
      tvThank.setText("已感谢");
    } else {
      tvThank.setText("感谢");
      tvThank.setBackgroundResource(R.drawable.shape_ff789e_bian_round50);
    }
    // The listener is attached on every bind, whatever the value of isChecked.
    holder.setOnClickListener(R.id.tv_thank, new OnClickListener() {

      @Override
      public void onClick(View v) {
        // onPostExecute casts the result to boolean, so thanks must return a non-null
        // Boolean.
        new LoadTask(activity, "感谢中...") {

          @Override
          protected Object doInBackground() {
            return LiveRoomManager.getInstance().thanks(
                contributionId,
                info.uid);
          }

          @Override
          protected void onPostExecute(View view, Object result) {
            // Only a true result marks the row, so the next convert shows the gray 已感谢 state; on
            // false the row keeps its pink 感谢 state.
            if ((boolean) result) {
              ToastUtil.show("感谢已送达");
              info.isChecked = true;
              ContributionAdapter.this.notifyDataChanged();
            }
          }
        };
      }
    });// 点击感谢

  }

  @Override
  protected int getItemLayout(int position, ContributionsInfo user) {
    return R.layout.item_live_end_me;
  }

}
