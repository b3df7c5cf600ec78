/*
 * Parent of page fragments; wrapContentView puts a page in a white, clickable FrameLayout so the
 * pages below it neither show through nor receive touches.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

/**
 * BaseFragment 的父类
 */
public class BaseFragmentParent extends Fragment {

    /**
     * 为叠加到 container 上的页面包一层框。框不透明且可点击，下层页面既不会透出，也收不到触摸。
     * BaseFragment.onCreateView 重建视图前会清空旧框，所以每次都新建。
     */
    protected View wrapContentView(View contentView) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setClickable(true);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contentView);
        return frame;
    }
}
