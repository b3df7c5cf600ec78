/*
 * Keeps a floating window up while the service runs. On creation it shows the window, registers
 * for close-system-dialogs broadcasts and subscribes to FloatWindowController. On destruction it
 * undoes each of these steps and hides the window. The static isRunning flag lets other code check
 * whether the service is up.
 */
package com.qk.durian.module.suspend;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import unnamed.FloatWindowController;
import unnamed.FloatMonkCallback;
import unnamed.FloatWindow;

public class FloatMonkService extends Service implements FloatMonkCallback {

    public static boolean isRunning = false;

    private HomeWatcherReceiver homeWatcher ;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        FloatWindowController.getInstance().setListener(this);
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//系统广播，触发home键；
        registerReceiver(homeWatcher, filter);
        startHomeMonitor();
    }

    /**
     * 打开悬浮框
     */
    private void startHomeMonitor() {
        FloatWindow.show(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        FloatWindowController.getInstance().setListener(null);
        FloatWindow.hide();
        if (homeWatcher!=null) {
            unregisterReceiver(homeWatcher);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCloseFloat() {
        FloatWindow.destroy();
    }

}
