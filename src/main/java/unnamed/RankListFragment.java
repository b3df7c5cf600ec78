/*
 * Loads one ranking in the background and lays it out in three places: a three-slot header, a
 * scrolling list and a strip showing the current user's own standing. newInstance fixes rankType
 * and category through the arguments. initViews builds the list and header, and initData and
 * pull-to-refresh fetch either the gift ranking or a normal ranking. handleResult turns either
 * reply into a list of RankItemClass for showRankList and, for normal rankings only, for
 * showMyRank. Each result rebinds the header's click listeners, which open a profile, a live room
 * or a gift detail screen, and myRank lets a tap on the user's strip scroll the list to their row.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.RankGiftInfo;
import com.qk.durian.gson.RankItemClass;
import com.qk.durian.gson.RankListInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.module.home.RankGiftListActicity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ranking: the top three entries in a header above the list, the remaining entries as
 * rows, and for non-gift categories the current user's own rank at the bottom. Category 1 shows
 * charm icons (香气值), 2 level icons (豪气值), 3 charm icons (人气值) with room IDs and opens live
 * rooms by uid, 4 is the gift ranking, and any other value shows points with room IDs.
 */
public class RankListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private RankAdapter adapter;
    private TextView pointName;
    private TextView pointNumber;
    private TextView rankMe;
    private SimpleDraweeView avatarOne;
    private SimpleDraweeView avatarTwo;
    private SimpleDraweeView avatarThree;
    private SimpleDraweeView avatarMe;
    private TextView nameOne;
    private TextView nameTwo;
    private TextView nameThree;
    private TextView nameMe;
    /**
     * Ranking data source from getInstance; normal-ranking requests go through it, while gift
     * requests call the same getInstance directly.
     */
    private RankRepository source = RankRepository.getInstance();
    /**
     * Header row inflated in initViews and added to the adapter; bindHeaderViews looks up its
     * top-three views and showRankList fills them.
     */
    private View header;
    /**
     * Ranking period from the arguments; every request and every gift-detail intent sends it minus
     * one, so a type of 1 goes out as 0.
     */
    private int rankType;
    /**
     * Ranking kind from the arguments; nearly every branch in the class tests it, and
     * normal-ranking requests send it minus one.
     */
    private int category;
    private TextView idOne;
    private TextView idTwo;
    private TextView idThree;
    private TextView idNumberOne;
    private TextView idNumberTwo;
    private TextView idNumberThree;
    private ImageView levelOne;
    private ImageView levelTwo;
    private ImageView levelThree;
    private ImageView charmOne;
    private ImageView charmTwo;
    private ImageView charmThree;
    private ImageView levelMe;
    private ImageView charmMe;
    private TextView roomIdOne;
    private TextView roomIdTwo;
    private TextView roomIdThree;
    private ImageView animOne;
    private ImageView animTwo;
    private ImageView animThree;
    //礼物绑定容器
    private TextView giftNameThree;
    private TextView giftNameOne;
    private TextView giftNameTwo;
    private TextView giftNumberThree;
    private TextView giftNumberTwo;
    private TextView giftNumberOne;
    private View giftPicOne;
    private View giftPicTwo;
    private View giftPicThree;
    private SimpleDraweeView giftIconThree;
    private SimpleDraweeView giftIconTwo;
    private SimpleDraweeView giftIconOne;
    private LinearLayoutManager layoutManager;
    /**
     * The user's rank from the last normal ranking, where 0 means unranked or not loaded yet; the
     * strip's click handler reads it to decide whether to scroll.
     */
    private int myRank = 0;
    private View rankOneView;
    private View rankTwoView;
    private View rankThreeView;
    /**
     * Bottom strip with the current user's own rank; hidden for the gift ranking, and tapping it
     * jumps toward the user's row.
     */
    private View rankMeView;

    /**
     * Stores both values under the keys onCreate reads back, "type" and "cat", so they are still
     * there when the framework recreates the fragment.
     */
    public static RankListFragment newInstance(int type, int category) {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("cat", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, rankType and category stay 0, so requests send -1 and every category
        // test falls to its last, default branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt("type");
            category = bundle.getInt("cat");
        }
        // category and rankType are set before this call, and the view setup that follows branches
        // on category.
        initContent(R.layout.fragment_date_list, false);
    }

    @Override
    protected void initViews() {
        // Inflated without a parent so that the adapter, not a layout, holds it as its header
        // view.
        header = LayoutInflater.from(activity).inflate(R.layout.view_rank_list_header, null);
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.xrecyclerview);
        avatarMe = (SimpleDraweeView) contentView.findViewById(R.id.iv_rank_head_me);
        nameMe = (TextView) contentView.findViewById(R.id.tv_rank_name_me);
        charmMe = (ImageView) contentView.findViewById(R.id.v_charm_me);
        levelMe = (ImageView) contentView.findViewById(R.id.v_level_me);
        pointName = (TextView) contentView.findViewById(R.id.tv_rank_point_name);
        pointNumber = (TextView) contentView.findViewById(R.id.tv_rank_point_number);
        rankMe = (TextView) contentView.findViewById(R.id.tv_rank_me);
        // rankMeView must be found here, before bindHeaderViews runs at the end, because that
        // method hides it for the gift ranking.
        rankMeView = contentView.findViewById(R.id.v_rank_me);

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is on; each reply replaces the whole list in one go, so onLoadMore
        // has nothing to do.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshBg("#fee100");
        // The adapter gets the category to draw rows per ranking kind; it only ever holds the
        // entries after the top three.
        adapter = new RankAdapter(activity, category);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(header);
        // Row taps follow the same split as the header: category 3 opens a live room by the
        // entry's uid, the gift ranking opens that gift's detail list, and every other category
        // opens the profile.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<RankItemClass>() {
            @Override
            public void onItemClick(View view, RankItemClass data, int position) {
                if (category == 3) {
                    Navigator.openLiveRoom(activity, data.uid, 1);
                } else if (category == 4) {
                    Intent intent = new Intent(activity, RankGiftListActicity.class);
                    // The period is sent minus one, matching the value passed to getRankGift for
                    // this same list.
                    intent.putExtra("type", rankType - 1);
                    intent.putExtra("giftId", data.gift_id);
                    intent.putExtra("giftName", data.gift_name);
                    startActivity(intent);
                } else {
                    Navigator.openProfile(activity, data.uid, data.name);
                }
            }
        });

        rankMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rank 0 means not ranked, and ranks of 50 or more get no scroll; for example, a
                // rank of 10 scrolls and a rank of 50 does nothing.
                if (myRank < 50 && myRank > 0) {
                    scrollToPosition(layoutManager, recyclerView, myRank);
                }
            }
        });

        bindHeaderViews();
    }


    // Scrolls so that the given rank appears with two rows above it
    public void scrollToPosition(final LinearLayoutManager manager, RecyclerView recyclerView, final int position) {
        // Trace: rank 10 gives 8, which is placed flush at the top; ranks 1 and 2 give 0 or less
        // and scroll to the very top.
        final int firstPosi = position - 2;
        if (firstPosi <= 0) {
            manager.scrollToPositionWithOffset(0, 0);
        } else {
            manager.scrollToPositionWithOffset(firstPosi, 0);
        }
    }

    /**
     * Looks up every header view once, so it needs header inflated first; showRankList later
     * writes into the views found here.
     */
    private void bindHeaderViews() {
        avatarOne = (SimpleDraweeView) header.findViewById(R.id.iv_rank_one);
        avatarTwo = (SimpleDraweeView) header.findViewById(R.id.iv_rank_two);
        avatarThree = (SimpleDraweeView) header.findViewById(R.id.iv_rank_three);
        rankOneView = header.findViewById(R.id.v_rank_one);
        rankTwoView = header.findViewById(R.id.v_rank_two);
        rankThreeView = header.findViewById(R.id.v_rank_three);
        nameOne = (TextView) header.findViewById(R.id.tv_rank_name_one);
        nameTwo = (TextView) header.findViewById(R.id.tv_rank_name_two);
        nameThree = (TextView) header.findViewById(R.id.tv_rank_name_three);
        charmTwo = (ImageView) header.findViewById(R.id.v_charm_two);
        levelTwo = (ImageView) header.findViewById(R.id.v_level_two);
        charmOne = (ImageView) header.findViewById(R.id.v_charm_one);
        levelOne = (ImageView) header.findViewById(R.id.v_level_one);
        charmThree = (ImageView) header.findViewById(R.id.v_charm_three);
        levelThree = (ImageView) header.findViewById(R.id.v_level_three);
        idOne = (TextView) header.findViewById(R.id.tv_id_one);
        idTwo = (TextView) header.findViewById(R.id.tv_id_two);
        idThree = (TextView) header.findViewById(R.id.tv_id_three);
        idNumberOne = (TextView) header.findViewById(R.id.tv_id_number_one);
        idNumberTwo = (TextView) header.findViewById(R.id.tv_id_number_two);
        idNumberThree = (TextView) header.findViewById(R.id.tv_id_number_three);
        roomIdOne = (TextView) header.findViewById(R.id.tv_room_id1);
        roomIdTwo = (TextView) header.findViewById(R.id.tv_room_id2);
        roomIdThree = (TextView) header.findViewById(R.id.tv_room_id3);
        animOne = (ImageView) header.findViewById(R.id.iv_anim1);
        animTwo = (ImageView) header.findViewById(R.id.iv_anim2);
        animThree = (ImageView) header.findViewById(R.id.iv_anim3);
        giftNameOne = (TextView) header.findViewById(R.id.tv_gift_name1);
        giftNameTwo = (TextView) header.findViewById(R.id.tv_gift_name2);
        giftNameThree = (TextView) header.findViewById(R.id.tv_gift_name3);
        giftPicOne = header.findViewById(R.id.v_gift_pic1);
        giftPicTwo = header.findViewById(R.id.v_gift_pic2);
        giftPicThree = header.findViewById(R.id.v_gift_pic3);
        giftIconOne = (SimpleDraweeView) header.findViewById(R.id.iv_gift1);
        giftIconTwo = (SimpleDraweeView) header.findViewById(R.id.iv_gift2);
        giftIconThree = (SimpleDraweeView) header.findViewById(R.id.iv_gift3);
        giftNumberOne = (TextView) header.findViewById(R.id.tv_gift_number1);
        giftNumberTwo = (TextView) header.findViewById(R.id.tv_gift_number2);
        giftNumberThree = (TextView) header.findViewById(R.id.tv_gift_number3);

        // The gift ranking has no personal rank and no room or point IDs, so those views are
        // hidden and the gift picture slots shown; other categories keep the layout's defaults.
        if (category == 4) {
            rankMeView.setVisibility(View.GONE);
            idOne.setVisibility(View.GONE);
            idTwo.setVisibility(View.GONE);
            idThree.setVisibility(View.GONE);
            idNumberTwo.setVisibility(View.GONE);
            idNumberOne.setVisibility(View.GONE);
            idNumberThree.setVisibility(View.GONE);
            roomIdOne.setVisibility(View.GONE);
            roomIdTwo.setVisibility(View.GONE);
            roomIdThree.setVisibility(View.GONE);
            giftPicOne.setVisibility(View.VISIBLE);
            giftPicTwo.setVisibility(View.VISIBLE);
            giftPicThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header tiles from the first entries, rebinds their click listeners to this list,
     * and hands the remaining entries to the adapter.
     */
    private void showRankList(final List<RankItemClass> rankList) {
        // A null or empty reply leaves the header and rows as they were.
        if (rankList == null || rankList.size() <= 0) {
            return;
        }
        ((AnimationDrawable) animOne.getDrawable()).start();
        ((AnimationDrawable) animTwo.getDrawable()).start();
        ((AnimationDrawable) animThree.getDrawable()).start();

        // Only the first three entries reach the header, chosen by size: one, two, or three and
        // more; slots without an entry keep whatever they showed before.
        if (rankList.size() == 1) {
            ImageLoader.loadAvatar(avatarOne, rankList.get(0).head);
            nameOne.setText(rankList.get(0).name);
            if (category == 2) {
                levelOne.setVisibility(View.VISIBLE);
                UiUtils.setLevelIcon(rankList.get(0).level, levelOne);
                // The leader shows a fixed 第一名 label under the category's point name instead of a
                // number.
                idNumberOne.setText("第一名");
                idOne.setText("豪气值");
                // The live animation shows only when the entry has a nonzero in_room_id, which
                // marks it as being in a room.
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 1 || category == 3) {
                charmOne.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);
                idNumberOne.setText("第一名");
                idOne.setText(category == 1 ? "香气值" : "人气值");
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
                if (category == 3) {
                    // Shows suid when it is set, else uid: suid 0 with uid 123 gives ID:123, while
                    // suid 88 gives ID:88 whatever the uid.
                    roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                    roomIdOne.setVisibility(View.VISIBLE);
                }
            } else if (category == 4) {
                // Gift entries show a charm icon plus the gift won; the count is prefixed with x,
                // so a count of 5 reads x5, and the name gets 之王 appended.
                charmOne.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);

                ImageLoader.loadImage(giftIconOne, rankList.get(0).gift_icon);
                giftNumberOne.setText("x" + rankList.get(0).giftCount);
                giftNameOne.setText(rankList.get(0).gift_name + "之王");
                giftNameOne.setVisibility(View.VISIBLE);
            } else {
                // Points under 10000 show as they are; larger ones are divided by 10000 and shown
                // with two decimals and a w, so 9999 reads 9999 and 123456 reads 12.35w.
                if (rankList.get(0).point < 10000) {
                    idOne.setText("人气值：" + rankList.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) rankList.get(0).point) / 10000) + "w");
                }
                roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
            }
        } else if (rankList.size() == 2) {
            ImageLoader.loadAvatar(avatarOne, rankList.get(0).head);
            ImageLoader.loadAvatar(avatarTwo, rankList.get(1).head);
            nameOne.setText(rankList.get(0).name);
            nameTwo.setText(rankList.get(1).name);

            if (category == 2) {
                levelOne.setVisibility(View.VISIBLE);
                levelTwo.setVisibility(View.VISIBLE);
                UiUtils.setLevelIcon(rankList.get(0).level, levelOne);
                UiUtils.setLevelIcon(rankList.get(1).level, levelTwo);
                idNumberOne.setText("第一名");
                idOne.setText("豪气值");
                // The runner-up shows its gap to the entry above, pre_delta, in the number slot
                // under a 距前一名 label.
                idNumberTwo.setText("" + rankList.get(1).pre_delta);
                idTwo.setText("距前一名");
                if (rankList.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
            } else if (category == 1 || category == 3) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);
                UiUtils.setCharmIcon(rankList.get(1).level, charmTwo);
                idNumberOne.setText("第一名");
                idOne.setText(category == 1 ? "香气值" : "人气值");
                idNumberTwo.setText("" + rankList.get(1).pre_delta);
                idTwo.setText("距前一名");
                if (rankList.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
                if (category == 3) {
                    roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                    roomIdOne.setVisibility(View.VISIBLE);
                    roomIdTwo.setText("ID:" + (rankList.get(1).suid == 0 ? rankList.get(1).uid : rankList.get(1).suid));
                    roomIdTwo.setVisibility(View.VISIBLE);
                }
            } else if (category == 4) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);
                UiUtils.setCharmIcon(rankList.get(1).level, charmTwo);

                ImageLoader.loadImage(giftIconOne, rankList.get(0).gift_icon);
                giftNumberOne.setText("x" + rankList.get(0).giftCount);
                giftNameOne.setText(rankList.get(0).gift_name + "之王");

                ImageLoader.loadImage(giftIconTwo, rankList.get(1).gift_icon);
                giftNumberTwo.setText("x" + rankList.get(1).giftCount);
                giftNameTwo.setText(rankList.get(1).gift_name + "之王");

                giftNameOne.setVisibility(View.VISIBLE);
                giftNameTwo.setVisibility(View.VISIBLE);
            } else {
                if (rankList.get(0).point < 10000) {
                    idOne.setText("人气值：" + rankList.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) rankList.get(0).point) / 10000) + "w");
                }
                // In the default category the gap goes into the label itself as 距前一名：N, and the
                // number slot is left untouched.
                idTwo.setText("距前一名：" + rankList.get(1).pre_delta);
                roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
                roomIdTwo.setText("ID:" + (rankList.get(1).suid == 0 ? rankList.get(1).uid : rankList.get(1).suid));
                roomIdTwo.setVisibility(View.VISIBLE);
            }
        } else {
            // Three or more entries fill all three slots, each from its own index, by the same
            // rules as the smaller cases.
            ImageLoader.loadAvatar(avatarOne, rankList.get(0).head);
            ImageLoader.loadAvatar(avatarTwo, rankList.get(1).head);
            ImageLoader.loadAvatar(avatarThree, rankList.get(2).head);
            nameOne.setText(rankList.get(0).name);
            nameTwo.setText(rankList.get(1).name);
            nameThree.setText(rankList.get(2).name);

            if (category == 2) {
                levelOne.setVisibility(View.VISIBLE);
                levelTwo.setVisibility(View.VISIBLE);
                levelThree.setVisibility(View.VISIBLE);
                UiUtils.setLevelIcon(rankList.get(0).level, levelOne);
                UiUtils.setLevelIcon(rankList.get(1).level, levelTwo);
                UiUtils.setLevelIcon(rankList.get(2).level, levelThree);
                idOne.setText("豪气值");
                idTwo.setText("距前一名");
                idThree.setText("距前一名");
                idNumberOne.setText("第一名");
                idNumberTwo.setText(rankList.get(1).pre_delta);
                idNumberThree.setText(rankList.get(2).pre_delta);
                if (rankList.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
                if (rankList.get(2).in_room_id != 0) {
                    animThree.setVisibility(View.VISIBLE);
                } else {
                    animThree.setVisibility(View.GONE);
                }
            } else if (category == 1 || category == 3) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                charmThree.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);
                UiUtils.setCharmIcon(rankList.get(1).level, charmTwo);
                UiUtils.setCharmIcon(rankList.get(2).level, charmThree);
                idOne.setText(category == 1 ? "香气值" : "人气值");
                idTwo.setText("距前一名");
                idThree.setText("距前一名");
                idNumberOne.setText("第一名");
                idNumberTwo.setText(rankList.get(1).pre_delta);
                idNumberThree.setText(rankList.get(2).pre_delta);
                if (rankList.get(1).in_room_id != 0) {
                    animTwo.setVisibility(View.VISIBLE);
                } else {
                    animTwo.setVisibility(View.GONE);
                }
                if (rankList.get(0).in_room_id != 0) {
                    animOne.setVisibility(View.VISIBLE);
                } else {
                    animOne.setVisibility(View.GONE);
                }
                if (rankList.get(2).in_room_id != 0) {
                    animThree.setVisibility(View.VISIBLE);
                } else {
                    animThree.setVisibility(View.GONE);
                }
                if (category == 3) {
                    roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                    roomIdOne.setVisibility(View.VISIBLE);
                    roomIdTwo.setText("ID:" + (rankList.get(1).suid == 0 ? rankList.get(1).uid : rankList.get(1).suid));
                    roomIdTwo.setVisibility(View.VISIBLE);
                    roomIdThree.setText("ID:" + (rankList.get(2).suid == 0 ? rankList.get(2).uid : rankList.get(2).suid));
                    roomIdThree.setVisibility(View.VISIBLE);
                }
            } else if (category == 4) {
                charmOne.setVisibility(View.VISIBLE);
                charmTwo.setVisibility(View.VISIBLE);
                charmThree.setVisibility(View.VISIBLE);
                UiUtils.setCharmIcon(rankList.get(0).level, charmOne);
                UiUtils.setCharmIcon(rankList.get(1).level, charmTwo);
                UiUtils.setCharmIcon(rankList.get(2).level, charmThree);

                ImageLoader.loadImage(giftIconOne, rankList.get(0).gift_icon);
                giftNumberOne.setText("x" + rankList.get(0).giftCount);
                giftNameOne.setText(rankList.get(0).gift_name + "之王");

                ImageLoader.loadImage(giftIconTwo, rankList.get(1).gift_icon);
                giftNumberTwo.setText("x" + rankList.get(1).giftCount);
                giftNameTwo.setText(rankList.get(1).gift_name + "之王");

                ImageLoader.loadImage(giftIconThree, rankList.get(2).gift_icon);
                giftNumberThree.setText("x" + rankList.get(2).giftCount);
                giftNameThree.setText(rankList.get(2).gift_name + "之王");

                giftNameOne.setVisibility(View.VISIBLE);
                giftNameTwo.setVisibility(View.VISIBLE);
                giftNameThree.setVisibility(View.VISIBLE);
            } else {
                if (rankList.get(0).point < 10000) {
                    idOne.setText("人气值：" + rankList.get(0).point);
                } else {
                    idOne.setText("人气值：" + String.format("%.2f", ((double) rankList.get(0).point) / 10000) + "w");
                }
                idTwo.setText("距前一名：" + rankList.get(1).pre_delta);
                idThree.setText("距前一名：" + rankList.get(2).pre_delta);
                roomIdOne.setText("ID:" + (rankList.get(0).suid == 0 ? rankList.get(0).uid : rankList.get(0).suid));
                roomIdOne.setVisibility(View.VISIBLE);
                roomIdTwo.setText("ID:" + (rankList.get(1).suid == 0 ? rankList.get(1).uid : rankList.get(1).suid));
                roomIdTwo.setVisibility(View.VISIBLE);
                roomIdThree.setText("ID:" + (rankList.get(2).suid == 0 ? rankList.get(2).uid : rankList.get(2).suid));
                roomIdThree.setVisibility(View.VISIBLE);
            }
        }

        // Category 3 never gets tile listeners, so only its avatars react to taps. The listeners
        // are set again on each call and capture this call's list, so taps after a refresh use the
        // newest data.
        if (category != 3) {
            rankOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList != null && rankList.size() < 1) {
                        return;
                    }
                    // For gifts, the tile opens that gift's detail list when the entry has a
                    // gift_id. Other categories enter the entry's room only if it has one, passing
                    // the tile's animation so it can be hidden if the room is found offline.
                    if (category == 4) {
                        if (rankList.get(0).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", rankList.get(0).gift_id);
                            intent.putExtra("giftName", rankList.get(0).gift_name);
                            startActivity(intent);
                        }
                    } else {
                        if (rankList.get(0).in_room_id != 0) {
                            enterLiveRoom(rankList.get(0).in_room_id, animOne);
                        }
                    }
                }
            });

            // The second and third tiles repeat the first tile's logic with their own index and
            // size guard.
            rankTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList != null && rankList.size() < 2) {
                        return;
                    }
                    if (category == 4) {
                        if (rankList.get(1).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", rankList.get(1).gift_id);
                            intent.putExtra("giftName", rankList.get(1).gift_name);
                            startActivity(intent);
                        }
                    } else {
                        if (rankList.get(1).in_room_id != 0) {
                            enterLiveRoom(rankList.get(1).in_room_id, animTwo);
                        }
                    }
                }
            });

            rankThreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList != null && rankList.size() < 3) {
                        return;
                    }
                    if (category == 4) {
                        if (rankList.get(2).gift_id != 0) {
                            Intent intent = new Intent(activity, RankGiftListActicity.class);
                            intent.putExtra("type", rankType - 1);
                            intent.putExtra("giftId", rankList.get(2).gift_id);
                            intent.putExtra("giftName", rankList.get(2).gift_name);
                            startActivity(intent);
                        }
                    } else {
                        if (rankList.get(2).in_room_id != 0) {
                            enterLiveRoom(rankList.get(2).in_room_id, animThree);
                        }
                    }
                }
            });

        }

        // Avatar taps work in every category: category 3 opens a live room by uid and all others
        // open the profile; the size guard ignores a tap on an empty slot.
        avatarOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList == null || rankList.size() < 1) {
                    return;
                }
                if (category == 3) {
                    Navigator.openLiveRoom(activity, rankList.get(0).uid, 1);
                } else {
                    Navigator.openProfile(activity, rankList.get(0).uid, rankList.get(0).name);
                }
            }
        });

        avatarTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList == null || rankList.size() < 2) {
                    return;
                }
                if (category == 3) {
                    Navigator.openLiveRoom(activity, rankList.get(1).uid, 1);
                } else {
                    Navigator.openProfile(activity, rankList.get(1).uid, rankList.get(1).name);
                }
            }
        });

        avatarThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankList == null || rankList.size() < 3) {
                    return;
                }
                if (category == 3) {
                    Navigator.openLiveRoom(activity, rankList.get(2).uid, 1);
                } else {
                    Navigator.openProfile(activity, rankList.get(2).uid, rankList.get(2).name);
                }
            }
        });

        // Only the gift ranking makes the live animations clickable. Each one enters its entry's
        // room only when in_room_id is nonzero, and the second and third check the list size
        // first.
        if (category == 4) {

            animOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList.get(0).in_room_id != 0) {
                        enterLiveRoom(rankList.get(0).in_room_id, animOne);
                    }
                }
            });

            animTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList.size() > 1 && rankList.get(1).in_room_id != 0) {
                        enterLiveRoom(rankList.get(1).in_room_id, animTwo);
                    }
                }
            });

            animThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankList.size() > 2 && rankList.get(2).in_room_id != 0) {
                        enterLiveRoom(rankList.get(2).in_room_id, animThree);
                    }
                }
            });
        }

        // Entries from index 3 on fill the rows; a list of 10 gives 7 rows, taken from positions 3
        // to 9.
        if (rankList.size() > 3) {
            adapter.setData(rankList.subList(3, rankList.size()));
        }
    }

    /**
     * Fills the bottom strip from the signed-in user and the reply's my_level, my_point and
     * my_rank.
     */
    private void showMyRank(RankListInfo response) {
        // With no signed-in user, the avatar and name are left as they were, but the points and
        // rank below still update.
        if (UserSession.getUser() != null) {
            ImageLoader.loadAvatar(avatarMe, UserSession.getUser().head);
            nameMe.setText(UserSession.getUser().name);
        }

        // Category 2 shows a level icon and category 1 a charm icon. Category 3 and any other
        // value show neither, only the points label.
        if (category == 2) {
            levelMe.setVisibility(View.VISIBLE);
            UiUtils.setLevelIcon(response.my_level, levelMe);
            pointName.setText("豪气值： ");
        } else if (category == 1) {
            charmMe.setVisibility(View.VISIBLE);
            UiUtils.setCharmIcon(response.my_level, charmMe);
            pointName.setText("香气值： ");
        } else {
            pointName.setText("人气值： ");
        }
        // my_point is shown raw, without the w shortening used in the header.
        pointNumber.setText(response.my_point + "");
        // Stored for the strip's click handler, which scrolls only for ranks 1 to 49.
        myRank = response.my_rank;
        // A rank of 0 means outside the list and reads 我的排名50+; any other value is shown directly,
        // so 7 reads 我的排名7.
        if (response.my_rank != 0) {
            rankMe.setText("我的排名" + response.my_rank);
        } else {
            rankMe.setText("我的排名50+");
        }
    }

    @Override
    protected void initData() {
        // The gift ranking has its own request and reply type. Both branches pass the reply to
        // handleResult with a tag that tells it which type to cast to.
        if (category == 4) {
            new LoadTask(activity, false) {

                @Override
                protected Object doInBackground() {
                    // Gift request: the period minus one, with 0 as the second argument.
                    return RankRepository.getInstance().getRankGift(rankType - 1, 0);
                }

                @Override
                protected void onPostExecute(View v, Object result) {
                    handleResult(result, 4);
                }
            };
        } else {
            new LoadTask(activity, false) {
                @Override
                protected Object doInBackground() {
                    // Both values go out one lower than stored, so rankType 1 and category 2
                    // request (0, 1).
                    return source.getRankList(rankType - 1, category - 1);
                }

                @Override
                protected void onPostExecute(View v, Object response) {
                    handleResult(response, 1);
                }
            };
        }
    }

    //处理返回值
    protected void handleResult(Object response, int type) {
        // The type must match the reply: 4 for a RankGiftInfo, anything else for a RankListInfo,
        // or the cast fails.
        if (type == 4) {
            RankGiftInfo giftResult = (RankGiftInfo) response;
            // A null gift reply, or one with no entries, changes nothing on screen.
            if (giftResult != null && giftResult.rank_list != null && giftResult.rank_list.size() > 0) {
                // Each gift entry is copied field by field into a RankItemClass so the shared
                // header and row code can show it; gift_count lands in giftCount.
                List<RankItemClass> rankList = new ArrayList<RankItemClass>();
                for (int i = 0; i < giftResult.rank_list.size(); i++) {
                    RankGiftInfo.RankGiftClass gift = giftResult.rank_list.get(i);
                    RankItemClass item = new RankItemClass();
                    item.head = gift.head;
                    item.in_room_id = gift.in_room_id;
                    item.level = gift.level;
                    item.name = gift.name;
                    item.uid = gift.uid;
                    item.gift_icon = gift.gift_icon;
                    item.gift_name = gift.gift_name;
                    item.giftCount = gift.gift_count;
                    item.gift_id = gift.gift_id;
                    rankList.add(item);
                }
                showRankList(rankList);
            }
        } else {
            RankListInfo result = (RankListInfo) response;
            if (result != null) {
                // Normal rankings also fill the user's strip; gift rankings skip it, which matches
                // the strip being hidden for them.
                showRankList(result.rank_list);
                showMyRank(result);
            }
        }
    }

    /**
     * Left empty because loading more is switched off in initViews.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Refresh sends the same requests as initData and feeds replies through the same
        // handleResult, but uses ListTask, which is also given the list view.
        if (category == 4) {
            new ListTask(activity, recyclerView, false) {

                @Override
                protected Object doInBackground() {
                    return RankRepository.getInstance().getRankGift(rankType - 1, 0);
                }

                @Override
                protected void onLoaded(Object result) {
                    handleResult(result, 4);
                }
            };
        } else {
            new ListTask(activity, recyclerView, true) {

                @Override
                protected Object doInBackground() {
                    return source.getRankList(rankType - 1, category - 1);
                }

                @Override
                protected void onLoaded(Object response) {
                    handleResult(response, 1);
                }

                @Override
                protected void onFinish() {
                }
            };
        }
    }

    /**
     * roomId is both the id checked for being online and the id opened; anchorView is the live
     * animation of the tile that was tapped.
     */
    public void enterLiveRoom(final long roomId, final View anchorView) {
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                // The online check runs in doInBackground; its result must be a Boolean, which
                // onPostExecute unboxes.
                return NameplateManager.getInstance().isOnline(roomId);
            }

            @Override
            protected void onPostExecute(View v, Object result) {
                boolean online = (boolean) result;
                // An online room is opened; an ended one shows 该直播已结束 and hides the animation, so
                // the entry no longer looks live.
                if (online) {
                    Navigator.openLiveRoom(activity, roomId, 1);
                } else {
                    ToastUtil.show("该直播已结束");
                    anchorView.setVisibility(View.GONE);
                }
            }
        };
    }
}
