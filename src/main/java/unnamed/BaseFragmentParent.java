package unnamed;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

/**
 * BaseFragment 的父类
 */
public class BaseFragmentParent extends Fragment {

    /**
     * 为叠加到 container 上的页面包一层框。框可点击，触摸不会穿透到下层页面。
     * BaseFragment.onCreateView 重建视图前会清空旧框，所以每次都新建。
     */
    protected View wrapContentView(View contentView) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setClickable(true);
        frame.addView(contentView);
        return frame;
    }
}
