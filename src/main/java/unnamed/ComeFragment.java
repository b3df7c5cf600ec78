/*
 * Fills a recycler view of shop items from one of two shared static lists in UserDataManager: type
 * 1 uses effectList, and any other type uses bubbleList. newInstance stores type in the arguments,
 * and onCreate reads it back before initContent. initViews passes it to the adapter and appends
 * one entry with id -100 to the chosen list if none is present there.
 */
package unnamed;

import android.os.Bundle;

import com.qk.durian.R;
import com.qk.durian.gson.EffectClass;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

public class ComeFragment extends BaseFragment {
    private int type;
    private XRecyclerView recyclerView;
    private EffectShopAdapter adapter;

    public static ComeFragment newInstance(int type) {
        ComeFragment fragment = new ComeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, type stays 0, which takes the bubble branch below.
            type = args.getInt("type");
        }
        initContent(R.layout.fragment_page_come, false);
    }

    @Override
    protected void initViews() {

        recyclerView = (XRecyclerView) contentView.findViewById(R.id.rcv_come);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new EffectShopAdapter(activity, type);

        RecyclerViewConfigurer.setup(activity, recyclerView, true, 2);
        recyclerView.setAdapter(adapter);

        if(type == 1){
            EffectClass item = new EffectClass();
            item.effect_id = -100;
            boolean hasPlaceholder = false;
            // The scan covers the whole shared list and skips null entries. Repeated initViews
            // calls therefore add at most one entry with effect_id -100, even across instances.
            for (EffectClass e : UserDataManager.effectList) {
                if (e != null && e.effect_id == -100) hasPlaceholder = true;
            }
            if (!hasPlaceholder) {
                UserDataManager.effectList.add(item);
            }
            adapter.setData(UserDataManager.effectList);
        }else {
            EffectClass item = new EffectClass();
            item.bubble_id = -100;
            boolean hasPlaceholder = false;
            // The bubble branch keys on bubble_id instead of effect_id, so the two lists keep
            // separate entries.
            for (EffectClass e : UserDataManager.bubbleList) {
                if (e != null && e.bubble_id == -100) hasPlaceholder = true;
            }
            if (!hasPlaceholder) {
                UserDataManager.bubbleList.add(item);
            }
            adapter.setData(UserDataManager.bubbleList);
        }


    }
}
