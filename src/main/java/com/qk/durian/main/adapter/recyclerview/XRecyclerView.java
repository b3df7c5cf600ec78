/*
 * Wraps any RecyclerView adapter in WrapAdapter to add extra rows: a refresh header at position 0
 * when pull refresh is on, then the added header views, then the inner rows, then a footer when
 * loading more is on. Finger moves resize the refresh header's inner content and drive a state
 * machine (normal, release, refreshing, done). Reaching the end when scrolling stops shows the
 * footer and calls onLoadMore. Positions to and from the inner adapter are shifted by
 * headerCount(), and a grid layout gets a span lookup that gives the extra rows full width. Any
 * change to the enable flags or header views reloads the whole wrapper, because row positions
 * move.
 */
package com.qk.durian.main.adapter.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with a pull-to-refresh header and a load-more footer. Pulling down at the top
 * opens the header; let go past its full height it refreshes (LoadingListener.onRefresh) until
 * refreshComplete. Scrolling to the last row loads more (onLoadMore) until loadMoreComplete.
 * Header views added with addHeaderView sit under the refresh header, above the adapter's rows.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * These must not match any view type of the inner adapter, or its rows would be built as
     * refresh header, footer or header views. Header views take TYPE_HEADER_BASE plus their index.
     */
    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_HEADER_BASE = 100002;
    /**
     * Finger travel is halved: a 120px pull grows the header by 60px.
     */
    private static final float DRAG_RATE = 2f;

    /**
     * The values are ordered, and checks such as refreshState < STATE_REFRESHING rely on NORMAL
     * and RELEASE sitting below REFRESHING and DONE.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from onLoadMore until loadMoreComplete, which blocks a second load while one runs.
     */
    private boolean loadingData;
    private int refreshState = STATE_NORMAL;
    /**
     * -1 means no gesture is being tracked; the next touch event sets the start point.
     */
    private float lastY = -1;
    private LoadingListener loadingListener;
    private final List<View> headerViews = new ArrayList<>();
    private final LinearLayout refreshHeader;
    private final View refreshContent;
    private final TextView refreshText;
    /**
     * 60dp, used three ways: the pull height past which letting go refreshes, the height held
     * while refreshing, and the footer height.
     */
    private final int refreshHeight;
    private final LinearLayout footerView;
    private final View footerContent;
    private WrapAdapter wrapAdapter;
    private ValueAnimator headerAnimator;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);

        refreshHeader = new LinearLayout(context);
        refreshHeader.setOrientation(LinearLayout.VERTICAL);
        refreshHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        refreshText = new TextView(context);
        refreshText.setTextColor(0xFF999999);
        refreshText.setTextSize(14);
        refreshText.setPadding((int) (10 * density), 0, 0, 0);
        content.addView(refreshText);
        // The content starts at height 0, so the header row exists but shows nothing. Pulling
        // changes only this height.
        refreshHeader.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        refreshContent = content;
        setRefreshState(STATE_NORMAL);

        footerView = new LinearLayout(context);
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView footerText = new TextView(context);
        footerText.setText("正在加载...");
        footerText.setTextColor(0xFF999999);
        footerText.setTextSize(14);
        footerText.setPadding((int) (10 * density), 0, 0, 0);
        footer.addView(footerText);
        footerView.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight));
        // The footer row keeps its place but stays empty until a load starts.
        footer.setVisibility(View.GONE);
        footerContent = footer;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRefreshEnabled != enabled) {
            pullRefreshEnabled = enabled;
            notifyWrapper();
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled != enabled) {
            loadingMoreEnabled = enabled;
            if (!enabled) {
                // Turning loading off also ends a running load and hides the footer.
                loadMoreComplete();
            }
            notifyWrapper();
        }
    }

    public void setRefreshBg(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        refreshHeader.setBackgroundColor(Color.parseColor(color));
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyWrapper();
    }

    public void refreshComplete() {
        if (refreshState == STATE_NORMAL) {
            return;
        }
        setRefreshState(STATE_DONE);
        // The done text shows for 200ms before the header closes. It returns to NORMAL when the
        // animation reaches 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateHeaderTo(0);
            }
        }, 200);
    }

    public void loadMoreComplete() {
        loadingData = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // Detaches the old inner adapter, which would otherwise keep pushing its changes into
            // a wrapper no longer shown.
            wrapAdapter.adapter.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    private void notifyWrapper() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private int headerCount() {
        // Example: pull refresh on and two header views gives 3, so inner row 0 sits at list
        // position 3.
        return (pullRefreshEnabled ? 1 : 0) + headerViews.size();
    }

    private void setRefreshState(int state) {
        refreshState = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                refreshText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                refreshText.setText("正在刷新...");
                break;
            case STATE_DONE:
                refreshText.setText("刷新完成");
                break;
            default:
                refreshText.setText("下拉刷新");
                break;
        }
    }

    private int visibleHeight() {
        return refreshContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = refreshContent.getLayoutParams();
        // Clamped at 0 because an upward drag subtracts from the height.
        lp.height = Math.max(0, height);
        refreshContent.setLayoutParams(lp);
    }

    private void animateHeaderTo(final int height) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        // Any running animation is cancelled first, so two animators never set the height at once.
        headerAnimator = ValueAnimator.ofInt(visibleHeight(), height);
        headerAnimator.setDuration(300);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
                // Only a finished refresh that has fully closed goes back to NORMAL. A header
                // closing from an unfinished pull is already NORMAL.
                if (height == 0 && (int) animation.getAnimatedValue() == 0 && refreshState == STATE_DONE) {
                    setRefreshState(STATE_NORMAL);
                }
            }
        });
        headerAnimator.start();
    }

    private boolean isOnTop() {
        // Counts as top only while the header is attached as a row and not scrolled above the
        // list's edge.
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no DOWN was seen for this gesture, the first event supplies the start point, so its
        // dy is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only while no refresh is running and the header is at the top. A
                // drag up still shrinks an open header: at 40px, moving the finger up 20px gives
                // dy -20 and a height of 30.
                if (pullRefreshEnabled && isOnTop() && refreshState < STATE_REFRESHING
                        && (dy > 0 || visibleHeight() > 0)) {
                    if (headerAnimator != null) {
                        headerAnimator.cancel();
                    }
                    setVisibleHeight(visibleHeight() + (int) (dy / DRAG_RATE));
                    setRefreshState(visibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                    if (visibleHeight() > 0) {
                        // Returning false keeps the list from also scrolling while the header
                        // takes the drag.
                        return false;
                    }
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture and reset the start point.
                lastY = -1;
                if (pullRefreshEnabled && isOnTop() && refreshState < STATE_REFRESHING) {
                    if (refreshState == STATE_RELEASE_TO_REFRESH) {
                        setRefreshState(STATE_REFRESHING);
                        // The header holds at full height until refreshComplete closes it.
                        animateHeaderTo(refreshHeight);
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else if (visibleHeight() > 0) {
                        animateHeaderTo(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loads more only once scrolling has stopped, with a listener set, no load running,
        // loading enabled and no refresh underway.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loadingData || !loadingMoreEnabled
                || refreshState >= STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        // the last row is the footer, which has no height until it shows
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Example: refresh header on and 20 inner rows give 22 items, with the footer at 21 and
        // the last inner row at 20, which is 22-2. Seeing the last inner row is therefore enough.
        // The count check keeps a list that fits on one screen from loading.
        if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            loadingData = true;
            footerContent.setVisibility(View.VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    /**
     * Gives the header and footer rows the full width of a grid.
     */
    private class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup lookup;

        HeaderSpanLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup lookup) {
            this.grid = grid;
            this.lookup = lookup;
        }

        @Override
        public int getSpanSize(int position) {
            // Extra rows span the whole grid. Other positions are shifted back to inner positions
            // before the original lookup is asked.
            return wrapAdapter == null || !wrapAdapter.isSpecial(position) ? lookup.getSpanSize(position - headerCount())
                    : grid.getSpanCount();
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;
        /**
         * Kept so setAdapter can unregister it when the adapter is replaced.
         */
        private AdapterDataObserver observer;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions are shifted by headerCount() before being reported. With one
                    // refresh header, a change at inner 0 becomes a change at list position 1.
                    notifyItemRangeChanged(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean isSpecial(int position) {
            // Example: headerCount 3 and 5 inner rows make positions 0 to 2 and 8 onward special.
            return position < headerCount() || position >= headerCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Example: refresh on, one header view, 10 inner rows and loading on give 1 + 1 + 10 +
            // 1 = 13.
            return headerCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled && position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                // Header views are numbered from TYPE_HEADER_BASE; with pull refresh on, position
                // 1 gets TYPE_HEADER_BASE + 0.
                return TYPE_HEADER_BASE + position - (pullRefreshEnabled ? 1 : 0);
            }
            // Only reachable when loading is enabled, since otherwise getItemCount has no row past
            // the inner ones.
            if (position >= headerCount() + adapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(detached(refreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(detached(footerView));
            }
            // A type at or above TYPE_HEADER_BASE that matches no header view falls through to the
            // inner adapter.
            if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < headerViews.size()) {
                return new SimpleViewHolder(detached(headerViews.get(viewType - TYPE_HEADER_BASE)));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        private View detached(View view) {
            // The same View object is handed out each time its row is created. A View can have
            // only one parent, so it is removed from any other parent first.
            if (view.getParent() instanceof ViewGroup && view.getParent() != XRecyclerView.this) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return view;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isSpecial(position)) {
                adapter.onBindViewHolder(holder, position - headerCount());
            }
        }

        @Override
        public long getItemId(int position) {
            // Extra rows report NO_ID; inner ids are looked up at shifted positions.
            return isSpecial(position) ? NO_ID : adapter.getItemId(position - headerCount());
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager
                    && !(((GridLayoutManager) manager).getSpanSizeLookup() instanceof HeaderSpanLookup)) {
                GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new HeaderSpanLookup(grid, grid.getSpanSizeLookup()));
            }
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            // Only inner view holders go back to the inner adapter; SimpleViewHolder rows belong
            // to this wrapper.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }
}
