/*
 * Runs the splash screen. It shows a cached opening ad with a one-second countdown, while a
 * background thread syncs server time, refreshes the ad cache and tries auto-login. The flags
 * adDone and loginDone both gate next(), so whichever side finishes last opens MainActivity or
 * LoginActivity. leaving makes that hand-off happen once. An ad click stores its jump in the
 * static pendingJump before skipping.
 */
package com.qk.durian.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.durian.R;
import com.qk.durian.gson.JumpGsonInfo;
import com.qk.durian.module.login.LoginActivity;
import com.qk.durian.view.activity.MyActivity;

import unnamed.AccountApi;
import unnamed.ImageLoader;
import unnamed.JumpManager;
import unnamed.Navigator;
import unnamed.PrivacyService;
import unnamed.ThreadPool;

/**
 * 启动页：上报设备激活，同步服务器时间，显示上次缓存的开屏广告并更新缓存；有保存的登录信息时自动登录后进入
 * MainActivity，否则进入登录页。广告显示到倒计时结束或点“跳过”；点广告时记下它的跳转，进入主页后执行。
 */
public class LauncherActivity extends MyActivity {

    /** 点开屏广告记下的跳转；TabHostActivity.onResume 执行一次后清空 */
    public static JumpGsonInfo pendingJump;

    private SimpleDraweeView adImage;
    private TextView skipText;
    /**
     * Seconds still shown on the skip label. It starts at JumpManager.seconds and drops by one on
     * each tick.
     */
    private int secondsLeft;
    /**
     * adDone means the ad finished, was skipped or never showed. loginDone means the background
     * login attempt returned, and loggedIn is its result. leaving means next() has already opened
     * the next screen.
     */
    private boolean adDone, loginDone, loggedIn, leaving;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // Example with 3 seconds: the label starts at 3, and the first two ticks show 2 and 1.
            // The third tick reaches 0 and ends the ad, about three seconds after start.
            secondsLeft--;
            if (secondsLeft > 0) {
                skipText.setText("跳过 " + secondsLeft);
                handler.postDelayed(this, 1000);
            } else {
                adDone = true;
                next();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_launcher);
    }

    @Override
    protected void initView() {
        adImage = (SimpleDraweeView) findViewById(R.id.iv_open_ad);
        skipText = (TextView) findViewById(R.id.tv_open_ad_skip);
    }

    @Override
    protected void initData() {
        PrivacyService.getInstance().checkDeviceActive();
        final JumpManager jumpManager = JumpManager.getInstance();
        final JumpGsonInfo jump = jumpManager.getJumpCache();
        secondsLeft = jumpManager.seconds;
        // The singleton keeps the fields of an earlier read: only a cached ad (with its jump) counts.
        if (jump != null && !TextUtils.isEmpty(jumpManager.picUrl) && secondsLeft > 0) {
            adImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(adImage, jumpManager.picUrl);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingJump = jump;
                    skip();
                }
            });
            skipText.setVisibility(View.VISIBLE);
            skipText.setText("跳过 " + secondsLeft);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skip();
                }
            });
            // The first tick comes one second after the label shows the full count.
            handler.postDelayed(countdown, 1000);
        } else {
            // With no ad to show, only the login side is left to gate leaving.
            adDone = true;
        }
        // Network work runs off the UI thread. The results come back through runOnUiThread, so the
        // flags are only changed on the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                AccountApi.getInstance().syncSystemTime();
                // The ad fetched now is shown on the next start.
                JumpManager.getInstance().loadOpenAd();
                // Short-circuits: autoLogin is tried only when saved login info exists. Otherwise
                // ok is false and the login page follows.
                final boolean ok = Navigator.hasLoginInfo() && AccountApi.getInstance().autoLogin();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDone = true;
                        loggedIn = ok;
                        next();
                    }
                });
            }
        });
    }

    private void skip() {
        // Drops the pending tick so the countdown stops updating the label after a skip or ad
        // click.
        handler.removeCallbacks(countdown);
        adDone = true;
        next();
    }

    /** 广告结束且登录有了结果才离开，只离开一次 */
    private void next() {
        // Waits until both sides have finished. leaving and isFinishing stop a second openActivity
        // when both callbacks arrive.
        if (!adDone || !loginDone || leaving || isFinishing()) {
            return;
        }
        leaving = true;
        openActivity(loggedIn ? MainActivity.class : LoginActivity.class);
        finish();
    }
}
