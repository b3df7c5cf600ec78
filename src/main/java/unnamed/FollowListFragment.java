/*
 * Shows either the follow list or the fans list, chosen by whether the follow argument is present.
 * With it, pages come from fetchFollowListPage(lastTms, 2); without it, they come from
 * fetchFollowList(lastTms). Tapping an item opens that user's profile through Navigator. Paging
 * uses lastTms, the tms of the last item, as a cursor that a refresh resets to 0. A page of at
 * least 30 items enables load-more.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.qk.durian.R;
import com.qk.durian.gson.FollowListInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;

public class FollowListFragment extends BaseFragment implements XRecyclerView.LoadingListener{
	private XRecyclerView recyclerView;
	private FollowListAdapter adapter;
	private UserDataManager api;
	private long lastTms;
	private String follow;
	private String fans;

	public FollowListFragment() {
		this.api = UserDataManager.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent(R.layout.activity_follow_list, true);
		UiUtils.setStatusBarFix(activity, contentView);
	}

	@Override
	protected void initViews() {
		Bundle bundle = getArguments();
		if (bundle != null){
			this.follow = bundle.getString("follow");
			this.fans = bundle.getString("fans");
		}
		lastTms = 0;
		// Only whether follow is non-null matters; its value is not used.
		if (follow != null)
			setTitleOnly("关注");
		else
			setTitleOnly("粉丝");
		recyclerView = (XRecyclerView) contentView.findViewById(R.id.xrecyclerview);
		RecyclerViewConfigurer.setup(activity, recyclerView, true);
		adapter = new FollowListAdapter(activity);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(this);
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.setPullRefreshEnabled(true);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<FollowListInfo.FollowItemClass>() {
			@Override
			public void onItemClick(View view, FollowListInfo.FollowItemClass item, int position) {
				Navigator.openProfile(activity, item.uid, item.name);
			}
		});
	}

	@Override
	protected void initData() {
		loadData(null, true, 0, "这里一个人都没有");
	}

	@Override
	protected Object loadInBackground() {
		if (follow != null)
			return api.fetchFollowListPage(lastTms, 2);
		else
			return api.fetchFollowList(lastTms);
	}

	@Override
	protected void onDataLoaded(Object object) {
		FollowListInfo info = (FollowListInfo) object;
		if (info.list != null && info.list.size() > 0) {
			adapter.setData(info.list);
			// On the first load, a page of 30 or more stores the cursor and enables load-more. For
			// example, 30 items whose last tms is 8000 make the next request use 8000.
			if (info.list.size() >= 30) {
				lastTms = info.list.get(info.list.size() - 1).tms;
				recyclerView.setLoadingMoreEnabled(true);
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadList(false);
	}

	@Override
	public void onRefresh() {
		// Reset before loadList so the refresh fetch starts from the first page.
		lastTms = 0;
		loadList(true);
	}

	public void loadList(final boolean isRefresh) {
		new ListTask(activity, recyclerView, isRefresh) {
			@Override
			protected Object doInBackground() {
				if (follow != null)
					return api.fetchFollowListPage(lastTms, 2);
				else
					return api.fetchFollowList(lastTms);
			}

			@Override
			protected void onLoaded(Object result) {
				FollowListInfo info = (FollowListInfo) result;
				if (isRefresh) {
					// On refresh, an empty or null list turns load-more off and shows the empty
					// message.
					if (info.list != null && info.list.size() > 0) {
						adapter.setData(info.list);
						if (info.list.size() >= 30) {
							lastTms = info.list.get(info.list.size() - 1).tms;
							recyclerView.setLoadingMoreEnabled(true);
						} else {
							recyclerView.setLoadingMoreEnabled(false);
						}
					} else {
						recyclerView.setLoadingMoreEnabled(false);
						showLoadingEmpty((View) null, 0, "这里一个人都没有");
					}
				} else {
					if (info.list != null && info.list.size() > 0) {
						adapter.appendItems(info.list);
						lastTms = info.list.get(info.list.size() - 1).tms;
						// Load-more stops as soon as a page is shorter than 30. For example, 12
						// items are appended and then load-more is disabled.
						if (info.list.size() < 30) {
							recyclerView.setLoadingMoreEnabled(false);
						}
					} else {
						recyclerView.setLoadingMoreEnabled(false);
					}
				}
			}
		};
	}
}
