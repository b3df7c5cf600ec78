/*
 * Binds image URLs into square thumbnails, four per row, each loaded with rounded corners of
 * dp(5).
 */
package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class PhotoAdapter extends BaseRecyclerAdapter<String> {
	private int itemWidth;
	
	public PhotoAdapter(MyActivity activity) {
		super(activity);
		// Four cells share the screen width minus dp(60). The same value sets both width and
		// height, which keeps the cells square.
		itemWidth = (DensityUtil.screenWidth - DensityUtil.dp(60)) / 4;
	}

	@Override
	protected int getItemLayout(int position, String t) {
		return R.layout.item_photos;
	}

	@Override
	protected void convert(ViewHolder holder, String t, int position) {
	    SimpleDraweeView user_id = holder.getView(R.id.iv_pic);
	    user_id.getLayoutParams().width=itemWidth;
	    user_id.getLayoutParams().height=itemWidth;
		ImageLoader.loadImage(user_id,t,DensityUtil.dp(5));
	}

}
