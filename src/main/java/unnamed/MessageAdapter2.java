/*
 * Lists chat conversations. Each row shows the avatar, name, time, the content with every '#'
 * removed, an optional source label read from the JSON in the request's extra field, and an unread
 * badge from MessageCounter. Rows are reused through the MessageHolder kept in each view's tag,
 * and the divider is hidden on the last row.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter2 extends BaseListAdapter {
	private List<ChatRequest> items;
    private Bitmap defaultIcon;
    
	public MessageAdapter2(MyActivity act) {
		activity = act;
        defaultIcon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
	}
	
	/**
	 * Only replaces the list; the caller has to call notifyDataSetChanged for the rows to refresh.
	 */
	public void setData(List<ChatRequest> i) {
		items = i;
	}
	
	public int getCount() {
        if (items != null)
    		return items.size();
        return 0;
	}

	public Object getItem(int position) {
        if (items != null)
		    return items.get(position);
        return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder holder;
        if (convertView == null) {
    		LayoutInflater inflater = LayoutInflater.from(activity);
    		convertView = inflater.inflate(R.layout.item_message, parent, false);
    		holder = new MessageHolder();
    		holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.iv_icon);
    		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
    		holder.time = (TextView) convertView.findViewById(R.id.tv_time);
    		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
    		holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.divider = convertView.findViewById(R.id.v_line);
            holder.from = (TextView) convertView.findViewById(R.id.tv_from);
    		convertView.setTag(holder);
        } else {
        	holder = (MessageHolder) convertView.getTag();
        }
        
        ChatRequest request = items.get(position);
        ImageLoader.loadAvatar(holder.icon, request.head);
        //来源标签，匹配 or  音乐盒
        try {
            // An empty or missing extra hides the label. Within the JSON, src 0 hides it, 2 labels
            // the row as coming from matching, and 3 as coming from the music box.
            if (!TextUtils.isEmpty(request.extra)) {
                JSONObject json = new JSONObject(request.extra);
                int src = json.optInt("src");
                if(src==0){
                    holder.from.setVisibility(View.GONE);
                }else{
                    holder.from.setVisibility(View.VISIBLE);
                    if(src==2){
                        holder.from.setText("来自匹配");
                    }else if(src==3){
                        holder.from.setText("来自音乐盒");
                    }
                }
            } else {
                holder.from.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.name.setText(request.name);
		holder.time.setText(TimeUtils.formatTime(request.time));
		holder.content.setText(request.content.replace("#",""));
		
		// Comparing with getCount()-1 hides the divider under the final row only; in a list of 5,
		// only position 4 has none.
		if (position == (getCount()-1)) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// The unread count is looked up by the request's uid at bind time, and a count of 0 hides
		// the badge.
		int unread = MessageCounter.getUnreadCount(request.uid);
		holder.count.setText(Integer.toString(unread));
		holder.count.setVisibility(unread == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
	
	static class MessageHolder{
		SimpleDraweeView icon;
		TextView name;
		TextView time;
		TextView content;
		TextView count;
        TextView from;
        View divider;
	}
}
