/*
 * Stops the floating-window service when a close-system-dialogs broadcast carries the reason
 * "homekey". Broadcasts with any other reason are ignored.
 */
package com.qk.durian.module.suspend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FloatWindowController;

/**
 * FloatMonkService 注册的系统广播（ACTION_CLOSE_SYSTEM_DIALOGS）：按 Home 键离开应用时关闭悬浮窗服务。
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal comes first, so a missing reason extra is simply ignored.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            FloatWindowController.getInstance().stopFloatService(context);
        }
    }
}
