/*
 * Fills the grid v_emoticon in root with seven columns: the live room's expressions, with a delete
 * key added at the end. init has to be called once root holds that grid. A tap hands the
 * EmoticonItem at that position to listener, which handles both inserting an expression and the
 * delete key.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊页的表情面板（root 中的网格 v_emoticon）：直播间的表情图片加一个删除键，点击交给 listener。
 */
public class EmoticonPanel {

    public interface EmoticonSelectListener {
        void onSelect(EmoticonItem item);
    }

    private final MyActivity activity;
    private final View root;
    private final EmoticonSelectListener listener;

    public EmoticonPanel(MyActivity activity, View root, EmoticonSelectListener listener) {
        this.activity = activity;
        this.root = root;
        this.listener = listener;
    }

    /** 表情名与图片，与聊天气泡中把 "[name]" 显示为图片所用的相同 */
    static List<EmoticonItem> items() {
        // A new list is built on each call, so init can append the delete key without changing
        // what other callers of items get.
        List<EmoticonItem> items = new ArrayList<>();
        for (BoxClassInfo info : LiveRoomManager.getInstance().getExpressionList()) {
            items.add(new EmoticonItem(info.name, info.imageId));
        }
        return items;
    }

    public void init() {
        final List<EmoticonItem> items = items();
        // Appended after every expression, so the delete key is always the last cell.
        items.add(new EmoticonItem("删除", R.drawable.ic_emoticon_delete));
        GridView grid = (GridView) root.findViewById(R.id.v_emoticon);
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, so layout params, scale type and image are set each
                // time; otherwise a reused view would keep the previous position's image.
                ImageView view = convertView == null ? new ImageView(activity) : (ImageView) convertView;
                view.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(40)));
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                view.setImageResource(items.get(position).resId);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter serves, so it always names the
                // cell that was tapped.
                listener.onSelect(items.get(position));
            }
        });
    }
}
