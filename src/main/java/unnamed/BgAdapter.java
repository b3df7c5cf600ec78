/*
 * Binds background choices into a three-column grid. Each cell gets the width worked out once in
 * the constructor, the background name and a rounded image, and a lock overlay when a charm or
 * wealth level is required. A check mark is shown only for the selected entry that has no level
 * limit.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.UpdateBgInfo;
import com.qk.durian.view.activity.MyActivity;

public class BgAdapter extends BaseRecyclerAdapter<UpdateBgInfo.UpdateBgClass> {
	
	private int itemWidth;
	
	public BgAdapter(MyActivity activity) {
		super(activity);
		// Three columns share the screen width minus dp(40). If dp(40) is 120 pixels on a
		// 1080-pixel screen, each cell is (1080-120)/3 = 320 pixels; integer division drops any
		// remainder.
		itemWidth=(DensityUtil.screenWidth-DensityUtil.dp(40)) / 3;
	}

	@Override
	protected int getItemLayout(int position, UpdateBgInfo.UpdateBgClass t) {
		return R.layout.item_update_bg;
	}

	@Override
	protected void convert(ViewHolder holder, UpdateBgInfo.UpdateBgClass bg, int position) {
		holder.getView(R.id.v_base).getLayoutParams().width=itemWidth;
		SimpleDraweeView iv_head_bg=holder.getView(R.id.iv_head_bg);
		ImageView iv_checked=holder.getView(R.id.iv_checked);
		View v_locked=holder.getView(R.id.v_locked);
		TextView tv_why_locked=holder.getView(R.id.tv_why_locked);
		TextView tv_des=holder.getView(R.id.tv_des);
		

		tv_des.setText(bg.name);
        ImageLoader.loadImage(iv_head_bg, bg.back_url, DensityUtil.dp(5));
        
        if (bg.charm_limit==0 && bg.wealth_limit==0) {
        	v_locked.setVisibility(View.GONE);
        }else {
        	v_locked.setVisibility(View.VISIBLE);
        	// When both limits are non-zero, the wealth text is set second and so is the one
        	// shown.
        	if (bg.charm_limit!=0) {
				tv_why_locked.setText("香气等级Lv."+bg.charm_limit+"可解锁");
			}
			if (bg.wealth_limit!=0) {
				tv_why_locked.setText("豪气等级Lv."+bg.wealth_limit+"可解锁");
			}
        }
        
        if (bg.isCheck) {
        	if (bg.charm_limit==0 && bg.wealth_limit==0) {
        		iv_checked.setVisibility(View.VISIBLE);
        	}else {
        		iv_checked.setVisibility(View.GONE);
			}
		}else {
			iv_checked.setVisibility(View.GONE);
		}
	}
	
}
