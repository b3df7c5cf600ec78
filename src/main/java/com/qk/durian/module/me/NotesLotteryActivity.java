/*
 * Diamond lottery screen. initView fills a FanLayout with fourteen boxes, the seven box images
 * twice. Tapping a box selects it. The draw button requires at least 188 diamonds, runs doLottery
 * in the background, then updates the remaining count and shows the prize dialog. A one-time guide
 * dialog, tracked through AppConfig2, appears on the first visit. The top-right button opens the
 * win-record page.
 */
package com.qk.durian.module.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.LotteryInfo;
import com.qk.durian.view.FanLayout;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.LoadTask;
import unnamed.DialogFactory;
import unnamed.ToastUtil;
import unnamed.ServerApi;
import unnamed.UserDataManager;
import unnamed.WebPageLauncher;

public class NotesLotteryActivity extends MyActivity {

    private FanLayout fanLayout;
    /**
     * Holds, for each of the fourteen slots, the image position 0–6 of its box.
     */
    private List<Integer> boxIndexes;
    private TextView lotteryLeftText;
    private View drawView;
    private Animation showAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notes_lottery);
    }

    @Override
    public void initView() {
        setTitleWithRight("音符抽奖", "记录");
        boxIndexes = new ArrayList<>();
        fanLayout = (FanLayout) findViewById(R.id.v_fan_layout);
        fanLayout.setScrollAvailabilityRatio(0.1f);
        // Slots 0–6 map to themselves and slots 7–13 to i−7, so both rounds of images get indexes
        // 0–6.
        for (int i = 0; i < 14; i++) {
            if (i > 6) {
                boxIndexes.add(i - 7);
            } else {
                boxIndexes.add(i);
            }
        }
        // The box views are added in the same order as boxIndexes, the first seven then the same
        // seven again.
        fanLayout.addView(createBoxView(R.drawable.ic_box_one));
        fanLayout.addView(createBoxView(R.drawable.ic_box_two));
        fanLayout.addView(createBoxView(R.drawable.ic_box_three));
        fanLayout.addView(createBoxView(R.drawable.ic_box_four));
        fanLayout.addView(createBoxView(R.drawable.ic_box_five));
        fanLayout.addView(createBoxView(R.drawable.ic_box_six));
        fanLayout.addView(createBoxView(R.drawable.ic_box_seven));
        fanLayout.addView(createBoxView(R.drawable.ic_box_one));
        fanLayout.addView(createBoxView(R.drawable.ic_box_two));
        fanLayout.addView(createBoxView(R.drawable.ic_box_three));
        fanLayout.addView(createBoxView(R.drawable.ic_box_four));
        fanLayout.addView(createBoxView(R.drawable.ic_box_five));
        fanLayout.addView(createBoxView(R.drawable.ic_box_six));
        fanLayout.addView(createBoxView(R.drawable.ic_box_seven));
        lotteryLeftText = (TextView) findViewById(R.id.tv_me_lottery);
        drawView = findViewById(R.id.v_right);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_lottery_show);
        drawView.startAnimation(showAnimation);
        fanLayout.setOnItemClickListener(new FanLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting the tapped position with true as the second argument moves the fan to
                // it.
                fanLayout.selectItem(position, true);
            }
        });
        findViewById(R.id.v_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules dialog passes empty URL and message with mode 1; the draw result below
                // uses mode 2 with real values.
                DialogFactory.createLotteryDialog(activity, "", "", 1).show();
            }
        });
        findViewById(R.id.v_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below 188 diamonds, no request is sent: a toast is shown and the screen closes.
                if (UserDataManager.getInstance().diamond < 188) {
                    ToastUtil.show("音符数不足");
                    finish();
                    return;
                }
                new LoadTask(activity, "抽奖中...") {
                    @Override
                    public Object doInBackground() {
                        UserDataManager userDataManager = UserDataManager.getInstance();
                        return userDataManager.doLottery();
                    }

                    @Override
                    public void onPostExecute(View v, Object object) {
                        LotteryInfo lotteryInfo = (LotteryInfo) object;
                        // On success, the remaining count is re-read from UserDataManager after
                        // doLottery. On failure, the screen closes.
                        if (lotteryInfo.isOK()) {
                            lotteryLeftText.setText("剩余: " + UserDataManager.getInstance().diamond);
                            DialogFactory.createLotteryDialog(NotesLotteryActivity.this.activity, lotteryInfo.url, lotteryInfo.prize_msg, 2).show();
                        } else {
                            finish();
                        }
                    }
                };
            }
        });

        // The initial remaining count comes from UserDataManager before any draw.
        lotteryLeftText.setText("剩余: " + UserDataManager.getInstance().diamond);

        // The flag is set before the dialog is shown, so the guide appears only on the first
        // visit.
        if (!AppConfig2.isLotteryGuideShown()) {
            AppConfig2.markLotteryGuideShown();
            DialogFactory.createNotesLotteryDialog(activity).show();
        }
    }

    private View createBoxView(int resId) {
        // Inflated without a parent; fanLayout.addView attaches the returned view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_lottery, null);
        ImageView baseImage = (ImageView) view.findViewById(R.id.iv_base);
        baseImage.setImageResource(resId);
        return view;
    }

    @Override
    public void onClickTopRight(View view) {
        WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/win_record.html"), "中奖记录");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the animation reference once the activity is destroyed.
        if (showAnimation != null) {
            showAnimation = null;
        }
    }
}
