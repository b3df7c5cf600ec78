/*
 * Shows one sound ranking: the first-placed entry goes into a header card and the rest go to
 * MusicRankAdapter. The rank type comes from the "type" argument set by newInstance. Type 1 gets
 * one set of header images, background and texts, and any other value gets the opposite set.
 * initData loads the ranking in a LoadTask, fills the header and remembers the leader's uid and
 * name for the header's click handlers. Pull-to-refresh reruns initData, and load-more does
 * nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.SoundRankInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.home.musiccard.MusicCardActivity;
import com.qk.durian.module.home.musiccard.UserMusicCardActivity;
import com.qk.durian.module.me.ProfileActivity;

public class MusicRankFragment extends BaseFragment implements XRecyclerView.LoadingListener {
    /**
     * A value of 1 picks the "most popular" styling; every other value, including 0 when no
     * argument was given, picks the other styling. initData also maps it to the server's rank
     * argument.
     */
    private int rankType;

    /**
     * These hold the leader's name and uid from the last load. The header stays GONE until a
     * non-empty list arrives, so its click handlers can only be reached after these have been set.
     */
    private String name;
    private long uid;

    private XRecyclerView recyclerView;
    private MusicRankAdapter adapter;
    private View headView;

    //headview
    private ImageView headMoImage;
    private ImageView headMiaoImage;
    private ImageView sexImage;
    private ImageView firstIconImage;
    private ImageView twoIconImage;
    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView detailText;
    private TextView firstText;
    private TextView twoText;
    private View headBgView;

    public static MusicRankFragment newInstance(int type) {
        MusicRankFragment fragment = new MusicRankFragment();
        Bundle arg = new Bundle();
        arg.putInt("type", type);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, rankType stays 0 and takes the non-1 branch everywhere.
            rankType = args.getInt("type");
        }
        initContent(R.layout.fragment_music_rank, false);
    }

    @Override
    protected void initViews() {
        // Inflated with no parent because it is attached as an adapter header below, not added to
        // a layout here.
        headView = LayoutInflater.from(activity).inflate(R.layout.view_music_head, null);
        initHeadViews();
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.rcv_music);
        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        recyclerView.setLoadingListener(this);
        adapter = new MusicRankAdapter(activity, rankType);
        recyclerView.setAdapter(adapter);
        // Hidden until initData receives at least one entry.
        adapter.addHeaderView(headView);
        headView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                // The server argument is the reverse of rankType: type 1 asks for 0, and any other
                // type asks for 1. For example, rankType 2 calls getSoundRank(1).
                return RankRepository.getInstance().getSoundRank(rankType == 1 ? 0 : 1);
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                // Stops the refresh indicator first, so it ends whether or not the list is empty.
                recyclerView.refreshComplete();
                SoundRankInfo info = (SoundRankInfo) result;
                if (info.rank_list != null && info.rank_list.size() > 0) {
                    headView.setVisibility(View.VISIBLE);
                    SoundRankInfo.SoundRankClass item = info.rank_list.get(0);
                    ImageLoader.loadAvatar(headImage, item.head);
                    nameText.setText(item.name);
                    name = item.name;
                    uid = item.uid;
                    if (item.gender == 1) {
                        sexImage.setImageResource(R.drawable.ic_white_boy);
                    } else {
                        sexImage.setImageResource(R.drawable.ic_white_gile);
                    }
                    // Type 1 shows the rose count first and the slipper count second; other types
                    // swap them. This matches the flower and shoe icons that initHeadViews placed
                    // in the same order.
                    if (rankType == 1) {//最受欢迎
                        detailText.setText("被天使吻过的嗓子 美妙悦耳之声");
                        firstText.setText("" + item.rose_num);
                        twoText.setText("" + item.slipper_num);
                    } else {//难听
                        detailText.setText("像是恶魔吃了坏果子 超乎审美的独特");
                        firstText.setText("" + item.slipper_num);
                        twoText.setText("" + item.rose_num);
                    }
                    // The leader is already in the header, so only entries from index 1 go to the
                    // adapter. A one-entry list gives the adapter an empty list.
                    adapter.setData(info.rank_list.subList(1, info.rank_list.size()));
                } else {
                    // An empty or missing list hides the header again after a refresh, but the
                    // adapter keeps its earlier rows.
                    headView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Must run after headView is inflated and after onCreate has read rankType, because rankType
     * picks the visible header image, the two icons and the background.
     */
    private void initHeadViews() {
        headMoImage = (ImageView) headView.findViewById(R.id.iv_head_mo);
        headMiaoImage = (ImageView) headView.findViewById(R.id.iv_head_miao);
        headImage = (SimpleDraweeView) headView.findViewById(R.id.iv_music_head);
        sexImage = (ImageView) headView.findViewById(R.id.iv_music_sex);
        nameText = (TextView) headView.findViewById(R.id.tv_music_name);
        detailText = (TextView) headView.findViewById(R.id.tv_music_detail);

        firstIconImage = (ImageView) headView.findViewById(R.id.iv_music_first);
        firstText = (TextView) headView.findViewById(R.id.tv_music_first);
        twoIconImage = (ImageView) headView.findViewById(R.id.iv_music_two);
        twoText = (TextView) headView.findViewById(R.id.tv_music_two);
        headBgView = headView.findViewById(R.id.v_headview_bg);

        if (rankType == 1) {
            headMoImage.setVisibility(View.GONE);
            headMiaoImage.setVisibility(View.VISIBLE);
            firstIconImage.setImageResource(R.drawable.ic_rank_flower);
            twoIconImage.setImageResource(R.drawable.ic_rank_xie);
            headBgView.setBackgroundResource(R.drawable.shape_yellow_bian_round5);
        } else {
            headMoImage.setVisibility(View.VISIBLE);
            headMiaoImage.setVisibility(View.GONE);
            firstIconImage.setImageResource(R.drawable.ic_rank_xie);
            twoIconImage.setImageResource(R.drawable.ic_rank_flower);
            headBgView.setBackgroundResource(R.drawable.shape_yellow_bian_black_round5);
        }
        headBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on your own entry opens MusicCardActivity. For anyone else, this calls
                // Navigator.openUserCard and also starts UserMusicCardActivity with the uid under
                // "from_uid".
                if (uid == UserSession.getUid()) {
                    activity.openActivity(MusicCardActivity.class);
                } else {
                    Navigator.openUserCard(activity, uid);
                    activity.startActivity(new Intent(activity, UserMusicCardActivity.class).putExtra("from_uid", uid));
                }
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the avatar opens ProfileActivity with the leader's uid and name taken
                // from the last load.
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh fetches the whole ranking again; there is no paging.
        initData();
    }

    @Override
    public void onLoadMore() {
    }
}
