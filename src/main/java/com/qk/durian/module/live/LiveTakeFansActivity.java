/*
 * Lets the user send a notify-fans request, then locks the send button behind a countdown until
 * another request may go out. loadData fetches the notify info once: a zero rest_time shows the
 * list of past notices (or the waiting view when the list is empty), and a nonzero rest_time
 * resumes the countdown from the server's remaining time. A successful click starts a fresh
 * 30-minute countdown. When the countdown completes, its listener re-enables the button and swaps
 * the waiting view for the list. onStop stops the countdown so it does not keep ticking while the
 * screen is hidden.
 */
package com.qk.durian.module.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.NotifyListInfo;
import com.qk.durian.view.Anticlockwise;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LiveRoomManager;
import unnamed.LoadTask;
import unnamed.NotifyListAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.UserSession;

/**
 * 通知粉丝
 */

public class LiveTakeFansActivity extends MyActivity {

    private LiveRoomManager api = LiveRoomManager.getInstance();

    private TextView commitButton;
    private Anticlockwise countdown;
    private RecyclerView recyclerView;
    private NotifyListAdapter adapter;
    private View timeView;
    private TextView centerText;
    /**
     * Full countdown length in seconds, passed to initTime after a successful send: 30 * 60 =
     * 1800, i.e. 30 minutes.
     */
    private long countdownSeconds = 30 * 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_take_fans);
    }

    @Override
    public void initView() {
        setTitleText("通知粉丝");
        commitButton = (TextView) findViewById(R.id.tv_commit);
        countdown = (Anticlockwise) findViewById(R.id.tv_dao_time);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_time);
        centerText = (TextView) findViewById(R.id.tv_center);
        timeView = findViewById(R.id.v_time);

        adapter = new NotifyListAdapter(mActivity);
        RecyclerViewConfigurer.setup(mActivity, recyclerView, false);
        recyclerView.setAdapter(adapter);

        // Runs whether the countdown came from loadData or from a click, so the button is
        // re-enabled and the list shown even if the list was empty before.
        countdown.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                commitButton.setEnabled(true);
                recyclerView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        countdown.stop();
    }

    @Override
    public void loadData() {

        new LoadTask(mActivity, true) {

            @Override
            public Object doInBackground() {
                return api.fetchNotifyList();
            }

            @Override
            public void onPostExecute(View view, Object obj) {
                NotifyListInfo info = (NotifyListInfo) obj;
                if (info != null) {
                    // A zero rest_time means no countdown is pending; any other value is the
                    // remaining wait.
                    if (info.rest_time == 0) {
                        if (info.list != null && info.list.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            timeView.setVisibility(View.GONE);
                            adapter.setData(info.list);
                            // With three or more notices the button stays disabled, e.g. a list of
                            // 3 entries leaves it off, while 2 entries leave its current state
                            // unchanged.
                            if (info.list.size() >= 3) {
                                commitButton.setEnabled(false);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            timeView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //倒计时
                        commitButton.setEnabled(false);
                        // rest_time is divided by 1000 to turn milliseconds into the seconds
                        // initTime takes, matching countdownSeconds; e.g. 90000 becomes 90.
                        countdown.initTime(info.rest_time / 1000);
                        countdown.start();
                        recyclerView.setVisibility(View.GONE);
                        timeView.setVisibility(View.VISIBLE);
                        countdown.setVisibility(View.VISIBLE);
                        centerText.setText("已为你通知粉丝来收听，请耐心等候哦~");
                        centerText.setTextColor(Color.parseColor("#333333"));
                    }
                }
            }
        };

        //通知粉丝
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadTask(mActivity, false) {

                    @Override
                    public Object doInBackground() {
                        // The branch depends on whether the current room id equals the signed-in
                        // user's uid; either call's result is treated as a boolean in
                        // onPostExecute.
                        if (api.roomId == UserSession.getUid()) {
                            return api.sendSeatOrder(0, 13, 0);
                        } else {
                            return api.sendSeatCancel(0, 13, 0);
                        }
                    }

                    @Override
                    public void onPostExecute(View view, Object obj) {
                        // Only a true result starts the countdown; a false result leaves the
                        // button and views unchanged so the user can retry.
                        if ((boolean) obj) {
                            commitButton.setEnabled(false);
                            countdown.initTime(countdownSeconds);
                            countdown.start();
                            recyclerView.setVisibility(View.GONE);
                            timeView.setVisibility(View.VISIBLE);
                            countdown.setVisibility(View.VISIBLE);
                            centerText.setText("已为你通知粉丝来收听，请耐心等候哦~");
                            centerText.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                };
            }
        });
    }
}
