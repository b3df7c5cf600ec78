/*
 * Lists users waiting in the mic queue, showing a rank number (position + 1), avatar, nickname,
 * gender badge and an age worked out from the birthday. When checkable is set, a button to bring a
 * user up appears on entries not yet marked isCheck. Tapping it creates a LoadTask that calls
 * blindUpMike for the user's uid. On true, the item is marked checked and the list is redrawn,
 * which hides the button.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveBlindJoidInfo;
import com.qk.durian.view.activity.MyActivity;

/**
 * 排麦adapter
 * 
 */
public class PlatoonAdapter extends BaseRecyclerAdapter<LiveBlindJoidInfo.JoinListClass> {

	//是否可以上麦
	private boolean checkable;

	public PlatoonAdapter(MyActivity activity, boolean checkable) {
		super(activity);
		this.checkable = checkable;
	}


	@Override
	protected void convert(ViewHolder holder, final LiveBlindJoidInfo.JoinListClass item, final int position) {
		SimpleDraweeView head = (SimpleDraweeView) holder.getView(R.id.iv_user_head);
		View tvSetOnline = holder.getView(R.id.tv_set_online);
		holder.setText(R.id.tv_number, String.valueOf(position + 1));
		ImageLoader.loadAvatar(head,item.head);
		holder.setText(R.id.tv_user_name, item.nick_name);

		View vLevel = holder.getView(R.id.v_gander_back);
		ImageView ivLevel = (ImageView) holder.getView(R.id.iv_gander);
		// Gender 1 gets the blue badge and the boy icon; any other value, including 0, gets the
		// red badge.
		if (item.gender == 1) {
			vLevel.setBackgroundResource(R.drawable.shape_blue_round5);
			ivLevel.setImageResource(R.drawable.ic_online_boy);
		} else {
			vLevel.setBackgroundResource(R.drawable.shape_red_round5);
			ivLevel.setImageResource(R.drawable.ic_online_gile);
		}

		holder.setText(R.id.tv_online_age, ""+ Navigator.getAge(item.birthday));
		//判断是否可以上麦
		if (checkable) {
			// isCheck marks a user who is already up, so the button is hidden; when checkable is
			// false, it is hidden on every row.
			if (item.isCheck) {
				tvSetOnline.setVisibility(View.GONE);
			} else {
				tvSetOnline.setVisibility(View.VISIBLE);
			}
		} else {
			tvSetOnline.setVisibility(View.GONE);
		}
		// The click handler is set on every row, even while the button is hidden.
		tvSetOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//点击上麦
				new LoadTask(activity, true, "上麦中...") {
					@Override
					protected Object doInBackground() {
						Boolean ret = LiveRoomManager.getInstance().blindUpMike(item.uid);
						return ret;
					}
					@Override
					protected void onPostExecute(View loadingView, Object result) {
						// The result is unboxed, so blindUpMike must return non-null.
						boolean ret = (boolean) result;
						if (ret) {
							item.isCheck = true;
							notifyDataSetChanged();
						}
					}
				};
			}
		});
	}

	@Override
	protected int getItemLayout(int position, LiveBlindJoidInfo.JoinListClass item) {
		return R.layout.item_platoon;
	}
}
