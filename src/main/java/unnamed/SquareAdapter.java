/*
 * Adapter for a ListView of public-chat messages held in a list owned by the caller. getView
 * inflates item_square only when there is no recycled row, keeps the row's child views in a
 * SquareHolder stored as its tag, and fills in every field on each call. The text colour depends
 * on the type fixed in the constructor.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.SquareInClass;
import com.qk.durian.view.activity.MyActivity;

import java.util.List;

/**
 * 公聊大厅的消息行：头像、昵称、等级、时间和内容。type 1 为独立页面（浅色底），其他值嵌在直播间里（深色底）。
 */
public class SquareAdapter extends BaseListAdapter {
    private List<SquareInClass> items;
    private int type;

    public SquareAdapter(MyActivity act, int type) {
        // activity is a field inherited from BaseListAdapter and is used here to inflate rows.
        activity = act;
        this.type = type;
    }

    /**
     * 列表按引用保存，调用方改动列表后自行 notifyDataSetChanged
     */
    public void setData(List<SquareInClass> list) {
        items = list;
    }

    /**
     * Until setData is called the list shows as empty.
     */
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
        // Ids are positions, so an id does not follow a message when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SquareHolder holder;
        // A non-null convertView is a recycled row whose tag already holds the holder made in this
        // branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_square, parent, false);
            holder = new SquareHolder();
            holder.head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.wealthLevel = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
            holder.charmLevel = (ImageView) convertView.findViewById(R.id.iv_charm_level);
            convertView.setTag(holder);
        } else {
            holder = (SquareHolder) convertView.getTag();
        }

        // items is read without a null check; ListView only asks for positions below getCount,
        // which is 0 while items is null.
        SquareInClass item = items.get(position);
        ImageLoader.loadAvatar(holder.head, item.head);
        holder.name.setText(item.nick_name);
        holder.time.setText(item.time);
        holder.content.setText(item.content);
        // Type 1 shows dark grey text for the light standalone page; any other type shows white
        // text for the dark live-room background.
        holder.content.setTextColor(type == 1 ? Color.parseColor("#333333") : Color.WHITE);
        UiUtils.setLevelIcon(item.wealth_level, holder.wealthLevel);
        UiUtils.setCharmIcon(item.charm_level, holder.charmLevel);
        return convertView;
    }

    /**
     * A static nested class, so holders keep no reference to the adapter.
     */
    static class SquareHolder {
        SimpleDraweeView head;
        TextView name;
        TextView time;
        TextView content;
        ImageView wealthLevel;
        ImageView charmLevel;
    }
}
