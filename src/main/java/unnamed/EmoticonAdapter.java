/*
 * Supplies one page of the emoticon grid: pageSize emoticons taken from EmotionPanel starting at
 * page*pageSize, plus a trailing delete cell. Cells past the end of EMOTICONS come back as empty
 * strings and render blank.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.durian.R;

public class EmoticonAdapter extends BaseAdapter {

  class ViewHolder {

    TextView    iconView;
  }

  private LayoutInflater inflater;

  private int             page;

  private int             pageSize;

  private EmotionPanel    model;

  public EmoticonAdapter(Context cxt, EmotionPanel m, int page, int pageSize) {
    model = m;
    inflater = LayoutInflater.from(cxt);
    this.page = page;
    this.pageSize = pageSize;
  }

  @Override
  public int getCount() {
    // The extra cell is the delete key, always at position pageSize.
    return pageSize + 1;
  }

  @Override
  public Object getItem(int position) {
    if (position == pageSize) {
      return "删除";
    }
    return model.getEmoticon(absoluteIndex(position));
  }

  @Override
  public long getItemId(int position) {
    // The id is the index into EMOTICONS; for example page 1, pageSize 20, position 3 gives id 23.
    return absoluteIndex(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_emoji, parent, false);
      holder = new ViewHolder();
      holder.iconView = (TextView) convertView.findViewById(R.id.tv_icon);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    String icon = (String) getItem(position);
    // The delete cell is recognised by its sentinel text, not by its position.
    if (icon.equals("删除")) {
      holder.iconView.setText("");
      holder.iconView.setBackgroundResource(R.drawable.ic_emoticon_delete);
    } else {
      holder.iconView.setText(icon);
      // The background has to be cleared because a recycled view may still carry the delete icon.
      holder.iconView.setBackgroundResource(0);
    }

    return convertView;
  }

  private int absoluteIndex(int position) {
    return position + page * pageSize;
  }
}
