/*
 * Binds LabelItem rows into item_live_change cells, setting each icon from the item's code
 * resource and the label from its name. For type 2 it also starts the frame animation in
 * iv_white_anim and shows it in place of the icon while an item is checked. A click on v_base
 * marks the item checked, redraws, and passes extraName and position to the listener. It then
 * posts a reset on the activity handler; the shared animating flag blocks further clicks until
 * that reset runs.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

/**
 * 音效播放Adapter
 */
public class AnimPlayAdapter extends BaseRecyclerAdapter<LabelItem> {
	private int type;
	private OnItemPlayListener listener;
	// 是否可以播放
	private boolean animating;

	public AnimPlayAdapter(MyActivity activity, int type) {
		super(activity);
		this.type = type;
		animating = true;
	}

	public AnimPlayAdapter(MyActivity activity, int type, OnItemPlayListener listener) {
		super(activity);
		this.type = type;
		this.listener = listener;
		animating = true;
	}

	@Override
	protected void convert(ViewHolder holder, final LabelItem item, final int position) {
		ImageView iv1 = (ImageView) holder.getView(R.id.iv1);
		iv1.setImageResource(item.code);
		holder.setText(R.id.tv1, item.name);
		if (type == 2) {
			ImageView backImageView = (ImageView) holder.getView(R.id.iv_white_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) backImageView.getDrawable();
			animationDrawable.start();
			if (item.checked) {
				iv1.setVisibility(View.GONE);
				backImageView.setVisibility(View.VISIBLE);
			} else {
				iv1.setVisibility(View.VISIBLE);
				backImageView.setVisibility(View.GONE);
			}
			holder.setOnClickListener(R.id.v_base, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One effect plays at a time: animating is cleared here and set again only by
					// the delayed reset. With no listener, every click shows the busy toast.
					if (listener != null && animating) {
						animating = false;
						item.checked = true;
						notifyDataSetChanged();
						listener.onPlay(item.extraName, position);
						// extraCode 秒后恢复
						activity.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The delay is extraCode seconds, e.g. extraCode 3 runs this after
								// 3000 ms.
								item.checked = false;
								notifyDataSetChanged();
								animating = true;
							}
						}, item.extraCode * 1000);
					} else {
						ToastUtil.show("正在播放音效中");
					}
				}
			});
		}
	}

	@Override
	protected int getItemLayout(int position, LabelItem item) {
		return R.layout.item_live_change;
	}

	public interface OnItemPlayListener {
		// 播放
		void onPlay(String extraName, int position);
	}
}
