/*
 * Posts a status bar notification for a message that opens the app's launch activity when tapped,
 * with the given extra attached. On Android O and later it registers the "message" channel before
 * building, because a builder tied to a channel needs that channel to exist. The tag and id pair
 * identifies the notification, so a later call with the same pair replaces the one already shown.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.qk.durian.MyApplication;
import com.qk.durian.R;

/**
 * Status bar notifications of messages. A tap opens the app, with extra in the "extra" extra.
 */
public class NotificationHelper {

    private static final String CHANNEL = "message";

    /**
     * Shows (or replaces) the notification (tag, id): ticker scrolls in the status bar, title and
     * content fill the notification.
     */
    public static void show(int id, String tag, String ticker, String title, String content, String extra) {
        Context context = MyApplication.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so each show can call
            // this again.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // The launch intent can be null; the notification then has no tap action but is still
        // shown.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra("extra", extra);
            // The data URI makes each (tag, id) intent distinct to Intent.filterEquals, so
            // separate notifications get separate pending intents. For example, tag "chat" with id
            // 7 gives notification:chat#7, and a null tag becomes "null".
            intent.setData(Uri.fromParts("notification", String.valueOf(tag), String.valueOf(id)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The id is also the request code, and FLAG_UPDATE_CURRENT puts this call's extra into
            // a matching pending intent that already exists.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(tag, id, builder.build());
    }
}
