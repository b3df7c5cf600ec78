/*
 * Drives the personal-center page. initViews wires the entry rows to this fragment's onClick,
 * which routes by view id to fragments, activities or web pages. refreshInfo shows the cached
 * session avatar and name right away, then loads server info through UserDataManager.fetchMeInfo
 * and updates counts, markers and the displayed uid. It runs on every onResume and when onEvent
 * gets a TabHostActivity, so the page reloads each time it returns. In debug mode a test panel
 * offers environment switching, data clearing and a choice of statistics prompt style.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.MeInfo;
import com.qk.durian.module.me.BackPackActivity;
import com.qk.durian.module.me.ChargeActivity;
import com.qk.durian.module.me.IncomeDetailActivity;
import com.qk.durian.module.me.ShopActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 个人中心页面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private View followView, fansView, goldView, incomeView, gradeView, inviteView, shopView;
    private View settingView, onlineView, detailView, uidCopyView;
    /**
     * pointIncomeView and pointBagView are marker views shown or hidden by refreshInfo, not click
     * targets.
     */
    private View bagView, pointIncomeView,pointBagView;
    private SimpleDraweeView headerView;
    private TextView nameView, uidView, followCountView, fansCountView;
    /**
     * Reference to the shared singleton, used by refreshInfo's load.
     */
    private UserDataManager manager = UserDataManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent(R.layout.fragment_me,false);
    }

    @Override
    protected void initViews() {
        // The test panel is shown and wired only when AppConfig.debugMode is set. Otherwise it is
        // set to GONE so it takes no layout space.
        if (AppConfig.debugMode) {
            contentView.findViewById(R.id.v_test).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.v_update_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.switchEnv(activity, true);
                }
            });

            // This button differs from the one above only in the boolean passed to switchEnv.
            contentView.findViewById(R.id.v_update_test_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.switchEnv(activity, false);
                }
            });

            contentView.findViewById(R.id.v_update_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataCleaner.clear(activity, "com.qk.durian");
                }
            });

            contentView.findViewById(R.id.v_stats_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen position is stored as StatisticsUtils.statType, so 0, 1 and 2
                    // follow the list order: prompts off, toast, dialog.
                    List<String> dataList = Arrays.asList("关闭提示", "Toast提示", "弹框提示");
                    DialogFactory.createListDialog(activity, true, 0, dataList, new ChoiceListener() {
                        @Override
                        public void onChoice(int which, int position) {
                            StatisticsUtils.statType = position;
                        }
                    }).show();
                }
            });
        } else {
            contentView.findViewById(R.id.v_test).setVisibility(View.GONE);

        }

        followView =contentView.findViewById(R.id.v_me_follow);
        fansView = contentView.findViewById(R.id.v_me_fans);
        goldView = contentView.findViewById(R.id.v_me_gold);
        incomeView = contentView.findViewById(R.id.v_me_income);
        gradeView = contentView.findViewById(R.id.v_me_grade);
        settingView = contentView.findViewById(R.id.v_me_setting);
        onlineView = contentView.findViewById(R.id.v_me_online);
        detailView = contentView.findViewById(R.id.v_me_detail);
        uidCopyView = contentView.findViewById(R.id.v_uid_copy);
        pointIncomeView = contentView.findViewById(R.id.v_point_income);
        bagView = contentView.findViewById(R.id.v_me_bag);
        inviteView=contentView.findViewById(R.id.v_me_invite);
        shopView = contentView.findViewById(R.id.v_me_shop);

        // Only these twelve rows route to onClick. v_point_income and v_point_bag get no listener.
        fansView.setOnClickListener(this);
        followView.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        incomeView.setOnClickListener(this);
        onlineView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        uidCopyView.setOnClickListener(this);
        bagView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        shopView.setOnClickListener(this);

        headerView = (SimpleDraweeView) contentView.findViewById(R.id.iv_me_header);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        uidView = (TextView) contentView.findViewById(R.id.tv_uid);
        followCountView = (TextView) contentView.findViewById(R.id.tv_me_follow);
        fansCountView = (TextView) contentView.findViewById(R.id.tv_me_fans);
        pointBagView = contentView.findViewById(R.id.v_point_bag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Follow and fans both open FollowListFragment. They differ only by which argument key
            // is present, follow or fans, each holding its own key as the value.
            case R.id.v_me_follow:
                //我的关注
                Bundle bundle =new Bundle();
                bundle.putString("follow","follow");
                FollowListFragment followListFragment = new FollowListFragment();
                followListFragment.setArguments(bundle);
                addFragment(followListFragment);
                break;
            case R.id.v_me_fans:
                //我的粉丝
                Bundle bundles =new Bundle();
                bundles.putString("fans","fans");
                FollowListFragment followListFragments = new FollowListFragment();
                followListFragments.setArguments(bundles);
                addFragment(followListFragments);
                break;
            case R.id.v_me_gold:
                //我的钻石（充值）
                StatisticsUtils.onEvent("recharge_recharge_page_open_page", "source", "我的_钻石充值");
                // The statistics event is sent before the charge page opens, tagged with where the
                // visit came from.
                startActivity2(ChargeActivity.class);
                break;

            case R.id.v_me_grade:
                //我的等级h5
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/my_level.html"), "我的等级");
                break;

            case R.id.v_me_income:
               //我的收入
                startActivity(new Intent(activity, IncomeDetailActivity.class).putExtra("dType", "1"));
                break;

            case R.id.v_me_shop:
                //我的商城
                startActivity2(ShopActivity.class);
                break;

            case R.id.v_me_invite:
                //我的邀请声友
                addFragment(new InviteFragment());
                break;

            case R.id.v_me_detail:
                //个人资料详情
                Navigator.openProfile(activity, UserSession.getUid(), "");
                break;

            case R.id.v_uid_copy:
                //复制UID
                KeyboardUtils.copyText(activity, uidView.getText().toString(), true);
                break;

            case R.id.v_me_online:
                //帮助与反馈
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv220/help_feedback.html"), "帮助与反馈");
                break;

            case R.id.v_me_bag:
                //背包
                startActivity2(BackPackActivity.class);

                break;

            case R.id.v_me_setting:
                //系统设置
                addFragment(new SettingFragment());
                break;
            default:
                break;
        }
    }

    private void refreshInfo() {
        // Session fields are drawn at once so the header isn't blank while the load runs. This is
        // skipped if no user is cached.
        if (UserSession.getUser() != null) {
            ImageLoader.loadAvatar(headerView, UserSession.getUser().head);
            nameView.setText(UserSession.getUser().name);
        }
        new LoadTask(activity,false) {
            @Override
            protected Object doInBackground() {
                return manager.fetchMeInfo();
            }

            @Override
            protected void onPostExecute(View contentView, Object result) {
                // fetchMeInfo also stores this object in UserDataManager.meInfo and copies gold
                // and several flags into UserSession, so other pages read the same values.
                MeInfo meInfo = (MeInfo) result;
                if (meInfo.bag_new){
                    pointBagView.setVisibility(View.VISIBLE);
                }else {
                    pointBagView.setVisibility(View.GONE);
                }
                followCountView.setText(String.valueOf(meInfo.my_follow_num));
                fansCountView.setText(String.valueOf(meInfo.follow_me_num));

                // The income marker is shown only when alipay_status is 2. Any other value hides
                // it.
                if (meInfo.alipay_status == 2) {
                    pointIncomeView.setVisibility(View.VISIBLE);
                } else {
                    pointIncomeView.setVisibility(View.GONE);
                }
               TabHostActivity.updateTabPoint(3);

                // A positive suid replaces the uid on screen, e.g. suid 8888 shows 8888, while
                // suid 0 falls back to UserSession.getUid().
                if (meInfo.suid > 0) {
                    uidView.setText(meInfo.suid + "");
                } else {
                    uidView.setText(UserSession.getUid() + "");
                }
            }
        };
    }

    @Override
    public void onEvent(BaseFragment fragment) {
        // Only events whose source is a TabHostActivity trigger a reload.
        if (fragment instanceof TabHostActivity) {
            refreshInfo();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        UiUtils.setLightStatusBar(getActivity());
        // Reloads on every resume, including returns from pages opened in onClick, so the counts
        // reflect changes made there.
        refreshInfo();
    }
}
