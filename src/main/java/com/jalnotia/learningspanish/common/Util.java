/*
 * Static helpers shared across the app: they find the bundled phrase database on device storage,
 * undo a per-character shift applied to stored text, copy files, format seconds as mm:ss, look up
 * drawables by name, schedule repeating reminder alarms and draw bounded random integers.
 * getDatabasePath and getDatabaseName fix where KoreanDB opens its file and the name that
 * KoreanDB's connection lock is taken on. The two alarm methods each cancel the previous alarm for
 * their receiver before scheduling, so calling one again replaces its schedule rather than adding
 * a second one.
 */
package com.jalnotia.learningspanish.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.learningspanish.receiver.AlarmLearnKoreanReceiver;
import com.jalnotia.learningspanish.receiver.AlarmReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
    /**
     * Returns null unless UtilStorage yields a folder with at least 5 * 1024 * 1024 = 5,242,880
     * bytes free and data/<database name> already exists inside it, so callers must treat null as
     * "database not copied yet".
     */
    public static String getDatabasePath(Context context) {
        String path = null;
        File fileFolder = UtilStorage.getStorageDirByMinFreeSpace(context, ".jalnotia.learningcantonese", 5 * 1024 * 1024, true);
        if (fileFolder != null) {
            File file = new File(fileFolder, "data" + File.separator + getDatabaseName());
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * The same literal is returned every time, so the string is one interned object that KoreanDB
     * synchronizes on for all of its database work.
     */
    public static String getDatabaseName() {
        return "learn_cantonese_v0.sqlite";
    }

    /**
     * Subtracts plus = '1' (49) + position % 10 from every character. For position 23, plus is 52,
     * so a stored code of 100 becomes 48. Null or empty input gives "". A negative position keeps
     * Java's negative remainder, so -3 gives plus 46.
     */
    public static String decryption(String text, int position) {
        if (text == null || text.equals("")) {
            return "";
        }
        String _out = "";
        int _tmp;
        int plus = '1';

        plus = plus + position % 10;
        for (char _s : text.toCharArray()) {
            _tmp = ((int) _s) - plus;
            // After shifting, code 64 is mapped to 32, so that result always comes out as a space.
            if (_tmp == 64) _tmp = 32;
            _out += Character.toString((char) _tmp);
        }
        return _out;
    }

    /**
     * Throws IOException when either file is null or the source is missing. The target is created
     * if needed and opened with append false, so any old contents are replaced.
     */
    public static void copyFile(File oldLocation, File newLocation) throws IOException {

        if (newLocation == null || oldLocation == null || !oldLocation.exists()) {
            throw new IOException("Old location does not exist when transferring "
                    + oldLocation.getPath() + " to " + newLocation.getPath());
        }

        if (!newLocation.exists()) {
            newLocation.createNewFile();
        }
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(
                oldLocation));
        BufferedOutputStream writer = null;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
            byte[] buff = new byte[8192];
            int bytesRead;
            // read returns -1 only at end of stream. A short read writes just bytesRead bytes.
            while ((bytesRead = reader.read(buff, 0, buff.length)) != -1) {
                writer.write(buff, 0, bytesRead);
            }
        } catch (IOException ex) {
            // Any IOException during the copy is rethrown as a new IOException naming both paths.
            throw new IOException("IOException when transferring "
                    + oldLocation.getPath() + " to " + newLocation.getPath()
            );
        } finally {
            if (reader != null) {
                try {
                    // The writer is closed first so its buffer reaches the file. Close failures
                    // are ignored, and the reader is closed even if the writer fails.
                    if (writer != null) writer.close();
                } catch (IOException ex) {
                }
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The value is in seconds. 125 gives "02:05". Minutes are not capped at two digits, so 6000
     * gives "100:00".
     */
    public static String toMinuteString(int value) {
        String minute = String.format("%02d", value / 60);
        String second = String.format("%02d", value % 60);
        return minute + ":" + second;
    }

    public static int getImageId(Context context, String imgName) {
        // Resources.getIdentifier returns 0 when no drawable has that name, so callers should
        // check for 0.
        return context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
    }

    /**
     * Fires first numDay days from now and then repeats every numDay days. The long cast keeps the
     * product from overflowing: for 30 days it is 2,592,000,000 ms, above the int maximum of
     * 2,147,483,647.
     */
    public static void setAlarmLearnDaily(Context context, int numDay) {
        Intent alarmIntent = new Intent(context, AlarmLearnKoreanReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An intent for the same receiver with request code 0 matches the earlier PendingIntent,
        // so this cancel removes the previous schedule.
        alarms.cancel(pendingIntent);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ((long) numDay * 24 * 60 * 60 * 1000), ((long) numDay * 24 * 60 * 60 * 1000),
                pendingIntent);
    }

    public static void setAlarmLearnWordFav(Context context) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingIntent);
        // The interval comes from ReferenceControl in half-hour units, so 4 means 4 * 30 * 60 *
        // 1000 = 7,200,000 ms, which is two hours.
        int numHalfHour = ReferenceControl.getIntervalHaftHourReminder(context);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ((long) numHalfHour * 30 * 60 * 1000), ((long) numHalfHour * 30 * 60 * 1000),
                pendingIntent);
    }

    public static int random(int _from, int _to) {
        // Discards between 0 and 99 draws first, with the count taken from the current time in
        // milliseconds modulo 100.
        for(int i = 0; i < System.currentTimeMillis() % 100; i++) {
            Math.random();
        }
        // Inclusive on both ends. For _from 3 and _to 5, Math.random() * 3 + 3 lies in [3, 6), and
        // the int cast yields 3, 4 or 5. The clamps below keep the result in range.
        int _r = (int) ((Math.random() * ((_to - _from) + 1)) + _from);
        if(_r > _to) _r = _to;
        if(_r < _from) _r = _from;
        return _r;
    }

    /**
     * Draws repeatedly until the result differs from _index, so the range must hold at least one
     * other value for the loop to end.
     */
    public static int getRandomIndex(int _index, int _from, int _to) {
        int _r;
        do {
            _r = random(_from, _to);
        } while (_r == _index);
        return _r;
    }
}
