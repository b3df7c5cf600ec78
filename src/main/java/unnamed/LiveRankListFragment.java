/*
 * Shows one ranking list for a pair of type and category, and reloads it when LiveRoomManager
 * reports the event tied to that pair. initData starts the first load through the base class:
 * loadInBackground fetches fetchRankList(type, category) and onDataLoaded binds the result. A
 * pull-to-refresh or a manager event runs onRefresh, which fetches the same way through a ListTask
 * and also binds through onDataLoaded. initViews registers one of six manager listeners picked by
 * category and type, and onDestroy clears the same one, so the two switches must be kept in step.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.LiveRankInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

import java.text.DecimalFormat;

public class LiveRankListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private LiveRankAdapter rankAdapter;
    private DecimalFormat decimalFormat;
    /**
     * Singleton handle used for the rank fetches; the listener calls go through getInstance()
     * again.
     */
    private LiveRoomManager liveManager = LiveRoomManager.getInstance();
    /**
     * First argument of newInstance; when built by LiveRankChangeFragment it is the tab index, 0
     * to 2.
     */
    private int type;
    /**
     * Second argument; when built by LiveRankChangeFragment it is that fragment's own type, 0 or
     * 1.
     */
    private int category;

    public static LiveRankListFragment newInstance(int type, int cat) {
        LiveRankListFragment fragment = new LiveRankListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("cat", cat);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            category = args.getInt("cat");
        }
        initContent(R.layout.fragment_live_rank, false);
    }

    protected void initViews() {
        decimalFormat = new DecimalFormat("0.00");
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.xrecyclerview);
        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        recyclerView.setPullRefreshEnabled(true);
        // With loading more disabled, pull-to-refresh is the only user-driven reload, and
        // onLoadMore stays empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        // category doubles as the adapter's rankType, so 1 shows wealth and gold and any other
        // value shows charm and point.
        rankAdapter = new LiveRankAdapter(activity, category);
        recyclerView.setAdapter(rankAdapter);
        rankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<LiveRankInfo.LiveRankClass>() {
            @Override
            public void onItemClick(View itemView, LiveRankInfo.LiveRankClass data, int position) {
                // Opens the tapped user's profile with the item's uid and name.
                Navigator.openProfile(activity, data.uid, data.name);
            }
        });

        // Each (category, type) pair claims its own manager slot. Category 0 uses start, stop and
        // pause for types 0, 1 and 2, and any other category uses resume, finish and ready, so
        // category 1 with type 2 registers a ready listener. A type outside 0 to 2 registers
        // nothing.
        if (category == 0) {
            if (type == 0) {
                LiveRoomManager.getInstance().setStartListener(new LiveRoomManager.StartListener() {
                    @Override
                    public void onStart() {
                        onRefresh();
                    }
                });
            } else if (type == 1) {
                LiveRoomManager.getInstance().setStopListener(new LiveRoomManager.StopListener() {
                    @Override
                    public void onStop() {
                        onRefresh();
                    }
                });
            } else if (type == 2) {
                LiveRoomManager.getInstance().setPauseListener(new LiveRoomManager.PauseListener() {
                    @Override
                    public void onPause() {
                        onRefresh();
                    }
                });
            }
        } else {
            if (type == 0) {
                LiveRoomManager.getInstance().setResumeListener(new LiveRoomManager.ResumeListener() {
                    @Override
                    public void onResume() {
                        onRefresh();
                    }
                });
            } else if (type == 1) {
                LiveRoomManager.getInstance().setFinishListener(new LiveRoomManager.FinishListener() {
                    @Override
                    public void onFinish() {
                        onRefresh();
                    }
                });
            } else if (type == 2) {
                LiveRoomManager.getInstance().setReadyListener(new LiveRoomManager.ReadyListener() {
                    @Override
                    public void onReady() {
                        onRefresh();
                    }
                });
            }
        }
    }

    protected void initData() {
        // Starts the first load, then restyles the loading view with a transparent background and
        // translucent white text.
        loadData(null, true, 0, "暂未收到礼物");
        getLoadingView(contentView).setBackgroundColor(Color.parseColor("#00000000"));
        ((TextView)getLoadingView(contentView).findViewById(R.id.tv_loading)).setTextColor(Color.parseColor("#4Dffffff"));
    }

    protected Object loadInBackground() {
        return liveManager.fetchRankList(type, category);
    }

    protected void onDataLoaded(Object data) {
        // The cast has no check, so fetchRankList must return a non-null LiveRankInfo here.
        final LiveRankInfo rankInfo = (LiveRankInfo) data;
        rankAdapter.setData(rankInfo.list);

        // The loading view is hidden only when rows arrived, so an empty or null list keeps it on
        // screen.
        if (rankInfo.list != null && rankInfo.list.size() > 0) {
            hideLoadingQuick(null);
        }
    }

    public void onRefresh() {
        // The ListTask is only constructed here, with the same fetch as loadInBackground; no
        // separate start call follows.
        new ListTask(activity, recyclerView, true) {
            protected Object doInBackground() {
                return liveManager.fetchRankList(type, category);
            }

            protected void onLoaded(Object data) {
                // Binding goes through onDataLoaded, so a refresh treats an empty result the same
                // way as the first load.
                LiveRankListFragment.this.onDataLoaded(data);
            }

            protected void onFinish() {

            }
        };
    }

    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop the listener registered in initViews so the manager no longer holds this fragment.
        if (category == 0) {
            if (type == 0) {
                LiveRoomManager.getInstance().setStartListener(null);
            } else if (type == 1) {
                LiveRoomManager.getInstance().setStopListener(null);
            } else if (type == 2) {
                LiveRoomManager.getInstance().setPauseListener(null);
            }
        } else {
            if (type == 0) {
                LiveRoomManager.getInstance().setResumeListener(null);
            } else if (type == 1) {
                LiveRoomManager.getInstance().setFinishListener(null);
            } else if (type == 2) {
                LiveRoomManager.getInstance().setReadyListener(null);
            }
        }
    }
}
