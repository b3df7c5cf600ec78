/*
 * Shows one floating overlay view on the right edge of the screen through the system
 * WindowManager, and removes it again. show builds a new FloatLayout, wires a tap to open the
 * reward-detail web page and a close to stopping the float service, picks a window type the
 * platform accepts, then adds the view. All state is static: the cached WindowManager, the current
 * layout and params, and the shown flag that hide and destroy check before removing anything.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qk.durian.MyApplication;
import com.qk.durian.module.suspend.FloatLayout;
import com.qk.durian.module.web.WebActivity;

public class FloatWindow {

    private static WindowManager windowManager;
    private static FloatLayout floatLayout;
    private static WindowManager.LayoutParams layoutParams;
    /**
     * True only between a successful addView and a removal, so hide and destroy never try to
     * remove a view that was never added.
     */
    private static boolean shown;

    /**
     * 显示
     */
    public static void show(final Context context) {

        // Each call replaces the static layout and params, so hide and destroy act only on the
        // most recent view.
        layoutParams = new WindowManager.LayoutParams();
        // This call fills the static windowManager that is read directly further down, so it must
        // come before that read.
        WindowManager manager = getWindowManager(context);

        floatLayout = new FloatLayout(context);
        floatLayout.setmListener(new FloatLayoutListener() {
            @Override
            public void onClick(Object object) {
                    // The extras use the same keys as WebPageLauncher.openWebPage; NEW_TASK is set
                    // because context need not be an Activity.
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", ServerApi.buildWebUrl("app/appv220/reward_detail.html"));
                    intent.putExtra("title", "奖励明细");
                    intent.putExtra("type", 0);
                    intent.putExtra("sub_type", 0);
                    intent.putExtra("uid", 0);
                    intent.putExtra("jump_icon_id", 0);
                    intent.putExtra("jump_name", "");
                    intent.putExtra("jump_url", "");
                    intent.putExtra("jump_title", "");
                    intent.putExtra("jump_type", 0);
                    intent.putExtra("jump_sub_type", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
            }

            @Override
            public void onClose(Object object) {
                FloatWindowController.getInstance().stopFloatService(context);
            }
        });

        // API 26 and up with a target above 22 gets the overlay type; otherwise, for example an
        // API 25 device without SYSTEM_ALERT_WINDOW from an unlisted manufacturer ends up with
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 26 &&  MyApplication.context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //解决android 8.0出现的悬浮窗问题
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            boolean result = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW", context.getPackageName());
            // Two manufacturer names get TYPE_PHONE even when the permission check fails.
            if (result || "Xiaomi".equals(Build.MANUFACTURER)
                    || "vivo".equals(Build.MANUFACTURER)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window behind the overlay; gravity below
        // docks it to the right edge, centred vertically.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        floatLayout.setParams(layoutParams);
        // Set only once addView has succeeded; the exception is ignored.
        try {
            manager.addView(floatLayout, layoutParams);
            shown = true;
        } catch (Exception e) {
        }
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 隐藏
     */
    public static void hide() {
        // Before API 19 isAttachedToWindow does not exist, so attachment is assumed and only the
        // shown flag decides.
        boolean attachedToWindow = true;
        if (Build.VERSION.SDK_INT >= 19) {
            // floatLayout is read here, so show must have run first.
            attachedToWindow = floatLayout.isAttachedToWindow();
        }
        if (shown && attachedToWindow && windowManager != null) {
            windowManager.removeView(floatLayout);
            shown = false;
        }
    }

    /**
     * 销毁
     */
    public static void destroy() {
        // hide clears shown once it has removed the view.
        if (shown) {
            // Unlike hide, this removes synchronously and does not check attachment.
            windowManager.removeViewImmediate(floatLayout);
        }
        shown = false;
    }
}
