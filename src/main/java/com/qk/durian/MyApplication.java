/*
 * Sets up process-wide state when the app process starts. onCreate stores the application in the
 * static context, copies the dev-mode flag into ApiClient, starts Fresco, and registers lifecycle
 * callbacks that keep the static activity list current. Other code reads these statics, so they
 * only hold values once onCreate has run. leaveLiveRoom is static and works through the
 * LiveRoomManager singleton without needing this instance.
 */
package com.qk.durian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppConfig2;
import unnamed.LiveRoomManager;

public class MyApplication extends Application {

    public static Context context;
    /** The activities now open, oldest first. */
    public static List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they run can already read the static context.
        context = this;
        ApiClient.devMode = AppConfig2.isDevMode();
        initFresco();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appending on create keeps the list in creation order. A recreated activity is a
                // new object, so it is added again at the end, and its old instance is removed on
                // destroy.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    /** Image loading; a test host may prepare it otherwise. */
    protected void initFresco() {
        Fresco.initialize(this);
    }

    /** The live room goes to the background and keeps running: the home screen shows it in its mini player. */
    public static void leaveLiveRoom() {
        LiveRoomManager manager = LiveRoomManager.getInstance();
        // Without room info there is nothing to send to the background, so the call is skipped.
        // roomInfo also supplies the close hint and live id that are passed along.
        if (manager.roomInfo != null) {
            manager.onRoomStateChanged(manager.roomId, manager.roomInfo.closeHint, manager.roomInfo.liveId);
        }
    }
}
