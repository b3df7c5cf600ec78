/*
 * Binds a task list where each row shows an icon, name, reward and one action button. The button's
 * look and behaviour depend on the task status: 0 means not done, 1 means the reward is ready, and
 * 2 means claimed. For status 0 the button navigates by the task's jump code. For status 1 it
 * claims the reward in a LoadTask and, on success, marks the task claimed, calls the ClaimListener
 * and refreshes the list. Status 2 does nothing.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.TaskListInfo;
import com.qk.durian.main.BaseALLActivity;
import com.qk.durian.module.home.musiccard.VoiceJianActivity;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.message.PublicSquareActivity;
import com.qk.durian.view.activity.MyActivity;

public class TaskAdapter extends BaseRecyclerAdapter<TaskListInfo.TaskInfo>{
	
	/**
	 * Called after each successful claim; may be null.
	 */
	public ClaimListener listener;
	
	public TaskAdapter(MyActivity activity, ClaimListener listener) {
		super(activity);
		this.listener = listener;
	}

	@Override
	protected int getItemLayout(int position, TaskListInfo.TaskInfo t) {
		return R.layout.item_new_mission;
	}

	@Override
	protected void convert(ViewHolder holder, final TaskListInfo.TaskInfo task, int position) {
	    SimpleDraweeView head_img = holder.getView(R.id.iv_url);
	    ImageLoader.loadImage(head_img, task.url);
	    holder.setText(R.id.tv_name, task.name);
	    holder.setText(R.id.tv_num, "+"+task.reward);
	    TextView text_click = holder.getView(R.id.tv_click);
	    switch (task.status){
	    case 0:
	    	text_click.setText("去完成");
	    	text_click.setTextColor(Color.WHITE);
	    	text_click.setBackgroundResource(R.drawable.shape_ff789e_bian_round50);
	    	break;
	    case 1:
	    	text_click.setText("领奖励");
	    	text_click.setTextColor(Color.parseColor("#ff657e"));
	    	text_click.setBackgroundResource(R.drawable.shape_ff657e_bian_round50);
	    	break;
	    case 2:
	    	text_click.setText("已领取");
	    	text_click.setTextColor(Color.parseColor("#999999"));
	    	text_click.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
	    	break;
	    }
	    
	    text_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is read at click time, not bind time, so a task changed to 2 after a
				// claim matches neither case.
				switch (task.status){
					case 0:
						switch (task.jump) {
						case 1:
							activity.startActivity(new Intent(activity, BaseALLActivity.class).putExtra("type", 1));
							break;
						case 2://实名认证
							if (UserSession.authStatus==1) {
								ToastUtil.show("已实名认证");
							}else {
								activity.openActivity(AuthActivity.class);
							}
							break;
						case 3:
							Navigator.openLiveRoom(activity, UserSession.getUid(), 1);
							break;
						case 4://语音鉴
							activity.openActivity(VoiceJianActivity.class);
							break;
						// Jump codes 5 and 10, and 7 with no param, all close the current activity
						// and set KeyboardUtils flags; only 10 sets returnFlag to true.
						case 5:
							activity.finish();
							KeyboardUtils.exitFlag = true;
							KeyboardUtils.returnFlag = false;
							break;
						case 6:
							activity.startActivity(new Intent(activity, BaseALLActivity.class).putExtra("type", 2));
							break;
						case 7:
							// A non-zero param names a room to open. The current in-room id is
							// fetched in the background first, and if it equals the user's uid a
							// toast is shown instead of opening the room.
							if (task.param != 0) {
								new LoadTask(activity,false){
									@Override
									protected Object doInBackground() {
										return NameplateManager.getInstance().getInRoomId();
									}

									@Override
									protected void onPostExecute(View v, Object result) {
										int roomId=(int) result;

										if (roomId==UserSession.getUid()) {
											ToastUtil.show("你的直播间正在直播中");
										}else {
											Navigator.openLiveRoom(TaskAdapter.this.activity, task.param,1);
										}
									}
								};
								
							}else {
								activity.finish();
								KeyboardUtils.exitFlag = true;
								KeyboardUtils.returnFlag = false;	
							}
							break;
						case 8://公共广场
							activity.openActivity(PublicSquareActivity.class);
							break;
						case 9:
							activity.openActivity(ChargeActivity.class);
							break;
						case 10:
							activity.finish();
							KeyboardUtils.exitFlag = true;
							KeyboardUtils.returnFlag = true;
							break;
						}
					break;
					case 1:
						new LoadTask(activity,"领取中...") {
							
							@Override
							protected Object doInBackground() {
								return UserDataManager.getInstance().getTaskReward(task.id);
							}

							@Override
							protected void onPostExecute(View v, Object result) {
								// The result of the reward call is unboxed as a boolean; a false
								// result leaves the task, the listener and the list untouched.
								boolean is=(boolean) result;
								if (is) {
									// Setting status 2 on the shared task object before
									// notifyDataChanged is what redraws the button as claimed.
									task.status=2;

									if(TaskAdapter.this.listener!=null){
										TaskAdapter.this.listener.onClaimed();
									}
									ToastUtil.show("领取奖励成功");
									TaskAdapter.this.notifyDataChanged();
								}
							}
						};
						break;
					}
			}
		});
	}
	
	public interface ClaimListener{
		void onClaimed();
	}
}
