/*
 * Drives the anchor verification screen, where the user must agree to the live protocol and pass
 * identity verification before going live. The face button opens AuthActivity, and a link opens
 * the protocol web page. The live button may be enabled only when the agreement box is checked and
 * UserSession.authStatus is 1. The checkbox listener and onResume both set that state, so coming
 * back from AuthActivity refreshes it. A true result from agreeProtocol sets
 * UserSession.anchorAttested, opens WillToLiveActivity and closes this screen.
 */
package com.qk.durian.module.live;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.module.me.AuthActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.LoadTask;
import unnamed.LiveRoomManager;
import unnamed.ToastUtil;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.WebPageLauncher;

public class AnchorAttestActivity extends MyActivity {
    /**
     * Once authStatus is 1, onResume switches this button to a disabled "已认证" state, so a verified
     * user cannot reopen verification from here.
     */
    private TextView faceButton;
    private TextView liveButton;
    /**
     * The agreement checkbox; both click listeners and onResume read its checked state.
     */
    private CheckBox changeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_anchor_attest);
    }

    @Override
    public void initView() {
        setTitleText("主播认证");

        changeCheckBox = (CheckBox) findViewById(R.id.cb_change);
        faceButton = (TextView) findViewById(R.id.tv_to_face);
        liveButton = (TextView) findViewById(R.id.tv_to_live);
    }

    @Override
    public void initData() {
        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AuthActivity.class);
            }
        });

        // The protocol page address comes from passing a relative path to ServerApi.buildH5Url,
        // and it opens with "直播协议" as its title.
        findViewById(R.id.tv_live_xie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (WebPageLauncher.getInstance()).openUrlWithTitle(activity, ServerApi.buildH5Url("app/appv300/anchor_xieyi.html"), "直播协议");
            }
        });

        changeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on each tap. The button gets the purple enabled style only when both
                // conditions hold; otherwise it is disabled and greyed with the f4f4f4 background
                // and #999999 text.
                if (changeCheckBox.isChecked() && UserSession.authStatus == 1) {
                    liveButton.setEnabled(true);
                    liveButton.setBackgroundResource(R.drawable.btn_purple_round100);
                    liveButton.setTextColor(0xFFFFFFFF);
                } else {
                    liveButton.setEnabled(false);
                    liveButton.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
                    liveButton.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: an unchecked box gives only a toast, and an
                // unverified user goes to AuthActivity, so the server is asked only when both
                // checks pass.
                if (!changeCheckBox.isChecked()) {
                    ToastUtil.show("同意用户协议后才能开播哦");
                    return;
                }
                if (UserSession.authStatus != 1) {
                    openActivity(AuthActivity.class);
                    return;
                }
                // doInBackground must return a Boolean because onPostExecute casts it. On false nothing
                // happens and the user stays on this screen.
                new LoadTask(activity, false) {
                    @Override
                    public Object doInBackground() {
                        return LiveRoomManager.getInstance().agreeProtocol();
                    }

                    @Override
                    public void onPostExecute(View loadingView, Object loadedData) {
                        Boolean b = (Boolean) loadedData;
                        if (b) {
                            UserSession.anchorAttested = true;
                            openActivity(WillToLiveActivity.class);
                            finish();
                        }
                    }
                };
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after AuthActivity. A
        // newly verified user gets a locked face button, and a live button that is enabled if the
        // box is already checked.
        if (UserSession.authStatus == 1) {
            faceButton.setText("已认证");
            faceButton.setEnabled(false);
            faceButton.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
            faceButton.setTextColor(Color.parseColor("#999999"));

            if (changeCheckBox.isChecked()) {
                liveButton.setEnabled(true);
                liveButton.setBackgroundResource(R.drawable.btn_purple_round100);
                liveButton.setTextColor(0xFFFFFFFF);
            }
        } else {
            // When authStatus is not 1, the live button is forced off whatever the checkbox says.
            liveButton.setEnabled(false);
            liveButton.setBackgroundResource(R.drawable.shape_f4f4f4_round50);
            liveButton.setTextColor(Color.parseColor("#999999"));
        }

    }
}
