/*
 * Runs one background thread that keeps calling LogoutHelper.connect with the configured address,
 * the user's uid and the API session for as long as the user is logged in and LoginState.closed
 * stays false, pausing RETRY_MS between attempts. Both start and onStartCommand go through the
 * synchronized connect, which starts a new thread only when no earlier one is alive.
 */
package com.qk.durian.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.LoginState;
import unnamed.LogoutHelper;
import unnamed.UserSession;

/**
 * 保持消息连接的服务：登录后连接登录回复 ss_config 的地址（AppConfig2.getIp/getPort），断开后隔 RETRY_MS 重连，
 * 直到 LogoutHelper.close 关闭连接（登出、被踢）。
 */
public class TcpService extends Service {
    private static final long RETRY_MS = 5000;
    private static Thread worker;

    public static void start(Context context) {
        // Cleared first, or a flag left set by an earlier close would end the new loop at once.
        LoginState.closed.set(false);
        context.startService(new Intent(context, TcpService.class));
        connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 连接线程没在运行时启动它 */
    private static synchronized void connect() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (UserSession.isLogin() && !LoginState.closed.get()) {
                    LogoutHelper.connect(AppConfig2.getIp(), AppConfig2.getPort(), UserSession.getUid(), ApiClient.getSession());
                    // Checked again after connect returns, so a close during the connection ends
                    // the loop without one more wait.
                    if (LoginState.closed.get()) {
                        break;
                    }
                    try {
                        Thread.sleep(RETRY_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread; the dead thread then fails isAlive, so the
                        // next connect starts a fresh one.
                        break;
                    }
                }
            }
        }, "TcpService");
        worker.start();
    }
}
