/*
 * Previews headgear over the user's avatar and lets the user pick one from a grid backed by the
 * shared static list UserDataManager.ornamentsList. Tapping an item toggles it: at most that item
 * is marked checked, and the preview shows its background. Tapping the same item again restores
 * the saved UserDataManager.ornaments image. selectedId holds the current choice and is 0 when
 * none is picked, and the purchase callback also restores the saved image.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.OrnamentsClass;

public class HeadgearFragment extends BaseFragment {
    private SimpleDraweeView userHeadView;
    private SimpleDraweeView headgearView;
    private GridView gridView;
    private HeadgearAdapter adapter;

    private long selectedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_page_headgear, false);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) contentView.findViewById(R.id.rcv_shop_header);
        userHeadView = (SimpleDraweeView) contentView.findViewById(R.id.iv_user_head);
        headgearView = (SimpleDraweeView) contentView.findViewById(R.id.iv_headgear);

        ImageLoader.loadAvatar(userHeadView, UserSession.getUser().head);
        // An empty saved image leaves the headgear view unloaded until an item is selected.
        if (!TextUtils.isEmpty(UserDataManager.ornaments))
            ImageLoader.loadImage(headgearView,UserDataManager.ornaments);
        adapter = new HeadgearAdapter(activity,
                new HeadgearAdapter.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, long id, String url) {
                        // Example: with selectedId 5, tapping id 5 unchecks every item, and
                        // tapping id 7 checks only 7. This holds as long as ornaments_id values
                        // are unique.
                        for (int i = 0; i < UserDataManager.ornamentsList.size(); i++) {
                            OrnamentsClass item = UserDataManager.ornamentsList.get(i);
                            if (id == item.ornaments_id)
                                item.isChecked = (id != selectedId);
                            else
                                item.isChecked = false;
                        }
                        adapter.notifyDataSetChanged();
                        // The checked flag just computed for the tapped position chooses between
                        // that item's background and the saved ornaments image.
                        if(UserDataManager.ornamentsList.get(position).isChecked) {
                            ImageLoader.loadImage(headgearView, UserDataManager.ornamentsList.get(position).background);
                            selectedId = id;
                        } else {
                            ImageLoader.loadImage(headgearView, UserDataManager.ornaments);
                            selectedId = 0;
                        }
                    }
                },
                new HeadgearAdapter.OnPurchaseListener() {
                    @Override
                    public void onPurchase(String url) {
                        ImageLoader.loadImage(headgearView, UserDataManager.ornaments);
                    }
                });
        gridView.setAdapter(adapter);
        // The item with id -100 is appended to the shared static list unless it is already there.
        boolean hasNoneItem = false;
        for (OrnamentsClass existing : UserDataManager.ornamentsList) {
            if (existing.ornaments_id == -100) {
                hasNoneItem = true;
                break;
            }
        }
        if (!hasNoneItem) {
            OrnamentsClass item = new OrnamentsClass();
            item.ornaments_id = -100;
            item.background = "http.png";
            UserDataManager.ornamentsList.add(item);
        }
        // The list reaches the adapter only after the extra item is ensured, so the grid includes
        // it.
        adapter.setItems(UserDataManager.ornamentsList);
    }
}
