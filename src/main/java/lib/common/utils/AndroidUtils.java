/*
 * Adds to the base AndroidUtils an ongoing notification that shows the app's label and icon and,
 * when the package has a launch intent, opens the app on tap. addNotification and
 * removeNotifaction use the same fixed id. A repeated add therefore replaces the one notification,
 * and remove cancels it.
 */
package lib.common.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * com.app.base.utils.AndroidUtils (hideInputMothed, isOnline) plus this version's "show the app
 * in the notification bar" entry: an ongoing notification that reopens the app.
 */
public class AndroidUtils extends com.app.base.utils.AndroidUtils {
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "app_entry";

    public static void addNotification(Context context) {
        Context app = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // From Android O every notification must name a channel. Creating a channel whose id
        // already exists does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getApplicationInfo().loadLabel(app.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setOngoing(true) keeps the user from swiping the notification away, so removeNotifaction
        // is the way to clear it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                .setOngoing(true);
        // Without a launch intent, the notification still shows but does nothing when tapped.
        if (launch != null) {
            // FLAG_UPDATE_CURRENT makes a repeated call update the existing PendingIntent with the
            // new intent's extras instead of keeping the old ones.
            builder.setContentIntent(PendingIntent.getActivity(app, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public static void removeNotifaction(Context context) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
