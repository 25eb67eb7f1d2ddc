/*
 * Reads the remind entries from BookMarkDB and posts one of them as a notification. The title is
 * the entry's getKorean() text and the body is its getTranslate() text. The index comes from
 * Util.getRandomIndex, and tapping the notification opens HomeActivity with that index in
 * EXTRA_PHRASE_ENTRY_POS. Nothing is posted when the list is null or empty. On Android 8 and later
 * the notification goes through createNotificationBuilder and the high-importance channel it
 * creates; older versions build it directly.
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
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.mivavo.library.R;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager notifManager;
    /**
     * Shared with AlarmLearnKoreanReceiver on Android 8 and later, so a notification from either
     * receiver replaces a shown one from the other.
     */
    final int NOTIFY_ID = 111;
    ArrayList<GeneralEntry> entries;
    /**
     * Starts at -1, is passed to getRandomIndex as its first argument, and is then overwritten
     * with the chosen index.
     */
    int pos = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        BookMarkDB bookMarkDB = new BookMarkDB(context);
        entries = bookMarkDB.getAllRemindEntry();

        if (entries != null && entries.size() != 0) {
            // The bounds passed are 0 and size - 1, the valid indexes of entries; with one entry
            // both are 0.
            pos = Util.getRandomIndex(pos , 0 ,entries.size() - 1 );
            String titleWord = entries.get(pos).getKorean();
            String meanWord = entries.get(pos).getTranslate();
            Intent resultIntent = new Intent(context, HomeActivity.class);
            // The index refers to the list as getAllRemindEntry() returned it during this
            // broadcast.
            resultIntent.putExtra("EXTRA_PHRASE_ENTRY_POS", pos);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TaskStackBuilder stackBuilder =
                    TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent pi;
            // Android 12 (S) and later require a mutability flag. FLAG_UPDATE_CURRENT makes an
            // existing PendingIntent with request code 1 take this new pos; the daily reminder's
            // intent to HomeActivity uses request code 0, so the two stay apart.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pi = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 (O) on, notifications need the channel created in
            // createNotificationBuilder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder = createNotificationBuilder(context, titleWord, meanWord, pi);
                Notification notification = builder.build();
                // The builder is non-null here, because this branch only runs on Android 8 and
                // later.
                notificationManager.notify(NOTIFY_ID, notification);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(titleWord)
                        .setContentText(meanWord);
                builder.setContentIntent(pi);
                Notification notification = builder.build();
                // Set by hand below Android 8: the notification clears on tap, and its sound
                // repeats until it is cancelled or the shade is opened.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                // Shadows the field, so older versions post under 602, the same id
                // AlarmLearnKoreanReceiver uses there, and the two replace each other.
                final int NOTIFY_ID = 602;
                notificationManager.notify(NOTIFY_ID, notification);
            }
        }
    }

    /**
     * Returns null below Android 8; it is only called from the Android 8 branch of onReceive.
     */
    private NotificationCompat.Builder createNotificationBuilder(
            Context context,
            String titleWord,
            String meanWord,
            PendingIntent pIntent) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(notifManager == null) {
                notifManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel mChannel =
                    notifManager.getNotificationChannel("my_package_channel_1");
            // Creates the channel only if neither receiver has made it yet. Later runs reuse the
            // existing channel with whatever settings the user has given it.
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
            builder.setContentTitle(titleWord)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(meanWord)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setTicker(meanWord);
        }
        return builder;
    }
}
