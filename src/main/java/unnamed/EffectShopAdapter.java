/*
 * Binds shop items into a two-column grid for one of two modes fixed at construction: mode 1 sells
 * entrance effects and any other mode sells bubbles. An item with a negative effect_id or
 * bubble_id is drawn as an empty placeholder. Otherwise the cell shows the image, name, gold and
 * diamond prices and duration, and wires a buy button that opens the shop dialog. In mode 1 only,
 * tapping the cell hands the item's svga to the listener held by UserDataManager.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.EffectClass;
import com.qk.durian.view.activity.MyActivity;

public class EffectShopAdapter extends BaseRecyclerAdapter<EffectClass>{
	
	private int itemWidth;
	private int mode;
	
	public EffectShopAdapter(MyActivity activity,int mode) {
		super(activity);
		this.mode=mode;
		// Two columns share the screen width minus dp(45), rounded down by integer division.
		itemWidth = (DensityUtil.screenWidth - DensityUtil.dp(45))/2;
	}

	@Override
	protected int getItemLayout(int position, EffectClass t) {
		return R.layout.item_page_come;
	}

	@Override
	protected void convert(ViewHolder holder, final EffectClass effect, int position) {
		RelativeLayout v_head=holder.getView(R.id.v_head);
		v_head.getLayoutParams().width = itemWidth;
		View v_shop_bottom=holder.getView(R.id.v_shop_bottom);
		SimpleDraweeView iv_head=holder.getView(R.id.iv_head);
		TextView tv_name=holder.getView(R.id.tv_name);
		View v_is_new=holder.getView(R.id.v_is_new);
		TextView tv_time=holder.getView(R.id.tv_time);
		ImageView iv_shop_no=holder.getView(R.id.iv_shop_no);
		View v_note=holder.getView(R.id.v_note);
		View v_gold=holder.getView(R.id.v_gold);
		if (effect.effect_id<0||effect.bubble_id<0) {
			v_shop_bottom.setVisibility(View.GONE);
			iv_shop_no.setVisibility(View.VISIBLE);
			iv_head.setVisibility(View.GONE);
			// Cells are recycled, so the preview listener left by an earlier real item is removed
			// here.
			v_head.setOnClickListener(null);
			v_is_new.setVisibility(View.INVISIBLE);
		}else {
			v_shop_bottom.setVisibility(View.VISIBLE);
			iv_shop_no.setVisibility(View.GONE);
			iv_head.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(iv_head, effect.background, DensityUtil.dp(5));
			tv_name.setText(effect.name);
			String s="";
			s+=effect.gold;
			tv_time.setText(String.valueOf(s));
			holder.setText(R.id.tv_time_notes, String.valueOf(effect.diamond));
			holder.setText(R.id.tv_name_times, effect.active_time+"天");
			
			if (effect.is_new==1) {
				v_is_new.setVisibility(View.VISIBLE);
			}else {
				v_is_new.setVisibility(View.INVISIBLE);
			}
			
			// Each price row appears only when its amount is positive, so an item can show gold,
			// diamond, both or neither.
			if (effect.diamond>0) {
				v_note.setVisibility(View.VISIBLE);
			}else {
				v_note.setVisibility(View.GONE);
			}
			
			if (effect.gold>0) {
				v_gold.setVisibility(View.VISIBLE);
			}else {
				v_gold.setVisibility(View.GONE);
			}
			
			
			holder.setOnClickListener(R.id.tv_buy, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The mode picks both the label and the ids sent to the dialog: mode 1 passes
					// type 0 with effect_id, and other modes pass type 2 with bubble_id.
					DialogFactory.createShopDialog(activity, effect.name,mode==1?"入场特效":"气泡", effect.active_time+"", effect.diamond, null, mode==1?0:2, effect.gold, mode==1?effect.effect_id:effect.bubble_id, effect.background, null).show();
				}
			});
			
			v_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mode==1) {
						if (UserDataManager.getInstance().valueListener!=null) {
							UserDataManager.getInstance().valueListener.onValue(effect.svga);
						}
					}
				}
			});
		}
		
		
	}

}
