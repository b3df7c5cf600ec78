/*
 * Sorts the adapter's items in place by the first letter of each item's spelled index field and
 * records each item's letter by position. A RecyclerView decoration uses those letters to reserve
 * and paint bands and the pinned band, and the index bar draws the distinct letters and scrolls
 * the list on touch. init must run first, since it creates the list and the bar that setAdapter
 * and addHeaderView use. Positions in the list are shifted by the rows the list's adapter puts in
 * front of the items.
 */
package com.qk.durian.stickpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.IndexItem;

/**
 * A pull-to-refresh list sorted A-Z by each item's index field (Chinese by its pinyin, anything
 * else under "#", last). Every letter starts with a band showing it; the band of the letter at
 * the top stays pinned there. A bar of the letters at the right jumps to a letter on touch.
 */
public class IndexStickyView extends FrameLayout {

    /**
     * Receives each pull-to-refresh of the inner XRecyclerView, along with that list.
     */
    public interface LoadingListener {
        void onRefresh(XRecyclerView recyclerView);
    }

    /**
     * The list adapter of an IndexStickyView: it keeps the items, which the view sorts by
     * letter before showing them.
     */
    public abstract static class IndexAdapter<T extends IndexItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * This is the list object passed in, and setAdapter sorts it in place, so the caller's
         * list ends up in letter order too.
         */
        protected List<T> list;

        public IndexAdapter(List<T> list) {
            // A null list becomes an empty one, so getItemCount and the sort never see null.
            this.list = list == null ? new ArrayList<T>() : list;
        }

        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private XRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private IndexBar indexBar;
    private LoadingListener loadingListener;
    private IndexAdapter<? extends IndexItem> adapter;
    /**
     * Distinct letters in sorted order, one per row of the index bar.
     */
    private final List<String> letters = new ArrayList<>();
    /**
     * The letter of each item, at the same index as the item in adapter.list; the decoration and
     * scrollToLetter read it.
     */
    private final List<String> letterList = new ArrayList<>();
    private final float density;

    public IndexStickyView(Context context) {
        this(context, null);
    }

    public IndexStickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setLoading(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Must be called once before addHeaderView or setAdapter, which use the list and bar created
     * here.
     */
    public void init() {
        recyclerView = new XRecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Without an outer listener a pull is ignored here.
                if (loadingListener != null) {
                    loadingListener.onRefresh(recyclerView);
                }
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView.addItemDecoration(new LetterDecoration());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(getContext());
        // The bar is 20 dp wide at the right edge, centred vertically, and drawn above the list
        // because it is added after it.
        addView(indexBar, new LayoutParams((int) (20 * density), LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void addHeaderView(View view) {
        recyclerView.addHeaderView(view);
    }

    /**
     * Sorts first so letterList lines up with adapter positions; these lists are built only here,
     * so after the items change setAdapter must be called again for the bands and the bar to
     * match.
     */
    public void setAdapter(IndexAdapter<? extends IndexItem> adapter) {
        this.adapter = adapter;
        sortItems(adapter.list);
        letters.clear();
        letterList.clear();
        for (IndexItem item : adapter.list) {
            String letter = letterOf(item);
            letterList.add(letter);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        recyclerView.setAdapter(adapter);
        // The bar's height depends on the letter count, so it is measured and drawn again.
        indexBar.requestLayout();
        indexBar.invalidate();
    }

    private static <T extends IndexItem> void sortItems(List<T> items) {
        // Example: fields "bob", "Alice" and "7up" give letters B, A and #, and sort as Alice,
        // bob, 7up; within one letter the whole uppercased spelling decides the order.
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                String la = letterOf(a);
                String lb = letterOf(b);
                if (!la.equals(lb)) {
                    if ("#".equals(la)) {
                        return 1;
                    }
                    if ("#".equals(lb)) {
                        return -1;
                    }
                    return la.compareTo(lb);
                }
                return spell(a.getIndexField()).compareTo(spell(b.getIndexField()));
            }
        });
    }

    /**
     * Created on first use and shared by every instance; typed as Object and cast only inside the
     * SDK 29 branch.
     */
    private static Object transliterator;

    private static String spell(String text) {
        if (text == null) {
            return "";
        }
        // Below SDK 29 the text is only uppercased, so Han characters get no Latin first letter
        // and fall under "#".
        if (Build.VERSION.SDK_INT >= 29) {
            if (transliterator == null) {
                // The ICU rule turns Han into Latin pinyin, then Latin-ASCII drops the accents.
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            text = ((android.icu.text.Transliterator) transliterator).transliterate(text);
        }
        return text.toUpperCase(Locale.US);
    }

    private static String letterOf(IndexItem item) {
        String s = spell(item.getIndexField());
        // Example: "émile" gives "EMILE" and E from SDK 29, but "ÉMILE" and "#" below it; a null
        // or empty field also gives "#".
        if (s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z') {
            return String.valueOf(s.charAt(0));
        }
        return "#";
    }

    /**
     * Rows before the adapter's own (refresh header and header views).
     */
    private int headerOffset() {
        // Example: the adapter holds 10 items and the list's adapter reports 12 rows, so the
        // offset is 2 and item 0 is row 2. The offset is 0 until both adapters exist.
        RecyclerView.Adapter wrapper = recyclerView.getAdapter();
        return wrapper == null || adapter == null ? 0 : wrapper.getItemCount() - adapter.getItemCount();
    }

    private void scrollToLetter(String letter) {
        // indexOf finds the first item of the letter, and unknown letters do nothing; the offset
        // turns that index into a row, which is scrolled to the top edge.
        int index = letterList.indexOf(letter);
        if (index >= 0) {
            layoutManager.scrollToPositionWithOffset(index + headerOffset(), 0);
        }
    }

    private class LetterDecoration extends RecyclerView.ItemDecoration {
        private final Paint bandPaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * One height serves the gap, the drawn bands and the pinned band alike.
         */
        private final int bandHeight = (int) (24 * density);

        LetterDecoration() {
            bandPaint.setColor(0xFFF5F5F5);
            textPaint.setColor(0xFF999999);
            textPaint.setTextSize(13 * density);
        }

        private int dataPosition(RecyclerView parent, View child) {
            // Header and refresh rows, and children with no adapter position (-1), map to -1 and
            // get no band.
            int position = parent.getChildAdapterPosition(child) - headerOffset();
            return position >= 0 && position < letterList.size() ? position : -1;
        }

        /**
         * Position 0, or a letter that differs from the previous item's, marks the first item of a
         * letter.
         */
        private boolean startsLetter(int position) {
            return position == 0 || !letterList.get(position).equals(letterList.get(position - 1));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = dataPosition(parent, view);
            if (position >= 0 && startsLetter(position)) {
                // Leaves bandHeight of empty space above the child for onDraw to fill.
                outRect.set(0, bandHeight, 0, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }

        private void drawBand(Canvas c, RecyclerView parent, int bottom, String letter) {
            c.drawRect(parent.getPaddingLeft(), bottom - bandHeight, parent.getWidth() - parent.getPaddingRight(), bottom, bandPaint);
            // The text starts 15 dp in, and its baseline is placed so the text sits about midway
            // in the band.
            c.drawText(letter, parent.getPaddingLeft() + 15 * density, bottom - (bandHeight - textPaint.getTextSize()) / 2 - textPaint.descent() / 2, textPaint);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = dataPosition(parent, child);
                if (position >= 0 && startsLetter(position)) {
                    // The band's bottom is the child's top, so it fills the gap made by
                    // getItemOffsets.
                    drawBand(c, parent, child.getTop(), letterList.get(position));
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Walks the children in layout order and pins the letter of the first item row still
            // visible at the top.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = dataPosition(parent, child);
                // Skips header rows and rows scrolled wholly above the top.
                if (position < 0 || child.getBottom() <= 0) {
                    continue;
                }
                int bandTop = child.getTop() - (startsLetter(position) ? bandHeight : 0);
                // A band or row starting below the top edge means the list is at its start, so
                // nothing is pinned.
                if (bandTop > 0) {
                    return;
                }
                int bottom = bandHeight;
                // Push-up: when the next item opens a new letter and this row's bottom is within
                // bandHeight of the top, the pinned band's bottom follows the row's bottom.
                // Example: bandHeight 72 px and bottom 40 give a band from -32 to 40, so the next
                // band seems to push it off.
                if (position + 1 < letterList.size() && startsLetter(position + 1) && child.getBottom() < bandHeight) {
                    bottom = child.getBottom();
                }
                drawBand(c, parent, bottom, letterList.get(position));
                return;
            }
        }
    }

    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int itemHeight = (int) (16 * density);

        IndexBar(Context context) {
            super(context);
            paint.setColor(0xFF666666);
            paint.setTextSize(11 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the 20 dp layout param; height is 16 dp per letter, e.g. 5 letters
            // at density 2 give 160 px.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), itemHeight * letters.size());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < letters.size(); i++) {
                // Each letter is centred horizontally in its own slot.
                canvas.drawText(letters.get(i), getWidth() / 2f, itemHeight * i + (itemHeight + paint.getTextSize()) / 2f - paint.descent() / 2, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Example: itemHeight 32 and y 50 give index 1. A small negative y truncates to 0,
                // and indexes out of range are ignored.
                int index = (int) (event.getY() / itemHeight);
                if (index >= 0 && index < letters.size()) {
                    scrollToLetter(letters.get(index));
                }
                // The bar is tinted while the finger is down; up or cancel clear the tint.
                setBackgroundColor(0x22000000);
                return true;
            }
            setBackgroundColor(0);
            // Returns true for every action, so the bar keeps the whole gesture.
            return true;
        }
    }
}
