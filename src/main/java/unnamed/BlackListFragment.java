/*
 * Lists blocked users with pull-to-refresh and timestamp-cursor paging. Tapping a row asks for
 * confirmation and then unblocks that user. The first load is started with loadData, and
 * loadInBackground and onDataLoaded supply its fetch and result handling. Refresh and load-more go
 * through loadList with a ListTask. Every path shares lastTms, the tms of the last item received,
 * as the cursor for fetchBlackList, with 0 meaning the first page. A page of at least 20 items
 * enables load-more.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.BlackListInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

public class BlackListFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    private XRecyclerView recyclerView;
    private BlackListAdapter adapter;
    private UserDataManager api;
    /**
     * Paging cursor, which is 0 for the first page.
     */
    private long lastTms;

    public BlackListFragment() {
        this.api = UserDataManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_blacklist, true);
        UiUtils.setStatusBarFix(activity, contentView);
    }

    @Override
    protected void initViews() {
        lastTms = 0;
        setTitleOnly("黑名单");
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.rcv_blacklist);
        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        adapter = new BlackListAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<BlackListInfo.BlackItemClass>() {
            @Override
            public void onItemClick(View view, final BlackListInfo.BlackItemClass item, int position) {
                ConfirmDialog dialog = new ConfirmDialog(activity, true, null, "是否将此人移出黑名单？", "否", "是",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new LoadTask(activity, "正在操作，请稍候...") {

                                    @Override
                                    protected Object doInBackground() {
                                        return BlackListApi.getInstance().setBlack(item.uid, false);
                                    }

                                    @Override
                                    protected void onPostExecute(View view, Object result) {
                                        if ((boolean) result) {
                                            adapter.removeItem(item);
                                            adapter.notifyDataChanged();
                                            if (adapter.getDataCount() <= 0) {
                                                showLoadingEmpty((View) null, 0, "暂无拉黑用户");
                                            }
                                        }
                                    }
                                };
                            }
                        }, true);
                dialog.show();
            }
        });
    }

    @Override
    protected void initData() {
        loadData(null, true, 0, "暂无拉黑用户");
    }

    @Override
    protected Object loadInBackground() {
        return api.fetchBlackList(lastTms);
    }

    @Override
    protected void onDataLoaded(Object object) {
        BlackListInfo info = (BlackListInfo) object;
        if (info.list != null && info.list.size() > 0) {
            adapter.setData(info.list);
            // Only a page of 20 or more stores the cursor and enables load-more. A shorter first
            // page leaves load-more off, as set in initViews. For example, 20 items whose last tms
            // is 5000 make the next fetch use 5000.
            if (info.list.size() >= 20) {
                lastTms = info.list.get(info.list.size() - 1).tms;
                recyclerView.setLoadingMoreEnabled(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadList(true);
    }

    @Override
    public void onLoadMore() {
        loadList(false);
    }

    public void loadList(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh restarts from the first page.
            lastTms = 0;
        }
        new ListTask(activity, recyclerView, isRefresh) {

            @Override
            protected Object doInBackground() {
                return api.fetchBlackList(lastTms);
            }

            @Override
            protected void onLoaded(Object result) {
                BlackListInfo info = (BlackListInfo) result;
                if (isRefresh) {
                    // On refresh a non-null list replaces the data even when it is empty, and
                    // load-more follows the 20-item rule. A null list changes nothing.
                    if (info.list != null) {
                        adapter.setData(info.list);
                        if (info.list.size() >= 20) {
                            lastTms = info.list.get(info.list.size() - 1).tms;
                            recyclerView.setLoadingMoreEnabled(true);
                        } else {
                            recyclerView.setLoadingMoreEnabled(false);
                        }
                    }
                } else {
                    // On load-more any non-empty page is appended and moves the cursor. Only an
                    // empty or null page turns load-more off, so after a short final page one more
                    // request is made and comes back empty.
                    if (info.list != null && info.list.size() > 0) {
                        adapter.appendItems(info.list);
                        lastTms = info.list.get(info.list.size() - 1).tms;
                    } else {
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                }
            }
        };
    }
}
