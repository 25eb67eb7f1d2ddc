/*
 * Gathers stateless static helpers used across the app. The database helpers rely on the folder
 * layout from Def and on the copy that ServerDataController makes at start-up. The alarm helpers
 * replace any earlier repeating alarm for the same receiver before scheduling a new one, random
 * and getRandomIndex together pick a value in a range that differs from the current one, and
 * translate hands a word to DictionaryActivity through Def's extra keys.
 */
package com.jalnotia.cantonese.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotia.cantonese.receiver.AlarmLearnKoreanReceiver;
import com.jalnotia.cantonese.receiver.AlarmReceiver;
import com.jalnotia.cantonese.translate.DictionaryActivity;
import com.mivavo.library.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilMyToast;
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
	 * Returns the database on whichever storage the start-up copy put it, or null when it has not
	 * been copied yet. Free space does not matter here: the copy needed it, reading does not.
	 */
	public static String getDatabasePath(Context context) {
		File file = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
				Def.SDCARD_DB_NEW);
		if (file == null) {
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * On KitKat and later the status bar is made translucent first, so the colored view that
	 * SystemBarTintManager draws shows through it; the tint is then enabled and set to colorRes on
	 * every version.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void changeSystemStatusBar(int colorRes, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(colorRes);//Set the resource ID of a color int your resources to control the color of the status bar.
	}

	public static String getDatabaseName() {
		return Def.SDCARD_DB_NEW;
	}

	/**
	 * 内容を解読します
	 * 
	 * @param content
	 *            　固有単語
	 * @return 　解読された内容
	 */
	public static String decryption(String content, int st) {
		String result = "";
		if (content != null && !"".equals(content)) {
			// Each character is shifted down by 49 plus the last digit of st; for example st = 23
			// gives a shift of 52. A shifted value of 64 becomes a space (32) instead, and null or
			// empty content gives an empty string.
			int c = 49 + (st % 10);
			for (char a : content.toCharArray()) {
				result += Character.toString((char) (a - c != 64 ? a - c : 32));
			}
		}
		return result;
	}

	/**
	 * Copy Old Location File to New Location
	 * 
	 * @param oldLocation
	 * @param newLocation
	 * @throws IOException
	 */
	public static void copyFile(File oldLocation, File newLocation) throws IOException {

		// A source that does not exist makes the copy fail before anything is created or written.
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
			// The target is opened with append false, so an existing file is overwritten from the
			// start; data moves in 8 KB chunks until read returns -1.
			writer = new BufferedOutputStream(new FileOutputStream(
					newLocation, false));
			byte[] buff = new byte[8192];
			int bytesRead;
			while ((bytesRead = reader.read(buff, 0, buff.length)) != -1) {
				writer.write(buff, 0, bytesRead);
			}
			// Closing flushes the last buffered bytes, so a failure there fails the copy.
			writer.close();
		} catch (IOException ex) {
			throw new IOException("IOException when transferring " + oldLocation.getPath()
					+ " to " + newLocation.getPath());
		} finally {
			try {
				// Errors while closing are ignored here, and the reader is closed even when the
				// writer was never opened or fails to close.
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ex) {
			}
			try {
				reader.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Format seconds to time "mm:ss"
	 */
	public static String toMinuteString(int total) {
		// Minutes and seconds are each padded to two digits; for example 125 gives 02:05 and 3600
		// gives 60:00, since hours are not split out.
		return String.format("%02d", total / 60) + ":" + String.format("%02d", total % 60);
	}

	/**
	 * Looks the name up among the app package's drawables; Resources.getIdentifier returns 0 when
	 * there is no such drawable.
	 */
	public static int getImageId(Context context, String imgName) {
		return context.getResources().getIdentifier(imgName, "drawable",
				context.getPackageName());
	}

	public static void setAlarmLearnDaily(Context context, int numDay) {
		// Request code 0 and the same receiver intent make this PendingIntent match one set
		// earlier, so cancel removes the previous alarm and only one stays scheduled.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmLearnKoreanReceiver.class), PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(contentIntent);

		long now = System.currentTimeMillis();
		// The first firing and the repeat interval are both numDay days; for example numDay = 1,
		// as in Def.NUM_DAY_ALARM_LEARN_DAILY, waits 24 hours and then repeats daily.
		long addTime = numDay * AlarmManager.INTERVAL_DAY;
		am.setRepeating(AlarmManager.RTC_WAKEUP, now + addTime, addTime, contentIntent);
	}

	public static void setAlarmLearnWordFav(Context context) {

		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(contentIntent);

		int timeHalfHour = ReferenceControl.getIntervalHaftHourReminder(context);
		long now = System.currentTimeMillis();
		// The interval is the stored count of half hours; for example a stored 4 fires first after
		// two hours and then every two hours.
		long addTime = timeHalfHour * AlarmManager.INTERVAL_HALF_HOUR;
		am.setRepeating(AlarmManager.RTC_WAKEUP, now + addTime, addTime, contentIntent);
	}

	public static int random(int min, int max) {
		int result;
		long discardCount = System.currentTimeMillis() % 100;
		for (int i = 0; i < discardCount; i++) {
			result = (int) (Math.random() * (max - min + 1) + min);
		}
		// Math.random() is below 1, so the cast gives a value from min to max inclusive; for
		// example min 0 and max 3 scale by 4 and yield 0 to 3. The two clamps below keep the
		// result in that range.
		result = (int) (Math.random() * (max - min + 1) + min);
		result = (result <= max) ? result : max;
		result = (result >= min) ? result : min;
		return result;
	}

	public static int getRandomIndex(int indexCurrent, int min, int max) {
		// Draws again until the result differs from indexCurrent, so a returned index never equals
		// indexCurrent.
		int index = Util.random(min, max);
		while (index == indexCurrent) {
			index = Util.random(min, max);
		}
		return index;
	}

	public static void translate(Activity act, String word, String langFrom) {
		// When offline, a toast is shown and no activity is started.
		if (!UtilFunction.isOnline(act)) {
			UtilMyToast.showMyMessage(act, act.getString(R.string.no_internet_connect));
			return;
		}

		Intent trans = new Intent(act, DictionaryActivity.class);
		trans.putExtra(Def.EXTRA_WORD_TRANSLATE, word);
		trans.putExtra(Def.EXTRA_FROM_TRANSLATE, langFrom);
		// The target language is UtilLanguage's code for this activity, and the zoom animations
		// are applied as the dictionary opens.
		trans.putExtra(Def.EXTRA_TO_TRANSLATE, UtilLanguage.getLanguageCode(act));
		act.startActivity(trans);
		act.overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);

	}

	/**
	 * Joins the two parts with a bar; for example ("a", "b") gives a|b.
	 */
	public static String getPrimaryKey(String s1, String s2) {
		return s1 + "|" + s2;
	}

}
