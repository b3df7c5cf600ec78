/*
 * Shows a translucent message dialog that slides in from the bottom and holds a ViewPager with one
 * MessageListFragment, created with the argument 2. Tapping the area outside the content dismisses
 * it. Tab taps and page changes are routed to selectTab, and when the view is destroyed it calls
 * the close listener held by LiveRoomManager, if one is set.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.durian.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  消息
 */

public class MessageDialog extends BaseDialogFragment {

    private View root;

    private TextView messageTab;
    private TextView messageLine;
    private TextView publicTab;
    private TextView publicLine;
    private ViewPager pager;
    private View other;

    public MessageDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.TranslucentNoTitle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_live_message, container, false);
        // getDialog() is null when the fragment is not shown as a dialog, so the animation is set
        // only when a dialog window exists.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogBottomAnim);
        }
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(MessageListFragment.newInstance(2));
        pager = (ViewPager) root.findViewById(R.id.vp_message);
        // The child fragment manager is used because the pages live inside this fragment. The
        // adapter reads the local fragments list, so it has exactly one page.
        pager.setAdapter(new FragmentListAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        //点击空白处关闭对话框
        other = root.findViewById(R.id.v_dialog_other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // bindViews needs both root and pager assigned, so it has to run after both are set above.
        bindViews();
        return root;
    }

    public void bindViews() {
        messageTab = (TextView) root.findViewById(R.id.tv_dialog_message);
        messageLine = (TextView) root.findViewById(R.id.tv_dialog_message_line);
        publicTab = (TextView) root.findViewById(R.id.tv_dialog_public);
        publicLine = (TextView) root.findViewById(R.id.tv_dialog_public_line);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The message tab maps to page 0 and the public tab to page 1.
        messageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        publicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every teardown of the view, so the close listener is called each time this
        // dialog's view goes away.
        if (null != LiveRoomManager.getInstance().closeListener){
            LiveRoomManager.getInstance().closeListener.onClose();
        }
    }

    private void selectTab(int position) {
    }
}
