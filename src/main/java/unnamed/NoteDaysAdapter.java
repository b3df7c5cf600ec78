/*
 * Binds a seven-day check-in row. Each item is an Integer flag, and the adapter position picks the
 * day. A flag of 1 draws the day in red with the filled icon, and any other value draws it in
 * grey. Positions 0 to 5 get fixed reward text; position 6 switches to the second layout block
 * and, when the day passed to the constructor is 7, shows a rotating glow.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

public class NoteDaysAdapter extends BaseRecyclerAdapter<Integer>{
	
	/**
	 * Set once at construction; only the value 7 has an effect, turning on the glow at position 6.
	 */
	private int day;
	
	public NoteDaysAdapter(MyActivity activity,int day) {
		super(activity);
		this.day=day;
	}

	@Override
	protected int getItemLayout(int position, Integer t) {
		return R.layout.item_note_days;
	}

	@Override
	protected void convert(ViewHolder holder, Integer t, int position) {
		TextView tv_number=holder.getView(R.id.tv_number);
		TextView tv_day=holder.getView(R.id.tv_day);
		ImageView iv_pic=holder.getView(R.id.iv_pic);
		TextView tv_line=holder.getView(R.id.tv_line);
		ImageView iv_note_guang=holder.getView(R.id.iv_note_guang);
		View v1=holder.getView(R.id.v1);
		View v2=holder.getView(R.id.v2);
		
		if (t==1) {
			tv_number.setTextColor(Color.parseColor("#ff657e"));
			tv_day.setTextColor(Color.parseColor("#ff657e"));
			tv_line.setBackgroundColor(Color.parseColor("#dd312e"));
			iv_pic.setImageResource(R.drawable.ic_note_z);
		}else {
			tv_number.setTextColor(Color.parseColor("#999999"));
			tv_day.setTextColor(Color.parseColor("#999999"));
			tv_line.setBackgroundColor(Color.parseColor("#e6e6e6"));
			iv_pic.setImageResource(R.drawable.ic_note_z_no);
		}
		
		// Recycled rows may carry the state of another day, so the line, the glow and its
		// animation are reset before each bind.
		tv_line.setVisibility(View.VISIBLE);
		iv_note_guang.clearAnimation();
		iv_note_guang.setVisibility(View.GONE);
		
		// Positions 0 to 5 show a fixed reward and use v1. Positions past 6 keep only what is
		// set above.
		switch (position) {
		case 0:
			tv_number.setText("+10");
			tv_day.setText("第1天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		case 1:
			tv_number.setText("+10");
			tv_day.setText("第2天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		case 2:
			tv_number.setText("+50");
			tv_day.setText("第3天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		case 3:
			tv_number.setText("+30");
			tv_day.setText("第4天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		case 4:
			tv_number.setText("+30");
			tv_day.setText("第5天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		case 5:
			tv_number.setText("+30");
			tv_day.setText("第6天");
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			break;
		// The seventh day shows v2 instead of v1 and hides the connecting line, since no day
		// follows it.
		case 6:
			v2.setVisibility(View.VISIBLE);
			v1.setVisibility(View.GONE);
			tv_day.setText("第7天");
			tv_line.setVisibility(View.GONE);
			if (day==7) {
				iv_note_guang.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anmin_box_bg_rotate);
				// The rotation runs only on the glow view, and the clearAnimation call above stops
				// it when the row is bound again.
				if(animation!=null){
		        	iv_note_guang.startAnimation(animation);
		        }
			}
			break;
		}
	}
	
}
