/*
 * Posts a fixed reminder notification that opens HomeActivity when tapped. Its title is the app
 * name and its text is a string resource. onReceive builds the tap PendingIntent, then uses the
 * builder from createNotificationBuilder on Android 8 and later and builds the notification
 * directly on older versions. The helper creates the shared high-importance channel only when it
 * is missing, and caches the NotificationManager in notifManager.
 */
package com.jalnotia.cantonese.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.jalnotia.cantonese.HomeActivity;
import com.jalnotia.learningcantonese.R;

public class AlarmLearnKoreanReceiver extends BroadcastReceiver {
    private NotificationManager notifManager;
    /**
     * Id used on Android 8 and later. AlarmReceiver posts under the same id there, so each
     * receiver replaces a notification shown by the other.
     */
    final int NOTIFY_ID = 111;

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = context.getString(R.string.app_name);
        String body = context.getString(R.string.alarm_learn_spanish);
        Intent resultIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP closes activities above an existing HomeActivity rather than stacking another;
        // TaskStackBuilder wraps the intent with a back stack for the launch.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 requires a mutability flag. This intent carries no extras, so reusing an
            // existing PendingIntent with request code 0 unchanged is enough.
            pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 (O) on, a notification needs a channel, which
        // createNotificationBuilder creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = createNotificationBuilder(context, title, body, pi);
            Notification notification = builder.build();
            notificationManager.notify(NOTIFY_ID, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(com.mivavo.library.R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body);
            builder.setContentIntent(pi);
            Notification notification = builder.build();
            // Set by hand below Android 8: AUTO_CANCEL clears the notification on tap, and
            // INSISTENT repeats its sound until it is cancelled or the notification shade is
            // opened.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
            // This local shadows the field, so on older versions the notification is posted under
            // 602.
            final int NOTIFY_ID = 602;
            notificationManager.notify(NOTIFY_ID, notification);
        }
    }



    /**
     * Returns null below Android 8. onReceive calls it only on 8 and later, so build() there never
     * sees null.
     */
    private NotificationCompat.Builder createNotificationBuilder(
            Context context,
            String title,
            String text,
            PendingIntent pIntent) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notifManager == null) {
                notifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel mChannel =
                    notifManager.getNotificationChannel("my_package_channel_1");
            // The channel is created only when missing, so its description, vibration and
            // importance are set once. Both receivers use the id my_package_channel_1, so
            // whichever runs first creates it.
            if(mChannel == null) {
                mChannel =
                        new NotificationChannel("my_package_channel_1", "my_package_channel", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("my_package_first_channel");
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(
                        new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(context, "my_package_channel_1");
            builder.setContentTitle(title)
                    .setSmallIcon(com.mivavo.library.R.drawable.ic_launcher)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setTicker(text);
        }
        return builder;
    }
}
