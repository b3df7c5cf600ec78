/*
 * Sets a vertical linear or grid layout manager on a RecyclerView, together with whether it takes
 * part in nested scrolling. Both overloads replace any layout manager already set.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 给 RecyclerView 设置布局管理器
 */
public class RecyclerViewConfigurer {

    /**
     * 纵向列表
     *
     * @param nestedScrolling 是否参与嵌套滑动，放在 ScrollView 中的列表传 false
     */
    public static void setup(Context context, RecyclerView recyclerView, boolean nestedScrolling) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the list does not pass its scrolling to an enclosing scroll
        // view.
        recyclerView.setNestedScrollingEnabled(nestedScrolling);
    }

    /** 网格，每行 spanCount 个 */
    public static void setup(Context context, RecyclerView recyclerView, boolean nestedScrolling, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setNestedScrollingEnabled(nestedScrolling);
    }
}
