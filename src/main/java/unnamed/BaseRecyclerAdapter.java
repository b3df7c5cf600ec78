/*
 * Adapter positions list the header views first, then the data items. getItemViewType gives header
 * i the type -1-i and gives each data item its layout id. onCreateViewHolder reverses a negative
 * type to fetch that header, and otherwise inflates the layout. onBindViewHolder skips headers,
 * turns the position into a data index, attaches the click listeners that are set and then calls
 * convert. Every mutating method ends in notifyDataSetChanged, which rebinds every row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类。子类给出每项的布局（布局 id 同时用作 view type）并绑定数据。
 * 列表按引用保存：调用方改动传入的列表后调用 notifyDataChanged 即可刷新。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    protected MyActivity activity;
    protected final String logTag = getClass().getSimpleName();
    /**
     * setData keeps the caller's list itself. appendItems and removeItem therefore change that
     * list, and it must allow add and remove if they are used.
     */
    private List<T> data = new ArrayList<>();
    private final List<View> headerViews = new ArrayList<>();
    private ItemClickListener<T> itemClickListener;
    private ItemLongClickListener<T> itemLongClickListener;

    public BaseRecyclerAdapter(MyActivity activity) {
        this.activity = activity;
    }

    /** 返回该项的布局 id，position 为数据下标 */
    protected abstract int getItemLayout(int position, T item);

    /** 绑定数据，position 为数据下标（不含头部） */
    protected abstract void convert(ViewHolder holder, T item, int position);

    /** 设置数据，null 视为空列表 */
    public void setData(List<T> items) {
        data = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    /** 追加一页数据 */
    public void appendItems(List<T> items) {
        if (items != null) {
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        // Removes only the first element equal to item. A missing item triggers no refresh.
        if (data.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /** 数据条数，不含头部 */
    public int getDataCount() {
        return data.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** 头部按添加顺序排在数据之前 */
    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
        // The full refresh rebinds rows that are already shown, so they pick up the new listener.
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(ItemLongClickListener<T> listener) {
        this.itemLongClickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get negative types; items use their layout id, which is positive.
        if (position < headerViews.size()) {
            // With two headers, position 0 gets type -1, position 1 gets type -2 and position 2
            // gets the layout id of data item 0. Layout ids are positive, so they cannot clash
            // with header types.
            return -1 - position;
        }
        int index = position - headerViews.size();
        // The value returned must be a layout resource, because onCreateViewHolder inflates it
        // directly.
        return getItemLayout(index, data.get(index));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            // Reverses the type mapping: type -2 gives header index 1.
            View header = headerViews.get(-1 - viewType);
            // A view can have only one parent, and adding one that still has a parent throws, so
            // the header is detached first.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new ViewHolder(header);
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < headerViews.size()) {
            // Header views are created and filled by the caller, so there is nothing to bind.
            return;
        }
        // The data index is fixed at bind time for the listeners. Every change here rebinds all
        // rows, so it stays current.
        final int index = position - headerViews.size();
        final T item = data.get(index);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, item, index);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(v, item, index);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
        convert(holder, item, index);
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }

    /** 缓存子 View 的 ViewHolder */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** The view with this id in the row, typed as the caller's variable. */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // The first call for an id searches the row's view tree, and later calls read the
            // cached view.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so a wrong target type fails with ClassCastException where
            // the caller assigns the result.
            return (V) view;
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setImageRes(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
        }
    }
}
