/*
 * Lists tag categories, each as an icon, a title and its own recycler of tags with its own
 * adapter. All views are built in onCreate from the list given at construction. Any selection in
 * any category clears isChecked on every tag in every category and refreshes every adapter. The OK
 * button runs the confirm callback and closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.LiveGetInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class TagSelectDialog extends CustomDialog {

    public interface OnTagConfirmListener {
        void onConfirm();
    }

    private OnTagConfirmListener confirmListener;
    private LinearLayout tagContainer;
    private List<LiveTagAdapter> tagAdapters;
    /**
     * Entry i is the tag list handed to entry i of tagAdapters, because both are appended in the
     * same loop pass.
     */
    private List<List<LiveGetInfo.LiveTagClass.TagArrayClass>> tagArrays;
    private List<LiveGetInfo.LiveTagClass> tagInfos;

    public TagSelectDialog(MyActivity activity, boolean enableNavi, int themeId, List<LiveGetInfo.LiveTagClass> tagInfos,
                           OnTagConfirmListener tagConfirmListener) {
        super(activity, enableNavi, themeId);
        this.tagInfos = tagInfos;
        confirmListener = tagConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tagContainer = (LinearLayout) findViewById(R.id.v_add_tags);
        tagAdapters = new ArrayList<>();
        tagArrays = new ArrayList<>();

        for (int m = 0; m < tagInfos.size(); m++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_tags_view, null);
            SimpleDraweeView iconIv = (SimpleDraweeView) itemView.findViewById(R.id.iv_1);
            TextView titleTv = (TextView) itemView.findViewById(R.id.tv1);
            ImageLoader.loadImage(iconIv, tagInfos.get(m).cat_pic);
            titleTv.setText(tagInfos.get(m).cat_name);
            XRecyclerView tagList = (XRecyclerView) itemView.findViewById(R.id.rcv_tags);
            RecyclerViewConfigurer.setup(context, tagList, false, 4);
            tagList.setLoadingMoreEnabled(false);
            tagList.setPullRefreshEnabled(false);

            LiveTagAdapter tagAdapter = new LiveTagAdapter(context, tagInfos.get(m).color,
                    new LiveTagAdapter.OnTagSelectListener() {
                        // Walks every category through the parallel lists, clearing each tag's
                        // isChecked and then refreshing that category's adapter.
                        @Override
                        public void onTagSelected() {
                            for (int i = 0; i < tagAdapters.size(); i++) {
                                for (int j = 0; j < tagArrays.get(i).size(); j++) {
                                    tagArrays.get(i).get(j).isChecked = false;
                                }
                                tagAdapters.get(i).notifyDataChanged();
                            }
                        }
                    });
            tagList.setAdapter(tagAdapter);
            tagAdapter.setData(tagInfos.get(m).tag_array);
            tagAdapters.add(tagAdapter);
            // The same list reference passed to setData is stored, so the clearing loop changes
            // the flags on those same objects.
            tagArrays.add(tagInfos.get(m).tag_array);
            tagContainer.addView(itemView);
        }

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK neither confirms nor closes the dialog.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                    TagSelectDialog.this.cancel();
                }
            }
        });
    }
}
