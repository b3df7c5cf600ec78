/*
 * Check-in and task screen for the diamond balance. Each onResume calls loadTasks, which fetches
 * TaskListInfo in the background and hands it to bindTaskList. bindTaskList draws the balance, the
 * sign-in state, a seven-day strip and the new and daily task lists. Signing in fetches SignInfo,
 * shows a prize dialog, and on confirm marks the button as signed and reloads the tasks. Claim
 * callbacks from both task adapters re-read the balance from UserDataManager. A reset listener
 * registered with LiveRoomManager closes the screen and is removed in onDestroy.
 */
package com.qk.durian.module.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.SignInfo;
import com.qk.durian.gson.TaskListInfo;
import com.qk.durian.main.adapter.recyclerview.XRecyclerView;
import com.qk.durian.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoadTask;
import unnamed.DialogFactory;
import unnamed.UiUtils;
import unnamed.LiveRoomManager;
import unnamed.NoteDaysAdapter;
import unnamed.RecyclerViewConfigurer;
import unnamed.TaskAdapter;
import unnamed.ToastUtil;
import unnamed.ServerApi;
import unnamed.UserDataManager;
import unnamed.WebPageLauncher;

public class NoteActivity extends MyActivity {

    private TextView signInButton;
    private TextView noteNumText;
    private NoteDaysAdapter daysAdapter;
    private TaskAdapter newMissionAdapter, dayMissionAdapter;
    private XRecyclerView daysRecycler, newMissionRecycler, dayMissionRecycler;
    /**
     * Mirrors the balance shown in noteNumText. It is updated from the task list, from task claims
     * and from the sign-in confirm.
     */
    public long diamond;
    /**
     * Set in initView and cleared in onDestroy; the reset callback finishes the activity only
     * while this is non-null.
     */
    private NoteActivity self;
    private View newBadgeView;
    /**
     * True until the first loadTasks result arrives; that first LoadTask gets true and later
     * reloads get false.
     */
    boolean showLoading;
    private List<Integer> dayStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_note);
        UiUtils.setTransparentStatusBar(this);
    }

    @Override
    public void initView() {
        self = this;
        showLoading = true;
        signInButton = (TextView) findViewById(R.id.tv_sign_in);
        noteNumText = (TextView) findViewById(R.id.tv_note_num);
        newBadgeView = findViewById(R.id.v_new);
        daysRecycler = (XRecyclerView) findViewById(R.id.rcv_days);
        newMissionRecycler = (XRecyclerView) findViewById(R.id.rcv_new_mission);
        dayMissionRecycler = (XRecyclerView) findViewById(R.id.rcv_day_mission);
        RecyclerViewConfigurer.setup(activity, daysRecycler, false, 7);
        RecyclerViewConfigurer.setup(activity, newMissionRecycler, false);
        RecyclerViewConfigurer.setup(activity, dayMissionRecycler, false);
        // Both task adapters share the same claim behaviour: re-read the diamond balance from
        // UserDataManager and redraw it.
        newMissionAdapter = new TaskAdapter(activity, new TaskAdapter.ClaimListener() {
            @Override
            public void onClaimed() {
                diamond = UserDataManager.getInstance().diamond;
                noteNumText.setText("" + diamond);
            }
        });
        newMissionRecycler.setAdapter(newMissionAdapter);
        dayMissionAdapter = new TaskAdapter(activity, new TaskAdapter.ClaimListener() {
            @Override
            public void onClaimed() {
                diamond = UserDataManager.getInstance().diamond;
                noteNumText.setText("" + diamond);
            }
        });
        dayMissionRecycler.setAdapter(dayMissionAdapter);
        bindClicks();
        // LiveRoomManager holds this listener beyond initView, which is why onDestroy clears it.
        LiveRoomManager.getInstance().setResetListener(new LiveRoomManager.ResetListener() {
            @Override
            public void onReset() {
                if (self != null) {
                    finish();
                }
            }
        });

    }

    public void bindTaskList(TaskListInfo listInfo) {
        // A fresh list on each bind keeps repeated loads from piling extra entries onto the strip.
        dayStates = new ArrayList<>();
        diamond = listInfo.diamond;
        noteNumText.setText("" + listInfo.diamond);
        // The button is disabled only when the server says the user has signed. Nothing here
        // re-enables it.
        if (listInfo.if_sign) {
            signInButton.setEnabled(false);
            signInButton.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
            signInButton.setTextColor(Color.parseColor("#999999"));
            signInButton.setText("已签到");
        }
        // number of signed days within the current 7-day cycle
        int index = 0;
        if (listInfo.day > 0) {
            // day minus (day/7)*7 is day mod 7, with 0 turned into 7 so that a completed week
            // shows all seven days. For example, day 9 gives 2 and day 14 gives 7. A day of 0 or
            // less leaves index at 0.
            index = listInfo.day - (listInfo.day / 7) * 7 == 0 ? 7 : listInfo.day - (listInfo.day / 7) * 7;
        }
        // Builds exactly seven states: 1 for the first index days, 2 for the rest. For example,
        // index 2 gives [1,1,2,2,2,2,2].
        for (int i = 0; i < 7; i++) {
            if (index >= (i + 1)) {
                dayStates.add(1);
            } else {
                dayStates.add(2);
            }
        }
        // A new days adapter is created on every bind and also receives index.
        daysAdapter = new NoteDaysAdapter(activity, index);
        daysRecycler.setAdapter(daysAdapter);
        daysAdapter.setData(dayStates);

        // The badge shows only for a non-empty new-task list. A null or empty list hides it but
        // leaves the adapter's previous data in place; day_task behaves the same below.
        if (listInfo.new_task != null && listInfo.new_task.size() > 0) {
            newMissionAdapter.setData(listInfo.new_task);
            newBadgeView.setVisibility(View.VISIBLE);
        } else {
            newBadgeView.setVisibility(View.GONE);
        }
        if (listInfo.day_task != null && listInfo.day_task.size() > 0) {
            dayMissionAdapter.setData(listInfo.day_task);
        }
    }

    private void signIn() {
        // The SignInfo returned by fetchSignInfo comes back as object and is cast in
        // onPostExecute.
        new LoadTask(activity, false) {

            @Override
            public Object doInBackground() {
                return UserDataManager.getInstance().fetchSignInfo();
            }

            @Override
            public void onPostExecute(View v, Object object) {
                SignInfo info = (SignInfo) object;
                // The dialog appears only when a prize name is present; otherwise nothing changes
                // and the button stays enabled.
                if (info != null && info.sign_info != null && info.sign_info.prize_name != null) {
                    DialogFactory.createSignInDialog(NoteActivity.this.activity, info.sign_info, new DialogFactory.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // On confirm, the balance is re-read, the button is given the same
                            // signed look bindTaskList uses, and loadTasks is called so the day
                            // strip and task lists show the new sign-in.
                            diamond = UserDataManager.getInstance().diamond;
                            noteNumText.setText("" + diamond);
                            signInButton.setEnabled(false);
                            signInButton.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                            signInButton.setTextColor(Color.parseColor("#999999"));
                            signInButton.setText("已签到");
                            ToastUtil.show("签到成功");
                            loadTasks();
                        }
                    }).show();
                }
            }
        };
    }


    private void bindClicks() {
        findViewById(R.id.iv_note_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.v_note_chou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(NotesLotteryActivity.class);
            }
        });
        findViewById(R.id.v_notes_dui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(ShopActivity.class);
            }
        });
        findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/diamond_rule.html"), "音符规则");
            }
        });

        findViewById(R.id.v_rencond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.getInstance().openUrlWithTitle(activity, ServerApi.buildH5Url("app/butterfly_h5/note_record.html"), "音符记录");
            }
        });
    }

    /**
     * Called from onResume and after a confirmed sign-in. Only the first call shows loading, since
     * showLoading is cleared on the first result.
     */
    protected void loadTasks() {
        new LoadTask(activity, showLoading) {
            @Override
            public Object doInBackground() {
                UserDataManager userDataManager = UserDataManager.getInstance();
                return userDataManager.fetchTaskList();
            }

            @Override
            public void onPostExecute(View v, Object object) {
                showLoading = false;
                TaskListInfo listInfo = (TaskListInfo) object;
                bindTaskList(listInfo);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows balance and task changes made while the lottery, shop or
        // web pages were open.
        loadTasks();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before super.onDestroy so the LiveRoomManager singleton stops
        // referring to this activity.
        LiveRoomManager.getInstance().setResetListener(null);
        self = null;
        super.onDestroy();
    }
}
