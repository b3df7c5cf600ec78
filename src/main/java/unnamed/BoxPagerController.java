/*
 * Runs a paged grid of boxes inside a dialog, eight boxes per page in four columns. Mode 1 shows a
 * balance header plus charge and info links with a 180 dp pager. Mode 2 hides those views, uses
 * 160 dp and reopens on the page last stored in KeyboardUtils.selectedPage. The adapter also
 * listens for page changes, saving the page and redrawing the dots, and a tap on a grid cell hands
 * that box to BoxSelectListener.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.BoxClassInfo;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class BoxPagerController {

    private MyActivity activity;
    private BoxSelectListener listener;
    private View topView, buttonView;
    private ViewPager pager;
    private LinearLayout dotContainer;
    private TextView goldText, chargeText;

    private BoxPagerAdapter adapter;
    private List<BoxClassInfo> boxes;
    /**
     * Only modes 1 and 2 change the layout; any other value leaves the dialog's views as inflated
     * and opens on page 0.
     */
    private int mode;

    public interface BoxSelectListener {
        void onBoxSelected(BoxClassInfo box);
    }

    public BoxPagerController(MyActivity activity, CustomDialog dialog, List<BoxClassInfo> boxes, int mode, BoxSelectListener listener) {
        this.activity = activity;
        this.boxes = boxes;
        this.listener = listener;
        this.mode = mode;

        pager = (ViewPager) dialog.findViewById(R.id.vp_change);
        dotContainer = (LinearLayout) dialog.findViewById(R.id.v_change_round);
        topView = dialog.findViewById(R.id.v_change_top);
        buttonView = dialog.findViewById(R.id.v_change_button);
        goldText = (TextView) dialog.findViewById(R.id.tv_all_gold);
        chargeText = (TextView) dialog.findViewById(R.id.tv_to_chome);
        switch (mode) {
            case 1:
                pager.getLayoutParams().height = DensityUtil.dp(180);
                buttonView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
                // The balance is read once here and does not update while the dialog stays open.
                goldText.setText("余额: " + UserSession.gold);
                chargeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "果盒_充值");
                        activity.startActivity(new Intent(activity, ChargeActivity.class));
                    }
                });
                dialog.findViewById(R.id.tv_with_box).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/treasure_box.html"), "");
                    }
                });
                break;
            case 2:
                pager.getLayoutParams().height = DensityUtil.dp(160);
                buttonView.setVisibility(View.GONE);
                topView.setVisibility(View.GONE);
                break;
        }

        setupPager();
    }

    /**
     * The adapter is built before setAdapter so its constructor has already drawn the dots for the
     * starting page; it is then registered as a listener so later page changes update them.
     */
    public void setupPager() {
        adapter = new BoxPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);
        // recover page state
        if (mode == 2) {
            // selectedPage is a static value shared with every mode, because onPageSelected writes
            // it whatever the mode.
            pager.setCurrentItem(KeyboardUtils.selectedPage);
        } else {
            pager.setCurrentItem(0);
        }
    }

    class BoxPagerAdapter extends BasePagerAdapter implements ViewPager.OnPageChangeListener {

        private List<ImageView> dots = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(activity);

        public BoxPagerAdapter() {
            // recover page state
            if (mode == 2) {
                updateDots(KeyboardUtils.selectedPage);
            } else {
                updateDots(0);
            }
        }

        @Override
        public int getCount() {
            // Ceiling division by eight: 17 boxes give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
            int count = boxes.size() / 8;
            if (boxes.size() % 8 > 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            GridView v = (GridView) inflater.inflate(R.layout.item_chat_gift, null);
            v.setNumColumns(4);

            ClassListAdapter adapter = new ClassListAdapter(activity, mode);
            v.setAdapter(adapter);

            final List<BoxClassInfo> pageBoxes;

            // Only the last page may be partial, e.g. 17 boxes on page 2 take subList(16, 17).
            if ((position + 1) * 8 > boxes.size()) {
                pageBoxes = boxes.subList(position * 8, boxes.size());
            } else {
                pageBoxes = boxes.subList(position * 8, (position + 1) * 8);
            }
            adapter.setItems(pageBoxes);
            adapter.notifyDataSetChanged();

            v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos indexes this page's own slice, so it is the box under the tapped cell.
                    listener.onBoxSelected(pageBoxes.get(pos));
                }
            });


            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are rebuilt on demand, so the grid is removed again when ViewPager drops it.
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // remember page state
            KeyboardUtils.selectedPage = position;
            updateDots(position);
        }

        /**
         * The dot list only grows to the page count and never shrinks; extra dots are hidden.
         * Every visible dot gets the plain image, then the dot at position is switched to the
         * selected one, e.g. 3 pages at position 1 highlights only the middle dot.
         */
        private void updateDots(int position) {
            int dotSize = DensityUtil.dp(5);
            while (dots.size() < getCount()) {
                ImageView dot = new ImageView(activity);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotSize, dotSize);
                // Margins equal to the dot size on both sides set each gap between dots to twice
                // the dot size.
                p.setMargins(dotSize, 0, dotSize, 0);
                dot.setLayoutParams(p);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dots.add(dot);

                dotContainer.addView(dot);
            }
            for (int i = 0; i < dots.size(); i++) {
                ImageView dot = dots.get(i);
                if (i < getCount()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setImageResource(R.drawable.shape_emoticon_dot_s);
                } else {
                    dot.setVisibility(View.GONE);
                }
                if (i == position) {
                    dot.setImageResource(R.drawable.shape_gift_dot_s);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
